/*
 * Device helpers: converting dp to pixels, reading the Android ID, taking the SIM's country code
 * from the operator string and matching it against fixed code lists, and finding a process name by
 * pid. getCurrentProcessName passes the caller's own pid to getProcessNameByPID. That method asks
 * ActivityManager first and reads /proc only when the process list is null.
 */
package com.galvalio.imagesearch.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class DeviceUtils {

    /**
     * Adding 0.5 before truncating rounds non-negative values to the nearest pixel. For example,
     * 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dp) {
        float f = context.getResources().getDisplayMetrics().density;
        return (int) (dp * f + 0.5f);
    }

    public static String GetAndroidID(Context context) {
        try {
            final String androidID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidID;
        } catch (Throwable ignored) {
        }
        return "";
    }

    public static String getMCC(Context context) {
        if (null == context) {
            return "";
        }
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telephonyManager) {
            return "";
        }

        // The operator string starts with the three-digit code, so "12345" yields "123". A null
        // context, an absent telephony service, or a null or shorter string all give an empty
        // string.
        final String operator = telephonyManager.getSimOperator();
        if (null != operator && operator.length() >= 3) {
            return operator.substring(0, 3);
        }
        return "";
    }


    public static boolean isCnUser(Context context) {
        boolean isCn = false;
        if (context != null) {
            String mcc = getMCC(context);
            // An empty MCC matches none of the listed codes, so a device without a readable SIM
            // operator gets false.
            isCn = "460".equals(mcc) || "461".equals(mcc);
        }
        return isCn;
    }

    public static boolean isUsaUser(Context context) {
        boolean isUsa = false;
        if (context != null) {
            String mcc = getMCC(context);
            isUsa = "310".equals(mcc) || "311".equals(mcc) || "312".equals(mcc) || "313".equals(mcc) || "314".equals(mcc) || "315".equals(mcc) || "316".equals(mcc);
        }
        return isUsa;
    }

    public static String getProcessNameByPID(final Context appContext, final int pid) {
        try {
            final ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            // A matching pid returns its name. A non-null list with no match, or any throwable
            // here, returns null without trying /proc.
            final List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
            if (null != procList) {
                for (final ActivityManager.RunningAppProcessInfo procInfo : procList) {
                    if (procInfo.pid == pid) {
                        return procInfo.processName;
                    }
                }
                return null;
            }
        } catch (final Throwable e) {
            return null;
        }

        // No process list available: read the process command line instead
        return new Object() {
            FileReader fileReader = null;
            BufferedReader bufferedReader = null;

            String execute() {
                try {
                    String tempProcessName = null;
                    fileReader = new FileReader("/proc/" + pid + "/cmdline");
                    bufferedReader = new BufferedReader(fileReader);
                    // String.trim strips characters up to U+0020, which includes the NUL bytes in
                    // cmdline. An empty file makes readLine return null, so the call throws, the
                    // stack trace is printed and the method falls through to return null.
                    tempProcessName = bufferedReader.readLine().trim();
                    return tempProcessName;
                } catch (final Exception e) {
                    e.printStackTrace();
                } catch (final Throwable e) {
                    return null;
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (final Exception ignored) {
                        }
                    }
                    if (fileReader != null) {
                        try {
                            fileReader.close();
                        } catch (final Exception ignored) {
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    public static String getCurrentProcessName(Context appContext) {
        return getProcessNameByPID(appContext, android.os.Process.myPid());
    }
}
