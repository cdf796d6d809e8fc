package ir.braranix.app.features.subscription.domain

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.shared.subscription.SubscriptionStatus

/** Subscription endpoints of the backend. */
interface SubscriptionRepository {
    /** Fetches the current subscription status. */
    suspend fun status(): ApiResult<SubscriptionStatus>

    /** Sends a purchase token to the backend for verification; returns the refreshed status. */
    suspend fun verify(store: String, purchaseToken: String): ApiResult<SubscriptionStatus>
}
