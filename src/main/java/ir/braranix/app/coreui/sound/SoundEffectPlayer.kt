package ir.braranix.app.coreui.sound

/** Plays a WAV byte buffer. */
interface SoundEffectPlayer {
    /**
     * Implementations that cannot stop playback may keep the default no-op stopAll.
     */
    fun play(wavBytes: ByteArray)

    /** Stop anything currently playing. */
    fun stopAll() {}
}
