/*
 * Sends throwables to Firebase Crashlytics as non-fatal reports, but first passes them through
 * isAllowToReportNonFatalException, which drops network, TLS, end-of-stream, protocol and errno
 * failures. log adds plain text lines to the Crashlytics log.
 */
package com.galvalio.imagesearch.utils;

import android.os.Build;
import android.system.ErrnoException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.EOFException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

/**
 * Please log non fatal exceptions for debugging purpose at non fatal level
 */
public class CrashlyticsUtils {

    /**
     * A filtered throwable is dropped without any signal, so callers cannot tell whether a report
     * was recorded.
     */
    public static void logException(Throwable e) {
        if (isAllowToReportNonFatalException(e)) {
            FirebaseCrashlytics.getInstance().recordException(e);
          }
    }

    /**
     * Only the throwable itself is tested, not its cause chain, so a wrapped network error still
     * returns true. Every match returns false, so the order of checks does not change the result.
     */
    public static boolean isAllowToReportNonFatalException(Throwable ex) {
        if (ex instanceof UnknownHostException) {
            return false;
        }

        if (ex instanceof SSLHandshakeException) {
            return false;
        }

        if (ex instanceof SocketTimeoutException) {
            return false;
        }

        if (ex instanceof ConnectException) {
            return false;
        }

        if (ex instanceof SSLException) {
            return false;
        }

        if (ex instanceof NoRouteToHostException) {
            return false;
        }

        if (ex instanceof SocketException) {
            return false;
        }

        if (ex instanceof EOFException) {
            return false;
        }

        if (ex instanceof ProtocolException) {
            return false;
        }

        // ErrnoException exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ex instanceof ErrnoException) {
                return false;
            }
        }

        return true;
    }

    public static void log(final String s) {
        FirebaseCrashlytics.getInstance().log(s);
    }
}
