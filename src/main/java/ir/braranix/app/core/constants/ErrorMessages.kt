package ir.braranix.app.core.constants

/**
 * User-facing Persian error strings.
 */
object ErrorMessages {
	// ── Generic HTTP/network categories ─────────────────────────────────────
	const val NETWORK_ERROR = "اتصال اینترنت رو بررسی کن."
}
