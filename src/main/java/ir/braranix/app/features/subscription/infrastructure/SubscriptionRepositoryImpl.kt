/*
 * Calls the backend's subscription endpoints over Ktor: status issues a GET and verify POSTs the
 * store name and purchase token as a JSON VerifyPurchaseRequest. Both decode an
 * ApiResponse<SubscriptionStatus> body inside safeCall and return its ApiResult unchanged.
 */
package ir.braranix.app.features.subscription.infrastructure

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.apiV1BaseUrl
import ir.braranix.app.core.network.safeCall
import ir.braranix.app.features.subscription.domain.SubscriptionRepository
import ir.braranix.app.shared.common.ApiResponse
import ir.braranix.app.shared.subscription.SubscriptionStatus
import ir.braranix.app.shared.subscription.VerifyPurchaseRequest

import org.koin.core.annotation.Single

/**
 * Koin provides one shared instance, injected wherever SubscriptionRepository is requested.
 */
@Single(binds = [SubscriptionRepository::class])
class SubscriptionRepositoryImpl(private val client: HttpClient) : SubscriptionRepository {

    override suspend fun status(): ApiResult<SubscriptionStatus> = safeCall {
        client.get("$apiV1BaseUrl/subscription")
            .body<ApiResponse<SubscriptionStatus>>()
    }

    override suspend fun verify(store: String, purchaseToken: String): ApiResult<SubscriptionStatus> =
        safeCall {
            client.post("$apiV1BaseUrl/subscription/verify") {
                contentType(ContentType.Application.Json)
                // Store and token are passed by position, so their order must match the
                // VerifyPurchaseRequest constructor.
                setBody(VerifyPurchaseRequest(store, purchaseToken))
            }.body<ApiResponse<SubscriptionStatus>>()
        }
}
