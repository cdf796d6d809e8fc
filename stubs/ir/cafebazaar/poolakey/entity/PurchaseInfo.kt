/* Stand-in for Poolakey's purchase record (see ir/cafebazaar/poolakey/Payment.kt). */
package ir.cafebazaar.poolakey.entity

/**
 * Only PURCHASED exists here, whereas Poolakey also has REFUNDED.
 */
enum class PurchaseState { PURCHASED }

data class PurchaseInfo(
    val purchaseToken: String,
    val packageName: String,
    val purchaseState: PurchaseState,
    val purchaseTime: Long,
    val productId: String,
)
