package ir.braranix.app.features.subscription.domain

/**
 * The native leg of in-app billing: each platform talks to its own store.
 *
 * These hand back just the opaque purchase token; everything after that is
 * handled by common code.
 *
 * The registered launcher in [PurchaseBridge] may be null, and an implementation
 * reports [available] instead of the caller assuming it.
 */
interface PurchaseLauncher {
    /** True when the platform store billing can be used. */
    val available: Boolean

    /**
     * Starts the buy flow for the subscription. [onToken] receives the
     * purchase token on success; [onError] a reason when it fails.
     */
    fun purchase(onToken: (String) -> Unit, onError: (String) -> Unit)

    /** Re-syncs existing purchases. */
    fun restore(onToken: (String) -> Unit, onError: (String) -> Unit)
}
