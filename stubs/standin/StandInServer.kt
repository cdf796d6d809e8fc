package standin

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.header
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.patch
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import ir.braranix.app.shared.appversion.AppVersionResponse
import ir.braranix.app.shared.auth.GoogleLoginRequest
import ir.braranix.app.shared.auth.LogoutRequest
import ir.braranix.app.shared.auth.OtpRequestRequest
import ir.braranix.app.shared.auth.OtpRequestResponse
import ir.braranix.app.shared.auth.OtpVerifyRequest
import ir.braranix.app.shared.auth.OtpVerifyResponse
import ir.braranix.app.shared.auth.RefreshRequest
import ir.braranix.app.shared.auth.RefreshResponse
import ir.braranix.app.shared.catalog.CatalogResponse
import ir.braranix.app.shared.validation.DisplayNameValidationResult
import ir.braranix.app.shared.validation.DisplayNameValidator
import ir.braranix.app.shared.catalog.GameDto
import ir.braranix.app.shared.catalog.GameStatus
import ir.braranix.app.shared.common.ApiResponse
import ir.braranix.app.shared.devices.RegisterDeviceRequest
import ir.braranix.app.shared.devices.UnregisterDeviceRequest
import ir.braranix.app.shared.friends.FriendDto
import ir.braranix.app.shared.friends.FriendEventPayload
import ir.braranix.app.shared.friends.FriendRequestsResponse
import ir.braranix.app.shared.friends.FriendsErrorCodes
import ir.braranix.app.shared.friends.FriendsResponse
import ir.braranix.app.shared.friends.FriendshipStatus
import ir.braranix.app.shared.friends.FriendshipStatusResponse
import ir.braranix.app.shared.messages.ConversationDto
import ir.braranix.app.shared.messages.ConversationListResponse
import ir.braranix.app.shared.messages.ConversationPeerDto
import ir.braranix.app.shared.messages.DirectMessageDto
import ir.braranix.app.shared.messages.DirectMessageLimits
import ir.braranix.app.shared.messages.DirectReadPayload
import ir.braranix.app.shared.messages.MessageErrorCodes
import ir.braranix.app.shared.messages.MessagePageResponse
import ir.braranix.app.shared.messages.PresenceDto
import ir.braranix.app.shared.messages.ReplyPreviewDto
import ir.braranix.app.shared.messages.SendDirectMessageRequest
import ir.braranix.app.shared.messages.StartConversationRequest
import ir.braranix.app.shared.rooms.CreateRoomRequest
import ir.braranix.app.shared.rooms.RoomErrorCodes
import ir.braranix.app.shared.rooms.RoomStateDto
import ir.braranix.app.shared.rooms.RoomStatus
import ir.braranix.app.shared.rooms.RoomVisibility
import ir.braranix.app.shared.safety.BlockedUserDto
import ir.braranix.app.shared.safety.BlockedUsersResponse
import ir.braranix.app.shared.safety.ReportRequest
import ir.braranix.app.shared.safety.SafetyErrorCodes
import ir.braranix.app.shared.subscription.SubscriptionStatus
import ir.braranix.app.shared.subscription.VerifyPurchaseRequest
import ir.braranix.app.shared.users.AvatarListResponse
import ir.braranix.app.shared.users.GameStatDto
import ir.braranix.app.shared.users.HeadToHeadGameDto
import ir.braranix.app.shared.users.HeadToHeadMatchDto
import ir.braranix.app.shared.users.HeadToHeadResponse
import ir.braranix.app.shared.users.MatchOutcome
import ir.braranix.app.shared.users.MeResponse
import ir.braranix.app.shared.users.PlayerStatsResponse
import ir.braranix.app.shared.users.PublicProfileResponse
import ir.braranix.app.shared.users.UpdateProfileRequest
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/*
 * Stand-in for the app's server, which can't be had here (not the real server): REST under /api/v1, the
 * rooms/game socket at /api/v1/ws and the chat socket at /api/v1/chat/ws, in memory, on 127.0.0.1, written
 * from the app's own calls and DTOs. Online games run the app's own shared/engine rule sets.
 * OTP codes are random (tests read them from [Store.otpCodes]); the subscription answers unpaid unless a
 * test's own call adds the user to [Store.paidUsers] or a token to [Store.validPurchaseTokens].
 *
 * Start alone: mvn -q compile exec:java -Dexec.mainClass=standin.StandInServerKt -Dexec.args=8080
 */
class StandInServer(port: Int = 0) {
    val store = Store()
    internal val lock = Mutex()
    val sockets = Sockets(this)
    /** The latest app version the server announces; tests may raise it. */
    var latestVersionCode = 24
    var minSupportedVersionCode = 1
    /** The catalog GET /catalog serves; tests may change an entry (e.g. mark it as needing an update). */
    var games: List<GameDto> = catalog

    private val server: EmbeddedServer<*, *> =
        embeddedServer(CIO, port = port, host = "127.0.0.1") { module(this@StandInServer) }

    fun start(): StandInServer = apply { server.start(wait = false) }

    fun stop() = server.stop(100, 500)

    val port: Int get() = runBlocking { server.engine.resolvedConnectors().first().port }

    val baseUrl: String get() = "http://127.0.0.1:$port"
}

fun main(args: Array<String>) {
    val server = StandInServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Stand-in server on ${server.baseUrl}")
    Thread.currentThread().join()
}

internal val json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    encodeDefaults = true
}

/** The games the app has screens for are playable; the ones it only has covers for are coming soon. */
internal val catalog = listOf(
    GameDto("othello", "اتللو", "مهره‌های حریف را بین مهره‌های خودت بگیر.", 2, 2, 15, GameStatus.AVAILABLE, "othello_cover", false, false),
    GameDto("dots_and_boxes", "نقطه‌بازی", "خط بکش و خانه‌ها را ببند.", 2, 4, 10, GameStatus.AVAILABLE, "dots_and_boxes_cover", false, false),
    GameDto("mench", "منچ", "مهره‌ها را به خانه برسان.", 2, 4, 20, GameStatus.AVAILABLE, "mench_cover", false, false),
    GameDto("mench_6", "منچ شش‌نفره", "منچ با شش بازیکن.", 2, 6, 25, GameStatus.AVAILABLE, "mench_cover", false, false),
    GameDto("mar_o_pele", "مار و پله", "تاس بینداز، از پله بالا برو و از مار بترس.", 2, 4, 15, GameStatus.AVAILABLE, "mar_o_pele_cover", false, false),
    GameDto("raz_jangal", "راز جنگل", "گنج‌های جنگل را پیدا کن.", 2, 4, 20, GameStatus.AVAILABLE, "raz_jangal_cover", false, false),
    GameDto("exploding_kittens", "بچه‌گربه‌های انفجاری", "کارت بکش و منفجر نشو.", 2, 5, 15, GameStatus.AVAILABLE, "exploding_kittens_cover", false, false),
    GameDto("bowling", "بولینگ", "پین‌ها را بینداز.", 2, 4, 10, GameStatus.AVAILABLE, "bowling_cover", false, false),
    GameDto("basketball", "بسکتبال", "توپ را در سبد بینداز.", 2, 4, 5, GameStatus.AVAILABLE, "basketball_cover", false, false),
    GameDto("cup_pong", "کاپ پنگ", "توپ را در لیوان‌ها بینداز.", 2, 2, 10, GameStatus.AVAILABLE, "cup_pong_cover", false, false),
    GameDto("soccer", "فوتبال", "مهره‌ها را شوت کن و گل بزن.", 2, 2, 10, GameStatus.AVAILABLE, "soccer_cover", false, false),
    GameDto("titanic", "تایتانیک", "به‌زودی.", 2, 4, 15, GameStatus.COMING_SOON, "titanic_cover_tile", false, false),
    GameDto("takhte", "تخته", "به‌زودی.", 2, 2, 20, GameStatus.COMING_SOON, "takhte_cover", false, false),
    GameDto("darts", "دارت", "به‌زودی.", 2, 4, 10, GameStatus.COMING_SOON, "darts_cover", false, false),
)

internal suspend inline fun <reified T> ApplicationCall.ok(data: T) =
    respondText(json.encodeToString<ApiResponse<T>>(ApiResponse.Success(data)), ContentType.Application.Json)

internal suspend fun ApplicationCall.fail(status: HttpStatusCode, code: String, message: String, details: JsonElement? = null) {
    if (status == HttpStatusCode.Unauthorized) response.header(HttpHeaders.WWWAuthenticate, "Bearer")
    respondText(json.encodeToString<ApiResponse<Unit>>(ApiResponse.Error(code, message, details)), ContentType.Application.Json, status)
}

internal suspend inline fun <reified T> ApplicationCall.body(): T = json.decodeFromString(receiveText())

private fun mask(login: String) =
    if (login.startsWith("+")) login.take(6) + "***" + login.takeLast(4) else "***"

internal fun Store.me(user: User) = MeResponse(
    id = user.id,
    displayName = user.displayName,
    avatarId = user.avatarId,
    tag = user.tag,
    maskedEmail = mask(user.login),
    createdAt = java.time.Instant.ofEpochMilli(user.createdAt).toString(),
    currentRoomId = roomOf(user.id)?.id,
)

internal fun friendDto(user: User, since: Long) = FriendDto(user.id, user.displayName, user.avatarId, user.tag, since)

private fun profile(user: User) = PublicProfileResponse(user.displayName, user.avatarId, user.tag, user.id)

private fun Store.friendshipStatus(me: String, other: String) = when {
    areFriends(me, other) -> FriendshipStatus.FRIENDS
    (me to other) in friendRequests -> FriendshipStatus.REQUEST_SENT
    (other to me) in friendRequests -> FriendshipStatus.REQUEST_RECEIVED
    else -> FriendshipStatus.NONE
}

private fun Store.conversationDto(conv: Conversation, me: String): ConversationDto {
    val peer = users.getValue(conv.peerOf(me))
    val last = conv.messages.lastOrNull()
    val myReadAt = conv.readAt[me] ?: 0L
    return ConversationDto(
        id = conv.id,
        peer = ConversationPeerDto(peer.id, peer.displayName, peer.avatarId, peer.tag),
        lastMessageText = last?.text,
        lastMessageFromMe = last?.senderId == me,
        lastMessageAt = last?.sentAt,
        unreadCount = conv.messages.count { it.senderId != me && it.sentAt > myReadAt },
        peerReadAt = conv.readAt[peer.id],
        blockedByMe = (me to peer.id) in blocks,
    )
}

internal fun Conversation.dto(message: StoredMessage): DirectMessageDto {
    val parent = message.replyToId?.let { id -> messages.firstOrNull { it.id == id } }
    return DirectMessageDto(
        id = message.id.toString(),
        conversationId = id,
        senderId = message.senderId,
        text = message.text,
        clientId = message.clientId,
        sentAt = message.sentAt,
        replyTo = parent?.let {
            ReplyPreviewDto(it.id.toString(), it.senderId, it.text.take(DirectMessageLimits.MAX_REPLY_PREVIEW_LENGTH))
        },
    )
}

private fun Application.module(server: StandInServer) {
    install(WebSockets)
    val store = server.store

    /** Runs [block] for the signed-in caller, under the store's lock; a 401 when the token is unknown. */
    suspend fun RoutingContext.signedIn(block: suspend (User) -> Unit) {
        val token = call.request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")
        server.lock.withLock {
            val user = store.userByToken(token)
            if (user == null) call.fail(HttpStatusCode.Unauthorized, "auth.unauthorized", "دوباره وارد شوید")
            else block(user)
        }
    }

    suspend fun RoutingContext.otherUser(block: suspend (User, User) -> Unit) = signedIn { me ->
        val other = store.users[call.parameters["userId"]]
        if (other == null) call.fail(HttpStatusCode.NotFound, "users.not_found", "کاربر پیدا نشد") else block(me, other)
    }

    suspend fun RoutingContext.conversation(block: suspend (User, Conversation) -> Unit) = signedIn { me ->
        val conv = store.conversations[call.parameters["id"]]?.takeIf { me.id == it.userA || me.id == it.userB }
        if (conv == null) call.fail(HttpStatusCode.NotFound, MessageErrorCodes.CONVERSATION_NOT_FOUND, "گفتگو پیدا نشد")
        else block(me, conv)
    }

    suspend fun ApplicationCall.signIn(user: User, isNewUser: Boolean) {
        val (access, refresh) = store.issueTokens(user.id)
        ok(OtpVerifyResponse(access, refresh, store.me(user), isNewUser))
    }

    routing {
        webSocket("/api/v1/ws") { server.sockets.serveRooms(this) }
        webSocket("/api/v1/chat/ws") { server.sockets.serveChat(this) }

        route("/api/v1") {
            // ---- auth ----
            post("/auth/otp/request") {
                val request = call.body<OtpRequestRequest>()
                server.lock.withLock { store.otpCodes[request.email] = Random.nextInt(10000, 100000).toString() }
                call.ok(OtpRequestResponse(resendAvailableInSeconds = 60, codeExpiresInSeconds = 120))
            }
            post("/auth/otp/verify") {
                val request = call.body<OtpVerifyRequest>()
                server.lock.withLock {
                    if (store.otpCodes[request.email] != request.code) {
                        call.fail(HttpStatusCode.BadRequest, "auth.invalid_code", "کد وارد شده درست نیست")
                        return@withLock
                    }
                    store.otpCodes.remove(request.email)
                    val existing = store.users.values.firstOrNull { it.login == request.email }
                    call.signIn(existing ?: store.newUser(request.email), isNewUser = existing == null)
                }
            }
            post("/auth/google") {
                // Google can't be asked here: the id token itself names the account.
                val request = call.body<GoogleLoginRequest>()
                val login = "google:" + (request.idToken ?: request.accessToken ?: "")
                server.lock.withLock {
                    val existing = store.users.values.firstOrNull { it.login == login }
                    call.signIn(existing ?: store.newUser(login), isNewUser = existing == null)
                }
            }
            post("/auth/refresh") {
                val request = call.body<RefreshRequest>()
                server.lock.withLock {
                    val userId = store.refreshTokens.remove(request.refreshToken)
                    if (userId == null) {
                        call.fail(HttpStatusCode.Unauthorized, "auth.invalid_refresh", "نشست منقضی شد")
                    } else {
                        val (access, refresh) = store.issueTokens(userId)
                        call.ok(RefreshResponse(access, refresh))
                    }
                }
            }
            post("/auth/logout") {
                val request = call.body<LogoutRequest>()
                server.lock.withLock {
                    val userId = store.refreshTokens.remove(request.refreshToken)
                    store.accessTokens.values.removeAll { it == userId }
                }
                call.ok(Unit)
            }

            // ---- open to guests ----
            get("/catalog") { call.ok(CatalogResponse("1", server.games)) }
            get("/app/version") {
                call.ok(AppVersionResponse(server.latestVersionCode, "1.3.${server.latestVersionCode - 12}", server.minSupportedVersionCode, ""))
            }
            get("/avatars") { call.ok(AvatarListResponse((1..53).map { it.toString() })) }

            // ---- me and other players ----
            get("/me") { signedIn { call.ok(store.me(it)) } }
            patch("/me") {
                val request = call.body<UpdateProfileRequest>()
                signedIn { me ->
                    // Names follow the app's own shared rule.
                    if (request.displayName?.let(DisplayNameValidator::validate) is DisplayNameValidationResult.Invalid) {
                        return@signedIn call.fail(HttpStatusCode.BadRequest, "profile.invalid_name", "این اسم قابل قبول نیست")
                    }
                    request.displayName?.let { me.displayName = it.trim() }
                    request.avatarId?.let { me.avatarId = it }
                    call.ok(store.me(me))
                }
            }
            get("/users/{tag}") {
                signedIn {
                    val user = store.userByTag(call.parameters["tag"]!!)
                    if (user == null) call.fail(HttpStatusCode.NotFound, "users.not_found", "کاربری با این تگ پیدا نشد")
                    else call.ok(profile(user))
                }
            }
            get("/players/{userId}") { otherUser { _, user -> call.ok(profile(user)) } }
            get("/players/{userId}/stats") {
                otherUser { _, user ->
                    val stats = server.sockets.matches.filter { user.id in it.players }.groupBy { it.gameId }
                        .map { (gameId, ms) -> GameStatDto(gameId, ms.size, ms.count { user.id in it.winners }) }
                    call.ok(PlayerStatsResponse(stats))
                }
            }
            get("/players/{userId}/head-to-head") {
                otherUser { me, other ->
                    val shared = server.sockets.matches.filter { me.id in it.players && other.id in it.players }
                    fun outcome(m: Match) = when {
                        me.id in m.winners && other.id !in m.winners -> MatchOutcome.WIN
                        other.id in m.winners && me.id !in m.winners -> MatchOutcome.LOSS
                        else -> MatchOutcome.DRAW
                    }
                    val games = shared.groupBy { it.gameId }.map { (gameId, ms) ->
                        HeadToHeadGameDto(gameId, ms.count { outcome(it) == MatchOutcome.WIN },
                            ms.count { outcome(it) == MatchOutcome.LOSS }, ms.count { outcome(it) == MatchOutcome.DRAW })
                    }
                    call.ok(HeadToHeadResponse(
                        wins = games.sumOf { it.wins }, losses = games.sumOf { it.losses }, draws = games.sumOf { it.draws },
                        games = games,
                        recent = shared.takeLast(10).reversed().map { HeadToHeadMatchDto(it.gameId, outcome(it), it.endedAt) },
                    ))
                }
            }

            // ---- subscription and devices ----
            get("/subscription") { signedIn { call.ok(SubscriptionStatus(active = it.id in store.paidUsers)) } }
            post("/subscription/verify") {
                val request = call.body<VerifyPurchaseRequest>()
                signedIn { me ->
                    if (request.purchaseToken in store.validPurchaseTokens) store.paidUsers += me.id
                    call.ok(SubscriptionStatus(active = me.id in store.paidUsers))
                }
            }
            post("/devices") {
                val request = call.body<RegisterDeviceRequest>()
                signedIn { me ->
                    store.devices.getOrPut(me.id) { mutableSetOf() } += request.token
                    call.ok(Unit)
                }
            }
            post("/devices/unregister") {
                val request = call.body<UnregisterDeviceRequest>()
                signedIn { me ->
                    store.devices[me.id]?.remove(request.token)
                    call.ok(Unit)
                }
            }

            // ---- rooms ----
            get("/games/{gameId}/rooms") {
                signedIn {
                    call.ok(server.sockets.openRooms(call.parameters["gameId"]))
                }
            }
            get("/rooms/public") { signedIn { call.ok(server.sockets.openRooms(null)) } }
            get("/rooms/by-code/{code}") {
                signedIn {
                    val room = store.rooms.values.firstOrNull { it.code == call.parameters["code"]?.uppercase() }
                    if (room == null) call.fail(HttpStatusCode.NotFound, RoomErrorCodes.ROOM_NOT_FOUND, RoomErrorCodes.messageFa(RoomErrorCodes.ROOM_NOT_FOUND))
                    else call.ok(server.sockets.summary(room))
                }
            }
            post("/rooms") {
                val request = call.body<CreateRoomRequest>()
                signedIn { me ->
                    val game = catalog.firstOrNull { it.id == request.gameId && it.status == GameStatus.AVAILABLE }
                    val current = store.roomOf(me.id)
                    when {
                        game == null -> call.fail(HttpStatusCode.NotFound, RoomErrorCodes.UNKNOWN, "این بازی در دسترس نیست")
                        current != null -> call.fail(
                            HttpStatusCode.Conflict, RoomErrorCodes.ALREADY_IN_ROOM,
                            RoomErrorCodes.messageFa(RoomErrorCodes.ALREADY_IN_ROOM),
                            JsonObject(mapOf("roomId" to JsonPrimitive(current.id))),
                        )
                        else -> {
                            val room = Room(store.newId("r"), game.id, store.newRoomCode(), request.visibility, me.id,
                                game.minPlayers, game.maxPlayers, System.currentTimeMillis())
                            room.seats += Seat(me.id, 0)
                            store.rooms[room.id] = room
                            server.sockets.roomsListChanged(room.gameId)
                            call.ok<RoomStateDto>(server.sockets.state(room))
                        }
                    }
                }
            }

            // ---- direct messages ----
            get("/conversations") {
                signedIn { me ->
                    val mine = store.conversations.values.filter { (me.id == it.userA || me.id == it.userB) && it.messages.isNotEmpty() }
                    call.ok(ConversationListResponse(mine.sortedByDescending { it.messages.last().id }.map { store.conversationDto(it, me.id) }))
                }
            }
            post("/conversations") {
                val request = call.body<StartConversationRequest>()
                signedIn { me ->
                    val peer = request.peerUserId?.let { store.users[it] } ?: request.peerTag?.let { store.userByTag(it) }
                    when {
                        peer == null -> call.fail(HttpStatusCode.NotFound, "users.not_found", "کاربر پیدا نشد")
                        peer.id == me.id -> call.fail(HttpStatusCode.BadRequest, MessageErrorCodes.SELF_CONVERSATION, "نمی‌توانید به خودتان پیام بدهید")
                        else -> call.ok(store.conversationDto(store.conversationBetween(me.id, peer.id), me.id))
                    }
                }
            }
            get("/conversations/{id}/messages") {
                conversation { me, conv ->
                    val limit = (call.request.queryParameters["limit"]?.toIntOrNull() ?: DirectMessageLimits.DEFAULT_PAGE_SIZE)
                        .coerceIn(1, DirectMessageLimits.MAX_PAGE_SIZE)
                    val before = call.request.queryParameters["before"]?.toLongOrNull() ?: Long.MAX_VALUE
                    val older = conv.messages.filter { it.id < before }
                    val page = older.takeLast(limit)
                    val peer = conv.peerOf(me.id)
                    call.ok(MessagePageResponse(
                        messages = page.map { conv.dto(it) },
                        nextCursor = if (older.size > page.size) page.first().id.toString() else null,
                        peerReadAt = conv.readAt[peer],
                        blockedByMe = (me.id to peer) in store.blocks,
                    ))
                }
            }
            get("/conversations/{id}/presence") {
                conversation { me, conv ->
                    val peer = conv.peerOf(me.id)
                    call.ok(PresenceDto(server.sockets.isOnline(peer), store.lastSeen[peer]))
                }
            }
            post("/conversations/{id}/messages") {
                val request = call.body<SendDirectMessageRequest>()
                conversation { me, conv ->
                    val text = request.text.trim()
                    val replyTo = request.replyToId?.toLongOrNull()
                    val repeat = conv.messages.firstOrNull { it.senderId == me.id && it.clientId == request.clientId }
                    when {
                        repeat != null -> call.ok(conv.dto(repeat))
                        store.isBlocked(me.id, conv.peerOf(me.id)) ->
                            call.fail(HttpStatusCode.Forbidden, MessageErrorCodes.BLOCKED, "امکان ارسال پیام به این کاربر نیست")
                        text.isEmpty() || text.length > DirectMessageLimits.MAX_TEXT_LENGTH ->
                            call.fail(HttpStatusCode.BadRequest, MessageErrorCodes.INVALID_TEXT, "متن پیام معتبر نیست")
                        request.clientId.isEmpty() || request.clientId.length > DirectMessageLimits.MAX_CLIENT_ID_LENGTH ->
                            call.fail(HttpStatusCode.BadRequest, MessageErrorCodes.INVALID_CLIENT_ID, "شناسه‌ی پیام معتبر نیست")
                        request.replyToId != null && conv.messages.none { it.id == replyTo } ->
                            call.fail(HttpStatusCode.BadRequest, MessageErrorCodes.INVALID_REPLY, "پیام پاسخ‌داده‌شده پیدا نشد")
                        else -> {
                            val message = StoredMessage(store.nextMessageId(), me.id, text, request.clientId, System.currentTimeMillis(), replyTo)
                            conv.messages += message
                            val dto = conv.dto(message)
                            server.sockets.pushChat(setOf(conv.userA, conv.userB), "dm.message", json.encodeToJsonElement(DirectMessageDto.serializer(), dto))
                            call.ok(dto)
                        }
                    }
                }
            }
            post("/conversations/{id}/read") {
                conversation { me, conv ->
                    val now = System.currentTimeMillis()
                    conv.readAt[me.id] = now
                    server.sockets.pushChat(setOf(conv.peerOf(me.id)), "dm.read",
                        json.encodeToJsonElement(DirectReadPayload.serializer(), DirectReadPayload(conv.id, me.id, now)))
                    call.ok(Unit)
                }
            }

            // ---- friends ----
            get("/friends") {
                signedIn { me ->
                    val q = call.request.queryParameters["q"]?.trim().orEmpty()
                    val list = store.friends.filterKeys { it.first == me.id }.map { (pair, since) -> friendDto(store.users.getValue(pair.second), since) }
                        .filter { q.isEmpty() || it.displayName.contains(q, ignoreCase = true) || it.tag.contains(q, ignoreCase = true) }
                    call.ok(FriendsResponse(list))
                }
            }
            get("/friends/requests") {
                signedIn { me ->
                    val incoming = store.friendRequests.filterKeys { it.second == me.id }.map { (p, at) -> friendDto(store.users.getValue(p.first), at) }
                    val outgoing = store.friendRequests.filterKeys { it.first == me.id }.map { (p, at) -> friendDto(store.users.getValue(p.second), at) }
                    call.ok(FriendRequestsResponse(incoming, outgoing))
                }
            }
            get("/users/{userId}/friendship") {
                otherUser { me, other -> call.ok(FriendshipStatusResponse(store.friendshipStatus(me.id, other.id))) }
            }
            post("/users/{userId}/friend-request") {
                otherUser { me, other ->
                    val now = System.currentTimeMillis()
                    when {
                        me.id == other.id -> call.fail(HttpStatusCode.BadRequest, FriendsErrorCodes.CANNOT_FRIEND_SELF, "نمی‌توانید خودتان را دوست کنید")
                        store.isBlocked(me.id, other.id) -> call.fail(HttpStatusCode.Forbidden, FriendsErrorCodes.BLOCKED, "امکان دوستی با این کاربر نیست")
                        store.friendshipStatus(me.id, other.id) == FriendshipStatus.REQUEST_RECEIVED -> {
                            server.sockets.befriend(other, me, now)
                            call.ok(FriendshipStatusResponse(FriendshipStatus.FRIENDS))
                        }
                        store.friendshipStatus(me.id, other.id) == FriendshipStatus.NONE -> {
                            store.friendRequests[me.id to other.id] = now
                            server.sockets.pushChat(setOf(other.id), "friend.request",
                                json.encodeToJsonElement(FriendEventPayload.serializer(), FriendEventPayload(friendDto(me, now))))
                            call.ok(FriendshipStatusResponse(FriendshipStatus.REQUEST_SENT))
                        }
                        else -> call.ok(FriendshipStatusResponse(store.friendshipStatus(me.id, other.id)))
                    }
                }
            }
            post("/friends/{userId}/accept") {
                otherUser { me, other ->
                    if ((other.id to me.id) !in store.friendRequests) {
                        call.fail(HttpStatusCode.NotFound, FriendsErrorCodes.NOT_FOUND, "درخواست دوستی پیدا نشد")
                    } else {
                        server.sockets.befriend(other, me, System.currentTimeMillis())
                        call.ok(Unit)
                    }
                }
            }
            delete("/friends/{userId}") {
                otherUser { me, other ->
                    store.unfriend(me.id, other.id)
                    call.ok(Unit)
                }
            }

            // ---- safety ----
            get("/blocks") {
                signedIn { me ->
                    call.ok(BlockedUsersResponse(store.blocks.filterKeys { it.first == me.id }.map { (p, at) ->
                        val u = store.users.getValue(p.second)
                        BlockedUserDto(u.id, u.displayName, u.avatarId, u.tag, at)
                    }))
                }
            }
            post("/users/{userId}/block") {
                otherUser { me, other ->
                    if (me.id == other.id) {
                        call.fail(HttpStatusCode.BadRequest, SafetyErrorCodes.CANNOT_BLOCK_SELF, "نمی‌توانید خودتان را مسدود کنید")
                    } else {
                        store.blocks[me.id to other.id] = System.currentTimeMillis()
                        store.unfriend(me.id, other.id)
                        call.ok(Unit)
                    }
                }
            }
            post("/users/{userId}/unblock") {
                otherUser { me, other ->
                    store.blocks.remove(me.id to other.id)
                    call.ok(Unit)
                }
            }
            post("/reports") {
                val request = call.body<ReportRequest>()
                signedIn { me ->
                    if (store.users[request.reportedUserId] == null || (request.details?.length ?: 0) > 500) {
                        call.fail(HttpStatusCode.BadRequest, SafetyErrorCodes.INVALID_REPORT, "گزارش معتبر نیست")
                    } else {
                        store.reports += me.id to request.reportedUserId
                        call.ok(Unit)
                    }
                }
            }
        }
    }
}

internal fun Store.unfriend(a: String, b: String) {
    friends.remove(a to b)
    friends.remove(b to a)
    friendRequests.remove(a to b)
    friendRequests.remove(b to a)
}
