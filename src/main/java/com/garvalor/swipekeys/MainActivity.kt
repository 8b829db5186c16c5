package com.garvalor.swipekeys

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import app.autocorrect.DownloadedFile
import app.autocorrect.PersonalSuggestionStore
import app.ui.BaseActivity

class MainActivity : BaseActivity() {

    companion object {
        /**
         * Builds a [DownloadedFile] from a map holding "name", "size",
         * "sha256" and "bytes"; returns null when any entry is missing or
         * has the wrong type.
         */
        @JvmStatic
        fun parseDownloadedFile(value: Any?): DownloadedFile? {
            val map = value as? Map<*, *> ?: return null
            val name = map["name"] as? String ?: return null
            val size = map["size"] as? Number ?: return null
            // A Number of any type is accepted; values outside Int range are truncated by toInt.
            val sizeValue = size.toInt()
            val sha256 = map["sha256"] as? String ?: return null
            val bytes = map["bytes"] as? ByteArray ?: return null
            return DownloadedFile(name, sizeValue, sha256, bytes)
        }
    }

    /** Route-name and intent-extra key for opening a screen directly. */
    val onboardingRoute: String = "swipekeys/onboarding"
    val openScreenKey: String = "open_screen"

    /** True when this app's keyboard is the current default input method. */
    fun isDefaultKeyboard(): Boolean {
        try {
            // Any failure reading the setting is swallowed and reported as not default.
            val current = Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
            if (current != null) {
                // The stored value is a component string, so a substring test on the package name
                // is used instead of equality.
                if (current.contains(packageName)) {
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    /** True when this app's keyboard is among the enabled input methods. */
    fun isKeyboardEnabled(): Boolean {
        // A null or empty list, and no entry with this package, all mean not enabled.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val enabled: List<InputMethodInfo>? = imm.enabledInputMethodList
        if (enabled == null) {
            return false
        }
        if (enabled.isEmpty()) {
            return false
        }
        for (info in enabled) {
            if (info.packageName == packageName) {
                return true
            }
        }
        return false
    }

    fun notifySettingsChanged() {
        // Limiting the broadcast to this package keeps other apps from receiving it.
        sendBroadcast(Intent("com.example.swipekeys.SETTINGS_CHANGED").setPackage(packageName))
    }

    fun createSuggestionStore(): PersonalSuggestionStore {
        // Built without a handler or transition callback, unlike the store the service creates.
        return PersonalSuggestionStore(this, null, null, 30)
    }

    /** Keeps the newest intent as the activity's current one. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls, such as reading the open_screen extra, see this intent rather
        // than the launch one.
        setIntent(intent)
    }

}
