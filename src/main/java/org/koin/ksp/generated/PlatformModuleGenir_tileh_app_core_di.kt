/*
 * Builds the Koin module for PlatformModule, where one PlatformModule instance backs three lazily
 * created singletons. The HTTP client's factory asks Koin for the TokenStorage that the third
 * singleton supplies.
 */
package org.koin.ksp.generated

import io.ktor.client.HttpClient
import ir.braranix.app.core.di.PlatformModule
import ir.braranix.app.features.auth.data.TokenStorage
import ir.braranix.app.features.messages.domain.local.ChatLocalStore
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

public val PlatformModule.module: Module get() = getIr_tileh_app_core_di_PlatformModule()

public fun getIr_tileh_app_core_di_PlatformModule(): Module = module(createdAtStart = false) {
  val module = ir.braranix.app.core.di.PlatformModule()
  // The order of declarations doesn't matter here, because get resolves TokenStorage only when the
  // client is first requested.
  single(qualifier = null) { module.apiClient(get(TokenStorage::class, null, null)) }.bind(HttpClient::class)
  single(qualifier = null) { module.chatLocalStore() }.bind(ChatLocalStore::class)
  single(qualifier = null) { module.tokenStorage() }.bind(TokenStorage::class)
}
