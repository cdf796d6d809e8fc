package ir.braranix.app.shared.subscription

import kotlinx.serialization.Serializable

/**
 * Request to verify a store purchase.
 *
 * @property store Store identifier.
 * @property purchaseToken Store purchase token.
 */
@Serializable
data class VerifyPurchaseRequest(
    val store: String,
    val purchaseToken: String,
)
