/*
 * Implements the storage interface over private SharedPreferences named tileh_settings, opened
 * when the returned object is built, so the application context must already be set.
 */
package ir.braranix.app.features.settings.data

import android.content.Context
import android.content.SharedPreferences
import ir.braranix.app.platform.AndroidContextHolder

fun createFeedbackPrefsStorage(): FeedbackPrefsStorage {
    return object : FeedbackPrefsStorage {
        private val prefs: SharedPreferences = AndroidContextHolder.appContext.getSharedPreferences("tileh_settings", Context.MODE_PRIVATE)
        override fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)
        override fun putBoolean(key: String, value: Boolean) {
            // apply() updates the in-memory map at once and writes to disk in the background, so a
            // later getBoolean sees the value straight away.
            prefs.edit().putBoolean(key, value).apply()
        }
    }
}
