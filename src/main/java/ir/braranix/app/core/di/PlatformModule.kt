/*
 * Supplies the platform services as Koin singletons. Koin passes the single TokenStorage into
 * apiClient, so the HTTP client and the rest of the app share one storage instance.
 */
package ir.braranix.app.core.di

import io.ktor.client.HttpClient
import ir.braranix.app.core.network.createApiClient
import ir.braranix.app.features.auth.data.TokenStorage
import ir.braranix.app.features.auth.data.createTokenStorage
import ir.braranix.app.features.messages.domain.local.ChatLocalStore
import ir.braranix.app.features.messages.infrastructure.local.createChatLocalStore
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single

/**
 * PlatformModule — سرویس‌های platform-specific به صورت Singleton:
 *	 - tokenStorage
 *	 - chatLocalStore
 *	 - apiClient (با استفاده از tokenStorage)
 */
@Module
class PlatformModule {
	@Single
	fun tokenStorage(): TokenStorage = createTokenStorage()

	/**
	 * Also built once and shared, so all injections of ChatLocalStore see the same local chat
	 * state.
	 */
	@Single
	fun chatLocalStore(): ChatLocalStore = createChatLocalStore()

	@Single
	fun apiClient(tokenStorage: TokenStorage): HttpClient =
		createApiClient(tokenStorage)
}
