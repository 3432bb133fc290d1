/*
 * isUserChangeAidEnabled returns false on every call, as written.
 */
package com.bravonex.baselib.util

import com.galvalio.imagesearch.utils.GdprCheckUtils

object DevicesUtil {
    fun isUserChangeAidEnabled(): Boolean {
        if (GdprCheckUtils.isGdprAgreed) {
        }
        return false;
    }
}
