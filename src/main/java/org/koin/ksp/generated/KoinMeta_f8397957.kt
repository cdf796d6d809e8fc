/*
 * Records the dependency graph of two Koin modules as annotation data on empty Unit properties.
 * Entries tagged AppModule describe classes, and entries tagged PlatformModule describe functions
 * of ir.braranix.app.core.di. Each entry names its provider in value, the types it is registered
 * under in binds, and its parameters in dependencies as "parameterName:fullyQualifiedType". A
 * dependency is met by the entry that lists that type in binds, so the repository, realtime and
 * event-source entries all reach the HttpClient entry, which itself needs TokenStorage. The
 * properties hold nothing, since each getter only returns Unit.
 */
package org.koin.ksp.generated

import org.koin.meta.annotations.MetaDefinition

/**
 * The httpClient parameter resolves through the apiClient entry, which also takes TokenStorage. So
 * TokenStorage is reached twice, once directly and once through the client, and both paths lead to
 * the same single TokenStorage.
 */
@MetaDefinition(
    moduleTagId = "mq4i19:IrTilehAppCoreDiAppModule",
    value = "ir.braranix.app.core.realtime.RealtimeClientImpl",
    binds = ["ir.braranix.app.core.realtime.RealtimeClient"],
    dependencies = [
        "httpClient:io.ktor.client.HttpClient",
        "tokenStorage:ir.braranix.app.features.auth.data.TokenStorage",
        "refreshTokenUseCase:ir.braranix.app.features.auth.application.usecase.RefreshTokenUseCase",
    ],
) public val _KSP_IrTilehAppCoreRealtimeRealtimeClient: Unit get() = Unit

/**
 * Depends on the MessagesRepository interface rather than its implementation. The next entry
 * satisfies it by binding MessagesRepositoryImpl, so building this repository also builds an
 * HttpClient-backed MessagesRepositoryImpl. ChatLocalStore comes from PlatformModule's
 * chatLocalStore, which needs nothing.
 */
@MetaDefinition(
    moduleTagId = "mq4i19:IrTilehAppCoreDiAppModule",
    value = "ir.braranix.app.features.messages.infrastructure.repository.ChatRepositoryImpl",
    binds = ["ir.braranix.app.features.messages.domain.repository.ChatRepository"],
    dependencies = [
        "remote:ir.braranix.app.features.messages.domain.repository.MessagesRepository",
        "store:ir.braranix.app.features.messages.domain.local.ChatLocalStore",
    ],
) public val _KSP_IrTilehAppFeaturesMessagesDomainRepositoryChatRepository: Unit get() = Unit

@MetaDefinition(
    moduleTagId = "mq4i19:IrTilehAppCoreDiAppModule",
    value = "ir.braranix.app.features.messages.infrastructure.repository.MessagesRepositoryImpl",
    binds = ["ir.braranix.app.features.messages.domain.repository.MessagesRepository"],
    dependencies = ["client:io.ktor.client.HttpClient"],
) public val _KSP_IrTilehAppFeaturesMessagesDomainRepositoryMessagesRepository: Unit get() = Unit

/**
 * Lists the same three dependencies, in the same order and under the same parameter names, as the
 * RealtimeClientImpl entry. A change to one constructor's parameters needs the matching change in
 * its own entry only.
 */
@MetaDefinition(
    moduleTagId = "mq4i19:IrTilehAppCoreDiAppModule",
    value = "ir.braranix.app.features.messages.infrastructure.socket.KtorChatEventSource",
    binds = ["ir.braranix.app.features.messages.domain.ChatEventSource"],
    dependencies = [
        "httpClient:io.ktor.client.HttpClient",
        "tokenStorage:ir.braranix.app.features.auth.data.TokenStorage",
        "refreshTokenUseCase:ir.braranix.app.features.auth.application.usecase.RefreshTokenUseCase",
    ],
) public val _KSP_IrTilehAppFeaturesMessagesDomainChatEventSource: Unit get() = Unit

/**
 * This entry and the six after it each take exactly one dependency, the HttpClient under the
 * parameter name "client". Each therefore depends, through apiClient, on TokenStorage alone.
 */
@MetaDefinition(
    moduleTagId = "mq4i19:IrTilehAppCoreDiAppModule",
    value = "ir.braranix.app.features.auth.infrastructure.repository.AuthRepositoryImpl",
    binds = ["ir.braranix.app.features.auth.domain.repository.AuthRepository"],
    dependencies = ["client:io.ktor.client.HttpClient"],
) public val _KSP_IrTilehAppFeaturesAuthDomainRepositoryAuthRepository: Unit get() = Unit

@MetaDefinition(
    moduleTagId = "mq4i19:IrTilehAppCoreDiAppModule",
    value = "ir.braranix.app.features.catalog.infrastructure.repository.CatalogRepositoryImpl",
    binds = ["ir.braranix.app.features.catalog.domain.repository.CatalogRepository"],
    dependencies = ["client:io.ktor.client.HttpClient"],
) public val _KSP_IrTilehAppFeaturesCatalogDomainRepositoryCatalogRepository: Unit get() = Unit

@MetaDefinition(
    moduleTagId = "mq4i19:IrTilehAppCoreDiAppModule",
    value = "ir.braranix.app.features.subscription.infrastructure.SubscriptionRepositoryImpl",
    binds = ["ir.braranix.app.features.subscription.domain.SubscriptionRepository"],
    dependencies = ["client:io.ktor.client.HttpClient"],
) public val _KSP_IrTilehAppFeaturesSubscriptionDomainSubscriptionRepository: Unit get() = Unit

@MetaDefinition(
    moduleTagId = "mq4i19:IrTilehAppCoreDiAppModule",
    value = "ir.braranix.app.features.safety.infrastructure.SafetyRepositoryImpl",
    binds = ["ir.braranix.app.features.safety.domain.SafetyRepository"],
    dependencies = ["client:io.ktor.client.HttpClient"],
) public val _KSP_IrTilehAppFeaturesSafetyDomainSafetyRepository: Unit get() = Unit

@MetaDefinition(
    moduleTagId = "mq4i19:IrTilehAppCoreDiAppModule",
    value = "ir.braranix.app.features.push.infrastructure.DeviceRepositoryImpl",
    binds = ["ir.braranix.app.features.push.domain.DeviceRepository"],
    dependencies = ["client:io.ktor.client.HttpClient"],
) public val _KSP_IrTilehAppFeaturesPushDomainDeviceRepository: Unit get() = Unit

@MetaDefinition(
    moduleTagId = "mq4i19:IrTilehAppCoreDiAppModule",
    value = "ir.braranix.app.features.profile.infrastructure.repository.ProfileRepositoryImpl",
    binds = ["ir.braranix.app.features.profile.domain.repository.ProfileRepository"],
    dependencies = ["client:io.ktor.client.HttpClient"],
) public val _KSP_IrTilehAppFeaturesProfileDomainRepositoryProfileRepository: Unit get() = Unit

@MetaDefinition(
    moduleTagId = "mq4i19:IrTilehAppCoreDiAppModule",
    value = "ir.braranix.app.features.friends.infrastructure.FriendsRepositoryImpl",
    binds = ["ir.braranix.app.features.friends.domain.FriendsRepository"],
    dependencies = ["client:io.ktor.client.HttpClient"],
) public val _KSP_IrTilehAppFeaturesFriendsDomainFriendsRepository: Unit get() = Unit

/**
 * The only entry that depends on another AppModule interface besides ChatRepositoryImpl.
 * RealtimeClient is met by the RealtimeClientImpl entry, so resolving the room repository also
 * needs HttpClient, TokenStorage and RefreshTokenUseCase.
 */
@MetaDefinition(
    moduleTagId = "mq4i19:IrTilehAppCoreDiAppModule",
    value = "ir.braranix.app.features.rooms.infrastructure.repository.RoomRepositoryImpl",
    binds = ["ir.braranix.app.features.rooms.domain.repository.RoomRepository"],
    dependencies = [
        "client:io.ktor.client.HttpClient",
        "realtime:ir.braranix.app.core.realtime.RealtimeClient",
    ],
) public val _KSP_IrTilehAppFeaturesRoomsDomainRepositoryRoomRepository: Unit get() = Unit

/**
 * Has no dependencies field, so the handler is recorded as taking no injected parameters. It is
 * registered under the base type BaseHandler rather than under its own class.
 */
@MetaDefinition(
    moduleTagId = "mq4i19:IrTilehAppCoreDiAppModule",
    value = "ir.braranix.app.features.settings.presentation.screen.settings.SettingsScreenHandler",
    binds = ["ir.braranix.app.coreui.screen.base.BaseHandler"],
) public val _KSP_IrTilehAppCoreuiScreenBaseBaseHandler: Unit get() = Unit

/**
 * Registered under the base type BaseViewModel. Its four dependencies come from the profile, auth
 * and subscription features and do not pass through the HttpClient entry directly.
 */
@MetaDefinition(
    moduleTagId = "mq4i19:IrTilehAppCoreDiAppModule",
    value = "ir.braranix.app.features.settings.presentation.screen.settings.SettingsScreenViewModel",
    binds = ["ir.braranix.app.coreui.screen.base.BaseViewModel"],
    dependencies = [
        "getMeUseCase:ir.braranix.app.features.profile.application.usecase.GetMeUseCase",
        "sessionManager:ir.braranix.app.features.auth.data.SessionManager",
        "authGate:ir.braranix.app.features.auth.data.AuthGate",
        "subscriptionManager:ir.braranix.app.features.subscription.application.SubscriptionManager",
    ],
) public val _KSP_IrTilehAppCoreuiScreenBaseBaseViewModel: Unit get() = Unit

/**
 * Here the value names a function in ir.braranix.app.core.di rather than a class. PlatformModule's
 * tokenStorage, chatLocalStore and apiClient supply these three entries.
 */
@MetaDefinition(
    moduleTagId = "4t2x7l:IrTilehAppCoreDiPlatformModule",
    value = "ir.braranix.app.core.di.tokenStorage",
    binds = ["ir.braranix.app.features.auth.data.TokenStorage"],
) public val _KSP_IrTilehAppFeaturesAuthDataTokenStorage: Unit get() = Unit

/**
 * Takes no dependencies, matching the argument-free module.chatLocalStore() call in
 * PlatformModule's module.
 */
@MetaDefinition(
    moduleTagId = "4t2x7l:IrTilehAppCoreDiPlatformModule",
    value = "ir.braranix.app.core.di.chatLocalStore",
    binds = ["ir.braranix.app.features.messages.domain.local.ChatLocalStore"],
) public val _KSP_IrTilehAppFeaturesMessagesDomainLocalChatLocalStore: Unit get() = Unit

/**
 * The only PlatformModule entry with a dependency. Its TokenStorage parameter matches the
 * get(TokenStorage::class, null, null) argument passed to module.apiClient in PlatformModule's
 * module.
 */
@MetaDefinition(
    moduleTagId = "4t2x7l:IrTilehAppCoreDiPlatformModule",
    value = "ir.braranix.app.core.di.apiClient",
    binds = ["io.ktor.client.HttpClient"],
    dependencies = ["tokenStorage:ir.braranix.app.features.auth.data.TokenStorage"],
) public val _KSP_IoKtorClientHttpClient: Unit get() = Unit
