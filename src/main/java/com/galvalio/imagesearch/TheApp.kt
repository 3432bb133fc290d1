/*
 * Exposes an Android Context to any code holding a TheApp.
 */
package com.galvalio.imagesearch

import android.content.Context

interface TheApp {
    val context: Context
}
