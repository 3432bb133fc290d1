/*
 * Decides whether the user counts as having agreed to GDPR and, from that, which device identifier
 * the app hands out. checkGdprState must run first. It sets isGdprAgreed when the stored
 * acceptance flag is true, or when the device is exempt from compliance. getAndroidID then returns
 * the platform Android ID if agreed, or else a persisted random 32-hex-digit string.
 * getAndroidIDLastOne and getLastUUIDVault derive the identifier's last hex digit; when
 * DevicesUtil.isUserChangeAidEnabled() is on, both share the lastAid preference, so the first
 * digit stored is reused afterwards.
 */
package com.galvalio.imagesearch.utils

import android.annotation.SuppressLint
import android.content.Context
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.TextUtils
import com.galvalio.imagesearch.MyApp
import com.galvalio.imagesearch.utils.sharedpreferences.Preference
import com.bravonex.baselib.util.DevicesUtil
import java.util.Locale
import java.util.UUID

@SuppressLint("HardwareIds")
object GdprCheckUtils {

    const val RESTART_DELAY_TIME = 200

    private const val GDPR_PERMISSION_ACCEPT = "gdpr_permission_accept"
    private const val GDPR_RANDOM_UUID = "gdpr_random_uuid"
    private const val USER_CHANGE_LAST_AID = "user_change_last_aid"

    val EU_COUNTRIES = arrayOf("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
        "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
        "SI", "ES", "SE", "GB"
    )

    /**
     * Mobile country codes, compared as decimal strings against the value from DeviceUtils.getMCC.
     */
    val EU_MCC = intArrayOf(232, 206, 284, 219, 280, 230, 238, 248, 244, 208, 262, 202, 216,
        272, 222, 247, 246, 270, 278, 204, 260, 268, 226, 231, 293, 214, 240, 234
    )

    private const val UUID_LENGTH = 32

    /**
     * The value "none" means no digit has been stored yet; any other value is a single digit kept
     * across launches.
     */
    private var lastAid: String by Preference(MyApp.app!!.context, USER_CHANGE_LAST_AID, "none")

    /**
     * Stays empty until getAndroidID runs without agreement; it is then generated once and
     * persisted, so the identifier is stable across launches.
     */
    private var randomUuid by Preference(MyApp.app!!.context, GDPR_RANDOM_UUID, "")

    var isGdprAgreed = false
        private set

    //check the gdpr state
    fun checkGdprState(context: Context)
    {
        toggleGdprStateFromSettingsIfNecessary()
        // A stored acceptance wins; without it, the user counts as agreed only when compliance is
        // not required.
        isGdprAgreed = if (!isGdprPermissionAccepted()) {
            !needToComplyWithGdpr(context)
        } else {
            true
        }
        // The result is discarded, but when not agreed the call creates and persists the random
        // identifier now.
        getAndroidID()
    }

    // check whether the device need to comply with gdpr.
    @JvmStatic
    fun needToComplyWithGdpr(context: Context): Boolean {
        // Compliance is required on every device except one whose system setting marks it as a
        // Firebase Test Lab device.
        return !isTestLabDevice()
    }

    fun isEUUser(context: Context): Boolean {
        if (isEUCountry()) {
            return true
        }

        // The MCC is consulted only when the locale country is not in the list.
        if (isEUMcc(context)) {
            return true
        }

        return false
    }

    private fun isEUCountry(): Boolean {
        val locale = Locale.getDefault()
        val country: String = locale.country
        for (ct in EU_COUNTRIES) {
            if (ct.equals(country, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    private fun isEUMcc(context: Context): Boolean {
        val mcc: String = DeviceUtils.getMCC(context)
        if (!TextUtils.isEmpty(mcc)) {
            for (mccVal in EU_MCC) {
                if (mcc.equals(mccVal.toString(), ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    // Check whether the user has accepted the gdpr permission.
    fun isGdprPermissionAccepted(): Boolean {
        val app = MyApp.app!!
        return PreferenceManager.getDefaultSharedPreferences(app.context)
            .getBoolean(GDPR_PERMISSION_ACCEPT, false)
    }

    fun setGdprPermissionAccepted(agreed: Boolean) {
        // commit() writes synchronously, so an immediate isGdprPermissionAccepted() call sees the
        // new value.
        PreferenceManager.getDefaultSharedPreferences(MyApp.app!!.context)
            .edit().putBoolean(GDPR_PERMISSION_ACCEPT, agreed).commit()
    }

    @JvmStatic
    fun getAndroidID(): String {
        // Before checkGdprState has run, this is false, so the random identifier is returned.
        if (isGdprAgreed)
        {
            val app = MyApp.app!!
            return DeviceUtils.GetAndroidID(app.context)
        }

        if (TextUtils.isEmpty(randomUuid))
        {
            // A UUID without its dashes is 32 hex characters, matching UUID_LENGTH.
            randomUuid =  UUID.randomUUID().toString().replace("-", "")
        }
        return randomUuid
    }

    fun getAndroidIDLastOne():String{
        val androidID = getAndroidID()
        var lastAndroidID = ""
        if(androidID.isNotEmpty()){
            try {
                lastAndroidID =  androidID.substring(androidID.length - 1)
            }catch (e:Exception){
            }

            // The first digit seen is stored, and later calls return it even if the identifier
            // changes, for example after the user agrees.
            if (DevicesUtil.isUserChangeAidEnabled()) {
                if ("none" == lastAid) {
                    lastAid = lastAndroidID
                } else {
                    lastAndroidID = lastAid
                }
            }
        }
        return lastAndroidID
    }

    fun getUUID(ctx: Context?): String? {
        return ctx?.run {
            getUUID(getAndroidID())
        }
    }

    /**
     * Left-pads with '0' up to 32 characters: "abc" becomes 29 zeros followed by "abc". An id of
     * 32 or more characters, or one exactly 32 long, is returned unchanged, and null yields 32
     * zeros.
     */
    fun getUUID( phoneID:String?):String {
        val phoneIdLen = phoneID?.length ?: 0
        val randomUUIDString = StringBuilder()
        for (i in 0 until UUID_LENGTH - phoneIdLen) {
            randomUUIDString.append( '0' )
        }
        phoneID?.let {
            randomUUIDString.append( it )
        }
        return randomUUIDString.toString()
    }

    fun getLastUUIDVault(context: Context): Int {
        var vault = 0
        val uuid = getUUID(context)
        var c  = '0'
        // An id ending in 'f' gives 15; a last character that is not hex leaves the result at 0.
        if (uuid != null && uuid.length > 1) {
            c = uuid[uuid.length - 1]
            try {
                vault = c.toString().toInt(16)
            } catch (e: NumberFormatException) {
            }
        }
        if (DevicesUtil.isUserChangeAidEnabled()) {
            if ("none" == lastAid) {
                lastAid = c.toString()
            } else {
                // lastAid may have been written by getAndroidIDLastOne, since both methods share
                // this preference.
                vault = lastAid.toInt(16)
            }
        }
        return vault
    }

    private fun isTestLabDevice(): Boolean {
        val app = MyApp.app!!
        val testLabSetting = Settings.System.getString(app.context.contentResolver, "firebase.test.lab")
        return "true" == testLabSetting
    }

    private fun toggleGdprStateFromSettingsIfNecessary() {
    }

}
