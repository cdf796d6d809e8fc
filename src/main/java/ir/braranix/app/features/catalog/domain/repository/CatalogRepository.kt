package ir.braranix.app.features.catalog.domain.repository

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.shared.catalog.CatalogResponse

/**
 * Public catalog read port.
 */
interface CatalogRepository {

    /** null until [getCatalog] returns [ir.braranix.app.core.network.ApiResult.Success] at least once. */
    fun cached(): CatalogResponse?

    suspend fun getCatalog(): ApiResult<CatalogResponse>
}
