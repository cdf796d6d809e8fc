package ir.braranix.app.coreui.sound

/**
 * Platform audio engine for background music. Plays raw MP3 bytes (loading is handled
 * by the caller) and reports when the clip finishes so the host can advance a playlist.
 */
interface MusicPlayer {

    /** Replaces anything currently playing and starts [mp3Bytes]; [onCompleted] fires when it ends. */
    fun play(mp3Bytes: ByteArray, onCompleted: () -> Unit)

    /**
     * Ends the current track. The Android player detaches onCompleted first, so no completion is
     * reported.
     */
    fun stop()
}
