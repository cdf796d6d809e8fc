/* Stand-in for Poolakey's payment settings (see ir/cafebazaar/poolakey/Payment.kt). */
package ir.cafebazaar.poolakey.config

sealed class SecurityCheck {
    /**
     * The key is discarded here, whereas Poolakey keeps it to verify purchase signatures.
     */
    class Enable(rsaPublicKey: String) : SecurityCheck()
}

@Suppress("UNUSED_PARAMETER")
class PaymentConfiguration(localSecurityCheck: SecurityCheck, shouldSupportSubscription: Boolean)
