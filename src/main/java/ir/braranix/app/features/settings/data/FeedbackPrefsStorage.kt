/*
 * Abstracts a boolean key/value store behind read-with-default and write calls.
 */
package ir.braranix.app.features.settings.data

interface FeedbackPrefsStorage {
    fun getBoolean(key: String, default: Boolean): Boolean
    fun putBoolean(key: String, value: Boolean)
}
