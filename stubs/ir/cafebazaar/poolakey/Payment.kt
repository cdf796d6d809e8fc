/*
 * Stand-in for Cafe Bazaar's billing library (Poolakey), which no public registry serves.
 * Only the members the app's BazaarPurchaseLauncher calls. There is no Bazaar app on this machine:
 * the connection always succeeds, the local account holds no purchases and every purchase flow ends
 * cancelled, so the app stays unpaid. Only a test's own call to [BazaarAccount.approveNextPurchase]
 * makes the next purchase succeed.
 */
package ir.cafebazaar.poolakey

import android.content.Context
import androidx.activity.result.ActivityResultRegistry
import ir.cafebazaar.poolakey.config.PaymentConfiguration
import ir.cafebazaar.poolakey.entity.PurchaseInfo
import ir.cafebazaar.poolakey.entity.PurchaseState
import ir.cafebazaar.poolakey.request.PurchaseRequest

/** The Bazaar account on this device: the purchases it holds and the outcome of the next buy flow. */
object BazaarAccount {
    internal val purchases = mutableListOf<PurchaseInfo>()
    private var approvedToken: String? = null

    /** Test hook: the next subscribeProduct ends paid with [purchaseToken]. */
    fun approveNextPurchase(purchaseToken: String) {
        approvedToken = purchaseToken
    }

    /** Forgets every purchase and any approval. */
    fun reset() {
        purchases.clear()
        approvedToken = null
    }

    internal fun takeApproval(): String? = approvedToken.also { approvedToken = null }
}

fun interface Connection {
    fun disconnect()
}

class ConnectionCallback {
    internal var onSucceed: () -> Unit = {}
    internal var onFailed: (Throwable) -> Unit = {}
    internal var onDisconnected: () -> Unit = {}
    fun connectionSucceed(block: () -> Unit) { onSucceed = block }
    fun connectionFailed(block: (Throwable) -> Unit) { onFailed = block }
    fun disconnected(block: () -> Unit) { onDisconnected = block }
}

class PurchaseCallback {
    internal var onSucceed: (PurchaseInfo) -> Unit = {}
    internal var onCanceled: () -> Unit = {}
    internal var onFailed: (Throwable) -> Unit = {}
    internal var onFailedToBegin: (Throwable) -> Unit = {}
    fun purchaseSucceed(block: (PurchaseInfo) -> Unit) { onSucceed = block }
    fun purchaseCanceled(block: () -> Unit) { onCanceled = block }
    fun purchaseFailed(block: (Throwable) -> Unit) { onFailed = block }
    fun failedToBeginFlow(block: (Throwable) -> Unit) { onFailedToBegin = block }
}

class PurchaseQueryCallback {
    internal var onSucceed: (List<PurchaseInfo>) -> Unit = {}
    internal var onFailed: (Throwable) -> Unit = {}
    fun querySucceed(block: (List<PurchaseInfo>) -> Unit) { onSucceed = block }
    fun queryFailed(block: (Throwable) -> Unit) { onFailed = block }
}

/**
 * The config is ignored, so no purchase signature is ever checked, whereas Poolakey with
 * SecurityCheck.Enable verifies each purchase against the given RSA key.
 */
@Suppress("UNUSED_PARAMETER")
class Payment(context: Context, config: PaymentConfiguration) {
    private val packageName = context.packageName
    private var connected = false

    fun connect(callback: ConnectionCallback.() -> Unit): Connection {
        val cb = ConnectionCallback().apply(callback)
        connected = true
        // The success callback runs before connect returns, whereas Poolakey reports it only after
        // Bazaar's billing service has bound.
        cb.onSucceed()
        return Connection {
            if (connected) {
                connected = false
                cb.onDisconnected()
            }
        }
    }

    fun subscribeProduct(
        registry: ActivityResultRegistry,
        request: PurchaseRequest,
        callback: PurchaseCallback.() -> Unit,
    ) {
        // The registry is never used, so no payment screen opens, whereas Poolakey launches
        // Bazaar's payment activity through it.
        val cb = PurchaseCallback().apply(callback)
        if (!connected) return cb.onFailedToBegin(IllegalStateException("not connected"))
        val token = BazaarAccount.takeApproval() ?: return cb.onCanceled()
        val info = PurchaseInfo(
            purchaseToken = token,
            packageName = packageName,
            purchaseState = PurchaseState.PURCHASED,
            purchaseTime = System.currentTimeMillis(),
            productId = request.productId,
        )
        BazaarAccount.purchases += info
        cb.onSucceed(info)
    }

    fun getSubscribedProducts(callback: PurchaseQueryCallback.() -> Unit) {
        val cb = PurchaseQueryCallback().apply(callback)
        if (!connected) return cb.onFailed(IllegalStateException("not connected"))
        cb.onSucceed(BazaarAccount.purchases.filter { it.packageName == packageName })
    }
}
