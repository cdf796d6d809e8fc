package ir.braranix.app.platform

import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Builds and reads the https links shared for a room code (`/join/<code>`)
 * and for a friend tag (`/u/<tag>`).
 *
 * An incoming room link goes through [handle], which leaves its code in
 * [pendingCode] for the join flow to pick up.
 */
object InviteLinks {

    /**
     * Used by build and buildTag; parse reads the path only.
     */
    const val HOST = "game.example"

    /**
     * Older host whose tag links are still accepted by [parseTag].
     */
    private val LEGACY_HOSTS = listOf("old-game.example")

    /** Invite URL for a room [code]. */
    fun build(code: String): String = "https://$HOST/join/$code"

    /**
     * A room code from a handled link, waiting to be picked up by the join flow.
     */
    val pendingCode = MutableStateFlow<String?>(null)

    /**
     * Accept a received link: if [url] is a room link, stash its code in
     * [pendingCode] and return true so the caller knows to route to the join
     * screen instead of treating it as a plain URL.
     */
    fun handle(url: String?): Boolean {
        // A non-room link returns false and leaves pendingCode unchanged.
        val code = parse(url) ?: return false
        // A newer link overwrites a code nobody has picked up yet; only the latest is held.
        pendingCode.value = code
        return true
    }

    /**
     * The room code in an invite link, or null if [url] isn't one. Accepts the
     * shape `https://game.example/join/<code>` (also a manual paste): the segment
     * after `join`, uppercased and reduced to letters and digits, must be 6
     * characters. An empty / blank [url] is null.
     */
    fun parse(url: String?): String? {
        // Query and fragment go first, or `/join/ab12cd?ref=x` would filter to "AB12CDREFX" (10
        // chars) and be rejected.
        val path = url?.takeIf { it.isNotBlank() }?.substringBefore('?')?.substringBefore('#') ?: return null
        val parts = path.split('/').filter { it.isNotEmpty() }
        val i = parts.indexOf("join")
        // With no "join", i is -1 and this reads the first segment; the i >= 0 check below rejects
        // it. Only the first "join" counts. Example: "ab-12-cd" becomes "AB12CD".
        val code = parts.getOrNull(i + 1)?.uppercase()?.filter { it.isLetterOrDigit() } ?: return null
        // Exactly 6 characters after filtering, not before.
        return code.takeIf { i >= 0 && it.length == 6 }
    }

    /** Invite link for a short [tag] (e.g. `K8P4XQ2R`). */
    fun buildTag(tag: String): String = "https://$HOST/u/$tag"

    /**
     * A tag from text shared into the app: its invite link (`…/u/K8P4XQ2R`)
     * anywhere in the text, or an "add me with this tag: <TAG>" line at the end.
     * Accepted as 4-12 characters. Null when nothing looks like a tag.
     */
    fun parseTag(text: String?): String? {
        // Null and whitespace-only text both end up empty here.
        val trimmed = text?.trim().orEmpty()
        if (trimmed.isEmpty()) return null
        // Accept both hosts: links on the legacy host must keep resolving.
        val hosts = listOf(HOST) + LEGACY_HOSTS
        // First, a token shaped like an invite link for one of the hosts.
        trimmed.split(Regex("\\s+")).firstOrNull { tok -> hosts.any { tok.contains("$it/u/") } }?.let { tok ->
            val code = tok.substringBefore('?').substringBefore('#')
                .substringAfter("/u/").uppercase().filter { it.isLetterOrDigit() }
            // A link token outside 4..12 falls through to the tag-line match below instead of
            // returning null. Example: "k8p4-xq2r" gives "K8P4XQ2R", 8 characters.
            if (code.length in 4..12) return code
        }
        // Otherwise an explicit "add me with this tag: <TAG>" line.
        return Regex("""منو با این تگ اضافه کن:\s*([A-Za-z0-9]{4,12})\s*$""").find(trimmed)
            ?.groupValues?.get(1)?.uppercase()
    }
}
