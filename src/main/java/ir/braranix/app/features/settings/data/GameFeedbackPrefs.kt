/*
 * Keeps the in-memory GameFeedbackSettings flags in step with stored preferences. Construction
 * copies the saved flags in, and each setter writes its flag to the shared settings object and
 * then to storage. As a Koin single, the load runs once per container.
 */
package ir.braranix.app.features.settings.data

import ir.braranix.app.coreui.haptics.GameFeedbackSettings
import org.koin.core.annotation.Single

/**
 * Persists music/sound/vibration preferences to the platform `tileh_settings`
 * key/value store.
 *
 * - **Android** — `SharedPreferences` (see `FeedbackPrefsStorage_android.kt`).
 */
@Single
class GameFeedbackPrefs {

    private val storage: FeedbackPrefsStorage = createFeedbackPrefsStorage()

    /**
     * Keys that were never saved read as true, so sound, vibration and music all start enabled.
     */
    init {
        GameFeedbackSettings.soundEnabled = storage.getBoolean(KEY_SOUND, true)
        GameFeedbackSettings.vibrationEnabled = storage.getBoolean(KEY_VIBRATION, true)
        GameFeedbackSettings.musicEnabled = storage.getBoolean(KEY_MUSIC, true)
    }

    /**
     * The in-memory flag is set before persisting, so readers of GameFeedbackSettings see the
     * change even before the disk write.
     */
    fun setMusicEnabled(value: Boolean) {
        GameFeedbackSettings.musicEnabled = value
        storage.putBoolean(KEY_MUSIC, value)
    }

    fun setSoundEnabled(value: Boolean) {
        GameFeedbackSettings.soundEnabled = value
        storage.putBoolean(KEY_SOUND, value)
    }

    fun setVibrationEnabled(value: Boolean) {
        GameFeedbackSettings.vibrationEnabled = value
        storage.putBoolean(KEY_VIBRATION, value)
    }

    private companion object {
        const val KEY_SOUND = "game_sound_enabled"
        const val KEY_VIBRATION = "game_vibration_enabled"
        const val KEY_MUSIC = "menu_music_enabled"
    }
}
