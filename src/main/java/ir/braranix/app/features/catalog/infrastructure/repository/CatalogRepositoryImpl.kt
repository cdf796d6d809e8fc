/*
 * Fetches the catalog from the API and keeps the last successful response in memory; getCatalog
 * stores it on Success and cached() returns it without a network call.
 */
package ir.braranix.app.features.catalog.infrastructure.repository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.apiV1BaseUrl
import ir.braranix.app.core.network.safeCall
import ir.braranix.app.features.catalog.domain.repository.CatalogRepository
import ir.braranix.app.shared.catalog.CatalogResponse
import ir.braranix.app.shared.common.ApiResponse

import org.koin.core.annotation.Single

/**
 * Koin keeps one instance, so every holder of CatalogRepository sees the same cache.
 */
@Single(binds = [CatalogRepository::class])
class CatalogRepositoryImpl(private val client: HttpClient) : CatalogRepository {

    /** see [CatalogRepository.cached]. written after each successful fetch. */
    private var cachedResponse: CatalogResponse? = null

    override fun cached(): CatalogResponse? = cachedResponse

    override suspend fun getCatalog(): ApiResult<CatalogResponse> {
        val result = safeCall<CatalogResponse> {
            client.get("$apiV1BaseUrl/catalog").body<ApiResponse<CatalogResponse>>()
        }
        // Failures leave any earlier copy untouched, so cached() may be older than the last
        // attempt.
        if (result is ApiResult.Success) cachedResponse = result.data
        return result
    }
}
