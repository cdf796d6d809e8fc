package ir.braranix.app.features.catalog.application.usecase

import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.features.catalog.domain.repository.CatalogRepository
import ir.braranix.app.shared.catalog.CatalogResponse

import org.koin.core.annotation.Factory

/**
 * A new instance per injection is harmless here, since the cached state lives in the repository.
 */
@Factory
class GetCatalogUseCase(private val repository: CatalogRepository) {

    /**
     * in-memory copy from the last successful fetch. null until the first
     * [execute] returns [ApiResult.Success].
     */
    fun cached(): CatalogResponse? = repository.cached()

    suspend fun execute(): ApiResult<CatalogResponse> = repository.getCatalog()
}
