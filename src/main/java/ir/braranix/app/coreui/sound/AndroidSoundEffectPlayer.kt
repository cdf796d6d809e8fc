package ir.braranix.app.coreui.sound

import android.content.Context
import android.media.MediaPlayer

import java.io.File
import java.util.concurrent.Executors

/**
 * MediaPlayer-backed player for one-shot SFX. Each clip gets its own MediaPlayer, so
 * overlapping sounds are fine; all work runs on a single daemon worker thread, off the
 * UI thread. The WAV bytes are written to the cache dir and the file is reused while the
 * same array is played again.
 */
internal class AndroidSoundEffectPlayer(private val context: Context) : SoundEffectPlayer {

    /**
     * One thread serialises access to cached and cachedFor and runs stopAll after earlier queued
     * plays. As a daemon thread, it does not keep the process alive.
     */
    private val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "sfx").apply { isDaemon = true } }
    private val live = ArrayList<MediaPlayer>()
    private var cached: File? = null
    private var cachedFor: ByteArray? = null

    override fun play(wavBytes: ByteArray) {
        worker.execute {
            runCatching {
                // This is a reference comparison, not a content one: a different array with equal
                // bytes rewrites the file.
                val file = if (cachedFor === wavBytes && cached?.exists() == true) {
                    cached!!
                } else {
                    val out = File(context.cacheDir, "sfx_${wavBytes.size}_${wavBytes.contentHashCode()}.wav")
                    out.writeBytes(wavBytes)
                    cached = out
                    cachedFor = wavBytes
                    out
                }
                val mp = MediaPlayer()
                // The player is registered before preparing so stopAll also releases clips still
                // preparing. Listeners run on another thread, hence the lock.
                synchronized(live) { live.add(mp) }
                mp.setDataSource(file.absolutePath)
                mp.setOnCompletionListener { done ->
                    synchronized(live) { live.remove(done) }
                    done.release()
                }
                mp.setOnErrorListener { errored, _, _ ->
                    synchronized(live) { live.remove(errored) }
                    errored.release()
                    // Marking the error handled keeps the completion listener from releasing it a
                    // second time.
                    true
                }
                mp.setOnPreparedListener { prepared -> prepared.start() }
                mp.prepareAsync()
            }
        }
    }

    override fun stopAll() {
        worker.execute {
            // The list is copied and cleared under the lock, and players are stopped outside it.
            val snapshot: List<MediaPlayer>
            synchronized(live) {
                snapshot = live.toList()
                live.clear()
            }
            snapshot.forEach { mp ->
                runCatching { mp.stop() }
                runCatching { mp.release() }
            }
        }
    }
}
