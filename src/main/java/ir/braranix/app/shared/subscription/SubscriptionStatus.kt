/*
 * Serializable subscription snapshot: active flag, optional expiry and trial-end values, and a
 * paywall switch.
 */
package ir.braranix.app.shared.subscription

import kotlinx.serialization.Serializable

/**
 * Missing fields take defaults: null expiry and trial end, paywall enabled.
 */
@Serializable
data class SubscriptionStatus(
    val active: Boolean,
    val expiresAt: Long? = null,
    val paywallEnabled: Boolean = true,
    val trialEndsAt: Long? = null,
)
