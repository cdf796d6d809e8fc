/*
 * Holds user-facing error text as compile-time string constants.
 */
package ir.braranix.app.coreui.constants

object ErrorMessages {
    const val NETWORK_ERROR = "اتصال اینترنت رو بررسی کن."
}
