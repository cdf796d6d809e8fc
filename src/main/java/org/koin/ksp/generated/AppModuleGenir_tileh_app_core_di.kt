/*
 * Assembles one Koin Module holding the app's object graph: it first includes the platform module,
 * then registers repositories, use cases, screen handlers and view models. Definitions made with
 * single are built lazily on first request and shared for the life of the container; factory
 * definitions build a new object on every request. HttpClient, TokenStorage and ChatLocalStore are
 * requested here but not declared in this block, so the container must supply them from the
 * included module or another loaded one, or the first lookup that needs them throws. View models
 * that take a parameter lambda read caller values by position, so callers must pass them through
 * parametersOf in the declared order.
 */
package org.koin.ksp.generated

import io.ktor.client.HttpClient

import ir.braranix.app.core.di.AppModule
import ir.braranix.app.core.di.PlatformModule
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.core.realtime.RealtimeClientImpl
import ir.braranix.app.coreui.screen.base.BaseHandler
import ir.braranix.app.coreui.screen.base.BaseViewModel
import ir.braranix.app.features.appupdate.AppUpdateManager
import ir.braranix.app.features.auth.application.usecase.GoogleLoginUseCase
import ir.braranix.app.features.auth.application.usecase.LogoutUseCase
import ir.braranix.app.features.auth.application.usecase.RefreshTokenUseCase
import ir.braranix.app.features.auth.application.usecase.RequestOtpUseCase
import ir.braranix.app.features.auth.application.usecase.VerifyOtpUseCase
import ir.braranix.app.features.auth.data.AuthGate
import ir.braranix.app.features.auth.data.SessionManager
import ir.braranix.app.features.auth.data.TokenStorage
import ir.braranix.app.features.auth.domain.repository.AuthRepository
import ir.braranix.app.features.auth.infrastructure.repository.AuthRepositoryImpl
import ir.braranix.app.features.auth.presentation.screen.email.EmailEntryScreenHandler
import ir.braranix.app.features.auth.presentation.screen.email.EmailEntryScreenViewModel
import ir.braranix.app.features.auth.presentation.screen.firstTimeSetup.FirstTimeSetupScreenHandler
import ir.braranix.app.features.auth.presentation.screen.firstTimeSetup.FirstTimeSetupScreenViewModel
import ir.braranix.app.features.auth.presentation.screen.otp.OtpEntryScreenHandler
import ir.braranix.app.features.auth.presentation.screen.otp.OtpEntryScreenViewModel
import ir.braranix.app.features.catalog.application.usecase.GetCatalogUseCase
import ir.braranix.app.features.catalog.domain.repository.CatalogRepository
import ir.braranix.app.features.catalog.infrastructure.repository.CatalogRepositoryImpl
import ir.braranix.app.features.friends.application.GetFriendsUseCase
import ir.braranix.app.features.friends.application.GetFriendshipStatusUseCase
import ir.braranix.app.features.friends.application.ManageFriendshipUseCase
import ir.braranix.app.features.friends.domain.FriendsRepository
import ir.braranix.app.features.friends.infrastructure.FriendsRepositoryImpl
import ir.braranix.app.features.home.presentation.screen.home.HomeScreenHandler
import ir.braranix.app.features.home.presentation.screen.home.HomeScreenViewModel
import ir.braranix.app.features.messages.application.usecase.ApplyIncomingMessageUseCase
import ir.braranix.app.features.messages.application.usecase.BindChatOwnerUseCase
import ir.braranix.app.features.messages.application.usecase.GetConversationsUseCase
import ir.braranix.app.features.messages.application.usecase.GetPresenceUseCase
import ir.braranix.app.features.messages.application.usecase.MarkConversationReadUseCase
import ir.braranix.app.features.messages.application.usecase.NotifyTypingUseCase
import ir.braranix.app.features.messages.application.usecase.ObserveChatEventsUseCase
import ir.braranix.app.features.messages.application.usecase.ObserveChatUseCase
import ir.braranix.app.features.messages.application.usecase.SendMessageUseCase
import ir.braranix.app.features.messages.application.usecase.StartConversationUseCase
import ir.braranix.app.features.messages.application.usecase.UpdatePeerBlockedUseCase
import ir.braranix.app.features.messages.domain.ChatEventSource
import ir.braranix.app.features.messages.domain.local.ChatLocalStore
import ir.braranix.app.features.messages.domain.repository.ChatRepository
import ir.braranix.app.features.messages.domain.repository.MessagesRepository
import ir.braranix.app.features.messages.infrastructure.repository.ChatRepositoryImpl
import ir.braranix.app.features.messages.infrastructure.repository.MessagesRepositoryImpl
import ir.braranix.app.features.messages.infrastructure.socket.KtorChatEventSource
import ir.braranix.app.features.messages.presentation.screen.messagesList.MessagesListScreenHandler
import ir.braranix.app.features.messages.presentation.screen.messagesList.MessagesListScreenViewModel
import ir.braranix.app.features.messages.presentation.screen.privateChat.PrivateChatArgs
import ir.braranix.app.features.messages.presentation.screen.privateChat.PrivateChatScreenHandler
import ir.braranix.app.features.messages.presentation.screen.privateChat.PrivateChatScreenViewModel
import ir.braranix.app.features.profile.application.usecase.GetAvatarsUseCase
import ir.braranix.app.features.profile.application.usecase.GetMeUseCase
import ir.braranix.app.features.profile.application.usecase.GetPlayerProfileUseCase
import ir.braranix.app.features.profile.application.usecase.UpdateMeUseCase
import ir.braranix.app.features.profile.domain.repository.ProfileRepository
import ir.braranix.app.features.profile.infrastructure.repository.ProfileRepositoryImpl
import ir.braranix.app.features.profile.presentation.screen.profile.ProfileScreenHandler
import ir.braranix.app.features.profile.presentation.screen.profile.ProfileScreenViewModel
import ir.braranix.app.features.push.application.RegisterPushTokenUseCase
import ir.braranix.app.features.push.application.UnregisterPushTokenUseCase
import ir.braranix.app.features.push.domain.DeviceRepository
import ir.braranix.app.features.push.infrastructure.DeviceRepositoryImpl
import ir.braranix.app.features.rooms.application.usecase.CreateRoomUseCase
import ir.braranix.app.features.rooms.application.usecase.GetOpenRoomsUseCase
import ir.braranix.app.features.rooms.application.usecase.GetPublicRoomsUseCase
import ir.braranix.app.features.rooms.application.usecase.JoinRoomByCodeUseCase
import ir.braranix.app.features.rooms.application.usecase.JoinRoomUseCase
import ir.braranix.app.features.rooms.application.usecase.LeaveRoomUseCase
import ir.braranix.app.features.rooms.application.usecase.PreviewRoomByCodeUseCase
import ir.braranix.app.features.rooms.application.usecase.StartRoomUseCase
import ir.braranix.app.features.rooms.domain.repository.RoomRepository
import ir.braranix.app.features.rooms.infrastructure.repository.RoomRepositoryImpl
import ir.braranix.app.features.rooms.presentation.screen.createRoom.CreateRoomScreenHandler
import ir.braranix.app.features.rooms.presentation.screen.createRoom.CreateRoomScreenViewModel
import ir.braranix.app.features.rooms.presentation.screen.joinByCode.JoinByCodeScreenHandler
import ir.braranix.app.features.rooms.presentation.screen.joinByCode.JoinByCodeScreenViewModel
import ir.braranix.app.features.rooms.presentation.screen.lobby.LobbyScreenHandler
import ir.braranix.app.features.rooms.presentation.screen.lobby.LobbyScreenViewModel
import ir.braranix.app.features.rooms.presentation.screen.openRooms.OpenRoomsScreenHandler
import ir.braranix.app.features.rooms.presentation.screen.openRooms.OpenRoomsScreenViewModel
import ir.braranix.app.features.rooms.presentation.screen.publicRooms.PublicRoomsScreenHandler
import ir.braranix.app.features.rooms.presentation.screen.publicRooms.PublicRoomsScreenViewModel
import ir.braranix.app.features.safety.application.BlockUserUseCase
import ir.braranix.app.features.safety.application.GetBlockedUsersUseCase
import ir.braranix.app.features.safety.application.ReportUserUseCase
import ir.braranix.app.features.safety.domain.SafetyRepository
import ir.braranix.app.features.safety.infrastructure.SafetyRepositoryImpl
import ir.braranix.app.features.settings.data.GameFeedbackPrefs
import ir.braranix.app.features.settings.presentation.screen.settings.SettingsScreenHandler
import ir.braranix.app.features.settings.presentation.screen.settings.SettingsScreenViewModel
import ir.braranix.app.features.subscription.application.SubscriptionManager
import ir.braranix.app.features.subscription.domain.SubscriptionRepository
import ir.braranix.app.features.subscription.infrastructure.SubscriptionRepositoryImpl
import ir.braranix.app.shared.catalog.GameDto
import ir.braranix.app.shared.users.MeResponse

import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Because this property has a getter, each read runs module { } again and returns a new Module
 * holding new definitions, not a cached one.
 */
public val ir_braranix_app_core_di_AppModule: Module get() = module {
  // Builds a PlatformModule and includes its module, so its definitions load whenever this module
  // loads and can satisfy the get calls below.
  includes(PlatformModule().module)
  // A single bound to RealtimeClient, so get<RealtimeClientImpl>() and get<RealtimeClient>()
  // return the same instance, shared by the room use cases, RoomRepositoryImpl and
  // LobbyScreenViewModel. RefreshTokenUseCase is declared further down, which works because Koin
  // resolves definitions only when they are first requested, not in block order.
  single<RealtimeClientImpl> {
      RealtimeClientImpl(get<HttpClient>(),
        get<TokenStorage>(),
        get<RefreshTokenUseCase>()) 
  }.bind<RealtimeClient>()
  // AppUpdateManager is a single, so the first request builds it with the container's HttpClient
  // and later requests reuse that instance.
  single<AppUpdateManager> { AppUpdateManager(get<HttpClient>()) }
  // The auth use cases are factories: each request builds a new wrapper, but all of them receive
  // the one AuthRepositoryImpl single.
  factory<GoogleLoginUseCase> { GoogleLoginUseCase(get<AuthRepository>()) }
  factory<LogoutUseCase> { LogoutUseCase(get<AuthRepository>()) }
  factory<RefreshTokenUseCase> { RefreshTokenUseCase(get<AuthRepository>()) }
  factory<RequestOtpUseCase> { RequestOtpUseCase(get<AuthRepository>()) }
  factory<VerifyOtpUseCase> { VerifyOtpUseCase(get<AuthRepository>()) }
  // AuthGate needs SessionManager, which is declared on the next line; lazy resolution lets it
  // come first. Both are singles, so HomeScreenViewModel and SettingsScreenViewModel get the same
  // AuthGate and the same SessionManager.
  single<AuthGate> { AuthGate(get<SessionManager>()) }
  // Because SessionManager is a single, the factory use cases it receives are built once, at its
  // own creation, and kept for its whole life. It also holds the same ChatLocalStore instance that
  // ChatRepositoryImpl receives, as long as the container defines that store as a single.
  single<SessionManager> {
      SessionManager(get<TokenStorage>(),
        get<RefreshTokenUseCase>(),
        get<LogoutUseCase>(),
        get<ChatLocalStore>(),
        get<UnregisterPushTokenUseCase>(),
        get<HttpClient>()) 
  }
  // The repository is registered under its concrete type and also bound to the AuthRepository
  // interface, which the auth use cases request.
  single<AuthRepositoryImpl> { AuthRepositoryImpl(get<HttpClient>()) }.bind<AuthRepository>()
  // Each screen handler is also bound to BaseHandler<*, *, *>. Because many definitions share that
  // secondary type, getAll can list them all, while the concrete type remains the key for
  // resolving one specific handler.
  factory<EmailEntryScreenHandler> { EmailEntryScreenHandler() }.bind<BaseHandler<*, *, *>>()
  factory<EmailEntryScreenViewModel> {
      EmailEntryScreenViewModel(get<RequestOtpUseCase>(),
        get<GoogleLoginUseCase>(),
        get<SessionManager>()) 
  }.bind<BaseViewModel<*, *, *>>()
  factory<FirstTimeSetupScreenHandler> { FirstTimeSetupScreenHandler() }.bind<BaseHandler<*, *, *>>()
  // Needs parametersOf(meResponse, s1, s2). Index 0 is read as MeResponse, and indexes 1 and 2 as
  // String. Passing only two values makes the elementAt(2, …) lookup throw while the view model is
  // being built. For example, parametersOf(me, "a", "b") gives constructor arguments (…, me, "a",
  // "b").
  factory<FirstTimeSetupScreenViewModel> { 
      p1 -> 
      FirstTimeSetupScreenViewModel(get<GetAvatarsUseCase>(),
        get<UpdateMeUseCase>(),
        get<SessionManager>(),
        p1.elementAt<MeResponse>(0, MeResponse::class), p1.elementAt<String>(1, String::class), p1.elementAt<String>(2, String::class)) 
  }.bind<BaseViewModel<*, *, *>>()
  factory<OtpEntryScreenHandler> { OtpEntryScreenHandler() }.bind<BaseHandler<*, *, *>>()
  // Needs two parameters in order: a String at index 0 and an Int at index 1. Passing them as
  // (Int, String) breaks the positional type reads, and resolution fails.
  factory<OtpEntryScreenViewModel> { 
      p1 -> 
      OtpEntryScreenViewModel(get<VerifyOtpUseCase>(),
        get<RequestOtpUseCase>(),
        get<SessionManager>(),
        p1.elementAt<String>(0, String::class), p1.elementAt<Int>(1, Int::class)) 
  }.bind<BaseViewModel<*, *, *>>()
  // GetCatalogUseCase is a factory over the CatalogRepositoryImpl single. HomeScreenViewModel and
  // LobbyScreenViewModel each get a new use case, but both use cases share one repository.
  factory<GetCatalogUseCase> { GetCatalogUseCase(get<CatalogRepository>()) }
  single<CatalogRepositoryImpl> { CatalogRepositoryImpl(get<HttpClient>()) }.bind<CatalogRepository>()
  // The three friends use cases are factories that share the one FriendsRepositoryImpl single
  // declared below them.
  factory<GetFriendsUseCase> { GetFriendsUseCase(get<FriendsRepository>()) }
  factory<GetFriendshipStatusUseCase> { GetFriendshipStatusUseCase(get<FriendsRepository>()) }
  factory<ManageFriendshipUseCase> { ManageFriendshipUseCase(get<FriendsRepository>()) }
  single<FriendsRepositoryImpl> { FriendsRepositoryImpl(get<HttpClient>()) }.bind<FriendsRepository>()
  factory<HomeScreenHandler> { HomeScreenHandler() }.bind<BaseHandler<*, *, *>>()
  // Takes no caller parameters, so a plain get or viewModel lookup is enough. AuthGate and
  // SessionManager come in as the shared singles.
  factory<HomeScreenViewModel> {
      HomeScreenViewModel(get<GetCatalogUseCase>(),
        get<GetMeUseCase>(),
        get<SessionManager>(),
        get<AuthGate>()) 
  }.bind<BaseViewModel<*, *, *>>()
  // Most message use cases wrap the ChatRepository single. NotifyTypingUseCase and
  // ObserveChatEventsUseCase wrap ChatEventSource instead, and BindChatOwnerUseCase also pulls in
  // a fresh GetMeUseCase.
  factory<ApplyIncomingMessageUseCase> { ApplyIncomingMessageUseCase(get<ChatRepository>()) }
  factory<BindChatOwnerUseCase> { BindChatOwnerUseCase(get<GetMeUseCase>(), get<ChatRepository>()) }
  factory<GetConversationsUseCase> { GetConversationsUseCase(get<ChatRepository>()) }
  factory<GetPresenceUseCase> { GetPresenceUseCase(get<ChatRepository>()) }
  factory<MarkConversationReadUseCase> { MarkConversationReadUseCase(get<ChatRepository>()) }
  factory<NotifyTypingUseCase> { NotifyTypingUseCase(get<ChatEventSource>()) }
  factory<ObserveChatEventsUseCase> { ObserveChatEventsUseCase(get<ChatEventSource>()) }
  factory<ObserveChatUseCase> { ObserveChatUseCase(get<ChatRepository>()) }
  factory<SendMessageUseCase> { SendMessageUseCase(get<ChatRepository>()) }
  factory<StartConversationUseCase> { StartConversationUseCase(get<ChatRepository>()) }
  factory<UpdatePeerBlockedUseCase> { UpdatePeerBlockedUseCase(get<ChatRepository>()) }
  // Combines the remote MessagesRepository with ChatLocalStore. As a single it is the one
  // ChatRepository that every chat use case factory receives, so state it holds is seen by all
  // chat screens.
  single<ChatRepositoryImpl> { 
      ChatRepositoryImpl(get<MessagesRepository>(),
        get<ChatLocalStore>()) 
  }.bind<ChatRepository>()
  // Registered only as a single bound to MessagesRepository. ChatRepositoryImpl is the only
  // definition shown that consumes it.
  single<MessagesRepositoryImpl> { MessagesRepositoryImpl(get<HttpClient>()) }.bind<MessagesRepository>()
  // It takes the same three dependencies as RealtimeClientImpl but is a separate single, so chat
  // events and room realtime traffic use two distinct objects. Each one also holds its own
  // RefreshTokenUseCase instance, because that use case is a factory.
  single<KtorChatEventSource> {
      KtorChatEventSource(get<HttpClient>(),
        get<TokenStorage>(),
        get<RefreshTokenUseCase>()) 
  }.bind<ChatEventSource>()
  factory<MessagesListScreenHandler> { MessagesListScreenHandler() }.bind<BaseHandler<*, *, *>>()
  // Takes no caller parameters. It receives four use cases that each wrap the shared
  // ChatRepository or ChatEventSource, so the list screen and the private chat screen see the same
  // underlying chat state.
  factory<MessagesListScreenViewModel> {
      MessagesListScreenViewModel(get<BindChatOwnerUseCase>(),
        get<GetConversationsUseCase>(),
        get<ApplyIncomingMessageUseCase>(),
        get<ObserveChatEventsUseCase>()) 
  }.bind<BaseViewModel<*, *, *>>()
  factory<PrivateChatScreenHandler> { PrivateChatScreenHandler() }.bind<BaseHandler<*, *, *>>()
  // Reads one caller parameter, a PrivateChatArgs at index 0. Its other 16 dependencies span chat,
  // safety, friends, subscription and profile. Their factory use cases are built new for each view
  // model, while the SubscriptionManager single is shared with the settings screen.
  factory<PrivateChatScreenViewModel> { 
      p1 -> 
      PrivateChatScreenViewModel(get<BindChatOwnerUseCase>(),
        get<StartConversationUseCase>(),
        get<ObserveChatUseCase>(),
        get<SendMessageUseCase>(),
        get<MarkConversationReadUseCase>(),
        get<ApplyIncomingMessageUseCase>(),
        get<ObserveChatEventsUseCase>(),
        get<NotifyTypingUseCase>(),
        get<GetPresenceUseCase>(),
        get<BlockUserUseCase>(),
        get<ReportUserUseCase>(),
        get<UpdatePeerBlockedUseCase>(),
        get<GetFriendshipStatusUseCase>(),
        get<ManageFriendshipUseCase>(),
        get<SubscriptionManager>(),
        get<GetMeUseCase>(),
        p1.elementAt<PrivateChatArgs>(0, PrivateChatArgs::class)) 
  }.bind<BaseViewModel<*, *, *>>()
  // The profile use cases are factories over the one ProfileRepositoryImpl single. GetMeUseCase is
  // requested by many view models and by BindChatOwnerUseCase.
  factory<GetAvatarsUseCase> { GetAvatarsUseCase(get<ProfileRepository>()) }
  factory<GetMeUseCase> { GetMeUseCase(get<ProfileRepository>()) }
  factory<GetPlayerProfileUseCase> { GetPlayerProfileUseCase(get<ProfileRepository>()) }
  factory<UpdateMeUseCase> { UpdateMeUseCase(get<ProfileRepository>()) }
  single<ProfileRepositoryImpl> { ProfileRepositoryImpl(get<HttpClient>()) }.bind<ProfileRepository>()
  factory<ProfileScreenHandler> { ProfileScreenHandler() }.bind<BaseHandler<*, *, *>>()
  // Takes no caller parameters. GetAvatarsUseCase and UpdateMeUseCase here are new instances,
  // separate from the ones FirstTimeSetupScreenViewModel receives.
  factory<ProfileScreenViewModel> {
      ProfileScreenViewModel(get<GetMeUseCase>(),
        get<GetAvatarsUseCase>(),
        get<UpdateMeUseCase>(),
        get<SessionManager>()) 
  }.bind<BaseViewModel<*, *, *>>()
  // UnregisterPushTokenUseCase is also pulled into SessionManager. The instance held there is
  // fixed when SessionManager is first built.
  factory<RegisterPushTokenUseCase> { RegisterPushTokenUseCase(get<DeviceRepository>()) }
  factory<UnregisterPushTokenUseCase> { UnregisterPushTokenUseCase(get<DeviceRepository>()) }
  single<DeviceRepositoryImpl> { DeviceRepositoryImpl(get<HttpClient>()) }.bind<DeviceRepository>()
  // Room use cases split by dependency. Create, preview and join-by-code go through
  // RoomRepository. Join, leave and start go through RealtimeClient. GetOpenRoomsUseCase takes
  // both.
  factory<CreateRoomUseCase> { CreateRoomUseCase(get<RoomRepository>()) }
  factory<GetOpenRoomsUseCase> { GetOpenRoomsUseCase(get<RoomRepository>(), get<RealtimeClient>()) }
  factory<GetPublicRoomsUseCase> { GetPublicRoomsUseCase(get<RoomRepository>()) }
  factory<JoinRoomByCodeUseCase> { JoinRoomByCodeUseCase(get<RoomRepository>()) }
  factory<JoinRoomUseCase> { JoinRoomUseCase(get<RealtimeClient>()) }
  factory<LeaveRoomUseCase> { LeaveRoomUseCase(get<RealtimeClient>()) }
  factory<PreviewRoomByCodeUseCase> { PreviewRoomByCodeUseCase(get<RoomRepository>()) }
  factory<StartRoomUseCase> { StartRoomUseCase(get<RealtimeClient>()) }
  // RoomRepositoryImpl receives the same RealtimeClient single as the join, leave and start use
  // cases, so they all act on one client instance.
  single<RoomRepositoryImpl> { RoomRepositoryImpl(get<HttpClient>(), get<RealtimeClient>()) }.bind<RoomRepository>()
  factory<CreateRoomScreenHandler> { CreateRoomScreenHandler() }.bind<BaseHandler<*, *, *>>()
  // Needs a GameDto at index 0 and nothing else from the caller.
  factory<CreateRoomScreenViewModel> { 
      p1 -> CreateRoomScreenViewModel(get<CreateRoomUseCase>(),
        get<LeaveRoomUseCase>(),
        p1.elementAt<GameDto>(0, GameDto::class)) 
  }.bind<BaseViewModel<*, *, *>>()
  factory<JoinByCodeScreenHandler> { JoinByCodeScreenHandler() }.bind<BaseHandler<*, *, *>>()
  // Takes no caller parameters. It gets a new JoinRoomByCodeUseCase and a new LeaveRoomUseCase for
  // each view model.
  factory<JoinByCodeScreenViewModel> {
      JoinByCodeScreenViewModel(get<JoinRoomByCodeUseCase>(),
        get<LeaveRoomUseCase>()) 
  }.bind<BaseViewModel<*, *, *>>()
  factory<LobbyScreenHandler> { LobbyScreenHandler() }.bind<BaseHandler<*, *, *>>()
  // Expects (String, Boolean, Boolean) in that order: the room id, startedNow and resuming.
  factory<LobbyScreenViewModel> { 
      // The RealtimeClient passed in directly is the same single that JoinRoomUseCase,
      // LeaveRoomUseCase and StartRoomUseCase wrap. So the lobby and those use cases all act on
      // one client.
      p1 -> 
      LobbyScreenViewModel(get<RealtimeClient>(),
        get<JoinRoomUseCase>(),
        get<LeaveRoomUseCase>(),
        get<StartRoomUseCase>(),
        get<GetMeUseCase>(),
        get<GetFriendsUseCase>(),
        get<StartConversationUseCase>(),
        get<SendMessageUseCase>(),
        get<GetCatalogUseCase>(),
        p1.elementAt<String>(0, String::class), p1.elementAt<Boolean>(1, Boolean::class), p1.elementAt<Boolean>(2, Boolean::class)) 
  }.bind<BaseViewModel<*, *, *>>()
  factory<OpenRoomsScreenHandler> { OpenRoomsScreenHandler() }.bind<BaseHandler<*, *, *>>()
  // Needs a GameDto at index 0, like the create-room screen.
  factory<OpenRoomsScreenViewModel> { 
      p1 -> 
      OpenRoomsScreenViewModel(get<GetOpenRoomsUseCase>(),
        get<JoinRoomUseCase>(),
        get<LeaveRoomUseCase>(),
        p1.elementAt<GameDto>(0, GameDto::class)) 
  }.bind<BaseViewModel<*, *, *>>()
  factory<PublicRoomsScreenHandler> { PublicRoomsScreenHandler() }.bind<BaseHandler<*, *, *>>()
  // Index 0 is read using only the List class. Its element type is erased, so at this point
  // nothing checks what the list holds.
  factory<PublicRoomsScreenViewModel> { 
      p1 -> PublicRoomsScreenViewModel(get<GetPublicRoomsUseCase>(),
        get<JoinRoomUseCase>(),
        get<LeaveRoomUseCase>(),
        p1.elementAt(0, List::class)) 
  }.bind<BaseViewModel<*, *, *>>()
  // The safety use cases share one SafetyRepositoryImpl single. BlockUserUseCase and
  // ReportUserUseCase are also injected into PrivateChatScreenViewModel.
  factory<BlockUserUseCase> { BlockUserUseCase(get<SafetyRepository>()) }
  factory<GetBlockedUsersUseCase> { GetBlockedUsersUseCase(get<SafetyRepository>()) }
  factory<ReportUserUseCase> { ReportUserUseCase(get<SafetyRepository>()) }
  single<SafetyRepositoryImpl> { SafetyRepositoryImpl(get<HttpClient>()) }.bind<SafetyRepository>()
  // Has no dependencies. As a single, every requester gets the same GameFeedbackPrefs instance.
  single<GameFeedbackPrefs> { GameFeedbackPrefs() }
  factory<SettingsScreenHandler> { SettingsScreenHandler() }.bind<BaseHandler<*, *, *>>()
  // Takes no caller parameters. SessionManager, AuthGate and SubscriptionManager are the same
  // shared singles that other screens receive.
  factory<SettingsScreenViewModel> {
      SettingsScreenViewModel(get<GetMeUseCase>(),
        get<SessionManager>(),
        get<AuthGate>(),
        get<SubscriptionManager>()) 
  }.bind<BaseViewModel<*, *, *>>()
  // Built once from SubscriptionRepository and SessionManager. The settings and private chat view
  // models both receive this one instance.
  single<SubscriptionManager> {
      SubscriptionManager(get<SubscriptionRepository>(),
        get<SessionManager>()) 
  }
  // Bound to SubscriptionRepository, the interface SubscriptionManager requests.
  single<SubscriptionRepositoryImpl> { SubscriptionRepositoryImpl(get<HttpClient>()) }.bind<SubscriptionRepository>()
}

/**
 * Lets callers write AppModule().module, just as the include above writes PlatformModule().module.
 * It reads the top-level getter, so every access returns a newly built Module.
 */
public val AppModule.module: Module get() = ir_braranix_app_core_di_AppModule
