/*
 * Keeps the user's subscription status in a StateFlow that is refreshed on each sign-in and
 * cleared on sign-out, and decides from it whether premium features are locked. Purchase and
 * restore go through PurchaseBridge.launcher when it reports available: busy turns true, and the
 * launcher's success callback hands a token to verify, which asks the repository to check it,
 * stores a successful status, clears busy and reports a message. The launcher's failure callback
 * clears busy and passes its message on. Without a usable launcher, purchase opens a store page
 * and restore just re-fetches the status.
 */
package ir.braranix.app.features.subscription.application

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.auth.data.SessionManager
import ir.braranix.app.features.auth.data.SessionState
import ir.braranix.app.features.subscription.domain.PurchaseBridge
import ir.braranix.app.features.subscription.domain.SubscriptionRepository
import ir.braranix.app.platform.openUrl
import ir.braranix.app.shared.subscription.SubscriptionStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.annotation.Single

/**
 * App-wide subscription gate. Fetches the subscription status from the backend
 * and mirrors the result in a StateFlow.
 * Until the status is known nothing is gated.
 */
@Single
class SubscriptionManager(
    private val repository: SubscriptionRepository,
    sessionManager: SessionManager,
) {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the scope, so the session
     * collector and later verify launches keep working.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Null means unknown: the state before the first successful fetch, or after sign-out.
     */
    private val _status = MutableStateFlow<SubscriptionStatus?>(null)
    val status: StateFlow<SubscriptionStatus?> = _status
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy
    /**
     * Holds the reason given to promptPremium; null means no prompt is showing.
     */
    private val _premiumPrompt = MutableStateFlow<String?>(null)
    val premiumPrompt: StateFlow<String?> = _premiumPrompt

    init {
        // Re-check the moment someone signs in; forget the status on sign-out.
        scope.launch {
            sessionManager.state.collect { state ->
                when (state) {
                    // refresh suspends inside collect, so later session states are handled only
                    // after the repository call returns.
                    SessionState.SignedIn -> refresh()
                    SessionState.SignedOut -> _status.value = null
                    SessionState.Loading -> Unit
                }
            }
        }
    }

    /** True only once we know the user is free-tier. Unknown ⇒ allow. */
    fun isLocked(): Boolean {
        // Null returns false, so nothing is locked until a fetch succeeds; a status with active =
        // false returns true.
        val current = _status.value ?: return false
        return !current.active
    }

    /**
     * Re-read from the bridge on every access, so it follows whatever launcher is currently set.
     */
    val canPurchaseInApp: Boolean
        get() = PurchaseBridge.launcher?.available == true

    fun promptPremium(reason: String) {
        _premiumPrompt.value = reason
    }

    fun dismissPrompt() {
        _premiumPrompt.value = null
    }

    /**
     * A failed result is returned but not stored, so the last known status stays in place.
     */
    suspend fun refresh(): ApiResult<SubscriptionStatus> {
        val result = repository.status()
        remember(result)
        return result
    }

    fun refreshAndAnnounce(onMessage: (String) -> Unit) {
        scope.launch {
            // Only a Success result tells active from inactive; any other result gets the
            // connectivity message.
            when (val result = refresh()) {
                is ApiResult.Success -> {
                    onMessage(if (result.data.active) "اشتراکت فعاله" else "اشتراک فعالی پیدا نشد")
                }
                else -> onMessage("اتصال اینترنت رو بررسی کن.")
            }
        }
    }

    /** Launch the Bazaar purchase, or guide the user to the store. */
    fun startPurchase(onMessage: (String) -> Unit) {
        val launcher = PurchaseBridge.launcher
        if (launcher != null && launcher.available) {
            // Stays true until verify finishes or fail runs; if the launcher never calls back,
            // busy is never cleared.
            _busy.value = true
            launcher.purchase(
                { token -> verify(token, onMessage) },
                { message -> fail(message, onMessage) },
            )
        } else {
            openUrl("https://cafebazaar.ir/app/ir.braranix.app")
            onMessage("اشتراک را در برنامه\u200cی کافه\u200cبازار با همین حساب بخر، بعد «بررسی وضعیت اشتراک» را بزن")
        }
    }

    fun restore(onMessage: (String) -> Unit) {
        val launcher = PurchaseBridge.launcher
        if (launcher != null && launcher.available) {
            _busy.value = true
            launcher.restore(
                { token -> verify(token, onMessage) },
                { message -> fail(message, onMessage) },
            )
        } else {
            // Without a launcher there is no token to verify, so restoring only re-reads the
            // status from the backend.
            refreshAndAnnounce(onMessage)
        }
    }

    private fun fail(message: String, onMessage: (String) -> Unit) {
        _busy.value = false
        onMessage(message)
    }

    private fun verify(token: String, onMessage: (String) -> Unit) {
        scope.launch {
            val result = repository.verify("BAZAAR", token)
            remember(result)
            // Cleared after remember, so observers see the new status before busy turns false.
            _busy.value = false
            when (result) {
                is ApiResult.Success -> {
                    // Only an active status dismisses the prompt; an inactive one leaves it
                    // showing.
                    if (result.data.active) dismissPrompt()
                    onMessage(if (result.data.active) "اشتراک فعال شد" else "اشتراک فعال نیست")
                }
                is ApiResult.ServerError -> onMessage(result.message)
                is ApiResult.NetworkError -> onMessage("اتصال اینترنت رو بررسی کن.")
            }
        }
    }

    private fun remember(result: ApiResult<SubscriptionStatus>) {
        // ServerError and NetworkError leave the stored status untouched.
        if (result is ApiResult.Success) _status.value = result.data
    }
}
