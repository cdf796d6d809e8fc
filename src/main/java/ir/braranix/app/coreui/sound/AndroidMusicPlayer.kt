package ir.braranix.app.coreui.sound

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer

import java.io.File

/**
 * MediaPlayer-backed implementation for background-music playback.
 *
 * Songs are plain music tracks that can span minutes, so the whole clip is
 * played from a file on disk via [MediaPlayer].
 */
internal class AndroidMusicPlayer(private val context: Context) : MusicPlayer {

    private var player: MediaPlayer? = null

    override fun play(mp3Bytes: ByteArray, onCompleted: () -> Unit) {
        // Stopping first releases the previous track and detaches its completion callback, so a
        // replaced track can never advance the playlist.
        stop()
        // Any failure here is swallowed: player stays null and onCompleted is never called.
        runCatching {
            // Cache the bytes in the app's cache dir (once per content) and let MediaPlayer
            // read them from a local path.
            val file = File(context.cacheDir, "music_${mp3Bytes.size}_${mp3Bytes.contentHashCode()}.mp3")
            // The name is derived from size and content hash, so identical bytes reuse one file
            // and are not rewritten.
            if (!file.exists()) file.writeBytes(mp3Bytes)

            val mediaPlayer = MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build(),
                )
                // Quiet background bed so the sound effects stay audible on top of the music.
                setVolume(0.6f, 0.6f)
                setDataSource(file.absolutePath)
                setOnCompletionListener { onCompleted() }
                // Release the player on error and forget it if it is still the current one.
                // Returning true marks the error as handled, so the OnCompletionListener
                // is not called and the playlist does not advance.
                setOnErrorListener { mp, _, _ ->
                    mp.release()
                    if (player === mp) player = null
                    true  // suppress OnCompletionListener
                }
                // Only start if this player has not been replaced or stopped meanwhile.
                setOnPreparedListener { mp -> if (player === mp) mp.start() }
                prepareAsync()
            }
            // The prepared listener compares against this field, so a player stopped or replaced
            // before it finishes preparing never starts.
            player = mediaPlayer
        }
    }

    override fun stop() {
        player?.let {
            runCatching {
                // Clearing the completion listener before release keeps a stopped track from
                // reporting completion.
                it.setOnCompletionListener(null)
                it.release()
            }
        }
        player = null
    }
}
