package ir.braranix.app.shared.engine.kits

import ir.braranix.app.shared.engine.event.Visibility

/**
 * HiddenContentKit — visibility/redaction helper for hidden or secret content.
 *
 * Pure object/functions. Wraps [Visibility.isVisibleTo] so the viewer-redaction
 * decision is applied consistently.
 */
object HiddenContentKit {

    /** True when [viewerId] is allowed to see content with the given [visibility]. */
    fun isVisibleTo(visibility: Visibility, viewerId: String?): Boolean =
        visibility.isVisibleTo(viewerId)

    /**
     * Returns [contentRef] unchanged when visible, otherwise null — the caller
     * substitutes the redacted placeholder for the viewer.
     */
    fun redact(contentRef: String?, visibility: Visibility, viewerId: String?): String? =
        if (isVisibleTo(visibility, viewerId)) contentRef else null
}
