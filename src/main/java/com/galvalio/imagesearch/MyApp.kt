/*
 * The global app reference, which stays null until the application's attachBaseContext sets it.
 */
package com.galvalio.imagesearch

object MyApp {
    var app:TheApp? = null
}
