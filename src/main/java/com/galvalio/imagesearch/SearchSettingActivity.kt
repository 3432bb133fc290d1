/*
 * Settings screen: it inflates its own layout and puts a preference fragment, built from
 * root_preferences, into the settings container.
 */
package com.galvalio.imagesearch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import com.galvalio.imagesearch.databinding.SettingsActivityBinding

/**
 * Settings screen; the preferences are kept in the default SharedPreferences ("safeSearch").
 */
class SearchSettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewBinding = SettingsActivityBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy over the first.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // rootKey lets this fragment open a nested preference screen; null shows the top of
            // the XML.
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
        }
    }
}
