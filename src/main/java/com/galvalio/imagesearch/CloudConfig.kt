/*
 * Wraps Firebase Remote Config in a process-wide singleton. On first access it sets a one-hour
 * minimum fetch interval and defaults from XML, then starts a fetch that activates the fetched
 * values when it succeeds. The getters read whatever values are active when they are called, so
 * calls made before activation finishes may still return defaults.
 */
package com.galvalio.imagesearch

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.orhanobut.logger.Logger

object CloudConfig {

    private val remoteConfig = Firebase.remoteConfig

    init {
        val configSettings = remoteConfigSettings {
            // A fetch within an hour of the last successful one is served from cache.
            minimumFetchIntervalInSeconds = 3600
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)


        // If the fetch fails, nothing is activated, so getters keep returning the earlier or
        // default values.
        remoteConfig.fetch()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Firebase.remoteConfig.activate().addOnCompleteListener {

                        getString("MAIN_BOTTOM_AD_ID")

                        val remoteConfigForceUpdateVersion = getLong("FORCE_UPDATE")
                        if (DebugMode.sEnableLog) {
                            Logger.d("remote config FORCE_UPDATE=$remoteConfigForceUpdateVersion")
                        }
                    }

                }
            }


    }

    fun getBoolean(key: String): Boolean {
        return remoteConfig.getBoolean(key)
    }

    fun getString(key: String): String {
        return remoteConfig.getString(key)
    }

    fun getLong(key: String): Long {
        return remoteConfig.getLong(key)
    }

}
