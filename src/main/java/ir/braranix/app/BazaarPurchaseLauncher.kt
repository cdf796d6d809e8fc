/*
 * Wraps the Poolakey payment client so the app can buy or restore one subscription product and get
 * back a purchase token. On construction it reads the RSA public key from assets and builds
 * Payment only if that key exists and is not blank. It then connects at once, and the connection
 * callbacks keep a shared connected flag that available, purchase and restore all read. Results go
 * out only through the onToken and onError callbacks, and close() disconnects when the owning
 * activity goes away.
 */
package ir.braranix.app

import androidx.activity.ComponentActivity
import ir.cafebazaar.poolakey.Payment
import ir.cafebazaar.poolakey.config.PaymentConfiguration
import ir.cafebazaar.poolakey.config.SecurityCheck
import ir.cafebazaar.poolakey.entity.PurchaseState
import ir.cafebazaar.poolakey.request.PurchaseRequest
import ir.braranix.app.features.subscription.domain.PurchaseLauncher

/**
 * پیاده‌سازی [PurchaseLauncher] با پووِلکی (کافه‌بازار). کلید عمومی از assets خوانده
 * می‌شود و در صورت موفقیت، توکن خرید به فراخواننده داده می‌شود.
 */
class BazaarPurchaseLauncher(
    private val activity: ComponentActivity,
) : PurchaseLauncher {

    /**
     * Any failure to read the asset becomes null, and so does a blank key, so a missing key turns
     * payments off instead of throwing.
     */
    private val rsaKey: String? = runCatching {
        activity.assets.open("bazaar_public_key.txt").bufferedReader().use { it.readText().trim() }
    }.getOrNull()?.takeIf { it.isNotBlank() }

    /**
     * With no key there is no Payment, and available, purchase and restore all treat the launcher
     * as unavailable.
     */
    private val payment: Payment? = rsaKey?.let {
        Payment(activity, PaymentConfiguration(SecurityCheck.Enable(rsaPublicKey = it), true))
    }

    /**
     * Volatile so that writes from the connection callbacks are visible to callers on other
     * threads.
     */
    @Volatile private var connected = false

    /**
     * Connecting starts during construction, so available stays false until connectionSucceed
     * fires.
     */
    private val connection = payment?.connect {
        connectionSucceed { connected = true }
        connectionFailed { connected = false }
        disconnected { connected = false }
    }

    override val available: Boolean get() = payment != null && connected

    /** وقتی اکتیویتی از بین رفت اتصال به کافه‌بازار را می‌بندیم. */
    fun close() {
        connection?.disconnect()
        connected = false
    }

    override fun purchase(onToken: (String) -> Unit, onError: (String) -> Unit) {
        // Returning the onError call ends the method here, so no payment flow starts while the
        // client is missing or disconnected.
        if (payment == null || !connected) return onError(UNAVAILABLE)
        payment.subscribeProduct(
            activity.activityResultRegistry,
            PurchaseRequest(productId = "tileh_premium_monthly_30d", payload = ""),
        ) {
            purchaseSucceed { onToken(it.purchaseToken) }
            purchaseCanceled { onError("خرید لغو شد") }
            purchaseFailed { onError("پرداخت انجام نشد") }
            failedToBeginFlow { onError("صفحه‌ی پرداخت باز نشد") }
        }
    }

    override fun restore(onToken: (String) -> Unit, onError: (String) -> Unit) {
        if (payment == null || !connected) return onError(UNAVAILABLE)
        payment.getSubscribedProducts {
            querySucceed { purchases ->
                // فقط خریدهای خریداری‌شده‌ی همین محصول و همین بسته؛ جدیدترین انتخاب می‌شود.
                val mine = purchases
                    .filter {
                        it.productId == "tileh_premium_monthly_30d" &&
                            it.packageName == activity.packageName &&
                            it.purchaseState == PurchaseState.PURCHASED
                    }
                    .maxByOrNull { it.purchaseTime }
                // Example: matching entries with purchaseTime 100 and 200 give the token from 200,
                // while an empty list or no match gives the not-found error.
                if (mine != null) onToken(mine.purchaseToken)
                else onError("اشتراکی در حساب بازارت پیدا نشد")
            }
            queryFailed { onError("دریافت خریدها از بازار ناموفق بود؛ دوباره تلاش کن") }
        }
    }

    /**
     * One shared message covers both failed preconditions, a missing client and a lost connection.
     */
    private companion object {
        const val UNAVAILABLE = "کافه‌بازار یا تنظیمات پرداخت در دسترس نیست"
    }
}
