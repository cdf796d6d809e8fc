/*
 * Drives the app under Robolectric through AppDriver and starts every AVAILABLE catalog game
 * against one server shared by the class. The offline test looks up each game's first action and
 * progress check in `offline`, runs the action on the app and polls the check. The online test has
 * the app create a room, then joins it as a second user through the app's own repository and
 * realtime clients on `scope`. It then checks B's first snapshot against a fresh setup from the
 * open screen's controller rule set. Screen models are read by reflection on ScreenModelStore, so
 * `model` and `controllerRuleSet` see only the controllers of screens open at that moment.
 */
package ir.braranix.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.ScreenModelStore
import ir.braranix.app.core.network.createApiClient
import ir.braranix.app.core.realtime.GameServerMessage
import ir.braranix.app.features.game.presentation.screen.basketball.BasketballController
import ir.braranix.app.features.game.presentation.screen.bowling.BowlingController
import ir.braranix.app.features.game.presentation.screen.cuppong.CupPongController
import ir.braranix.app.features.game.presentation.screen.dotsandboxes.DotsAndBoxesGameController
import ir.braranix.app.features.game.presentation.screen.explodingkittens.ExplodingKittensGameController
import ir.braranix.app.features.game.presentation.screen.marpele.MarPeleGameController
import ir.braranix.app.features.game.presentation.screen.mench.MenchGameController
import ir.braranix.app.features.game.presentation.screen.othello.OthelloGameController
import ir.braranix.app.features.game.presentation.screen.razjangal.RazJangalGameController
import ir.braranix.app.features.game.presentation.screen.soccer.SoccerController
import ir.braranix.app.features.rooms.domain.model.RoomCommandResult
import ir.braranix.app.features.rooms.infrastructure.repository.RoomRepositoryImpl
import ir.braranix.app.shared.catalog.GameStatus
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.RuleSet
import ir.braranix.app.shared.engine.state.Awaiting
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.rooms.ChatMessageDto
import ir.braranix.app.shared.rooms.RoomStatus
import ir.braranix.app.shared.rooms.RoomVisibility
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.Room
import standin.Seat
import standin.StandInServer
import standin.User

/**
 * Every game of the catalog from the start: offline against the bots from its Home tile; online in a room that A
 * (the app) creates and B (the app's own clients, on a background dispatcher) joins, with the in-game chat; and the
 * placeholder screen of a game that has none.
 */
@RunWith(RobolectricTestRunner::class)
class GamesFromStartTest {
    /**
     * SupervisorJob keeps one failed collector or join from cancelling the others. Dispatchers.IO
     * keeps B's network work off the main looper, which the test thread drives through AppDriver.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @After
    fun reset() {
        // Stops the frame and chat collectors launched by startOnline, which would otherwise go on
        // collecting into this test's lists.
        scope.cancel()
        // Clears stored preferences so that a session stored in one test is not the starting state
        // of the next.
        clearStoredPrefs()
    }

    @Test
    fun everyGameTileStartsItsOfflineGameAndTheBotsPlay() {
        AppDriver(server).use { app ->
            for (game in server.games.filter { it.status == GameStatus.AVAILABLE }) {
                app.tap(game.nameFa)
                app.tap("بازی آفلاین")
                app.skipIntro()
                // The pair is the game's first action, an AppDriver extension, and the check that
                // the game went on.
                val (act, proceeded) = offline.getValue(game.id)
                // `act` is called on `app`, so the action's taps and drags go to this app
                // instance.
                app.act()
                // until polls the check with the explicit bound 30 rather than the default used
                // elsewhere.
                app.until(30) { proceeded() }
                // Going back asks to leave; confirming it returns to the screen that shows the
                // public rooms entry, where the next iteration taps its tile.
                app.back()
                app.tap("خروج")
                app.waitFor("اتاق‌های عمومی")
            }
        }
    }

    @Test
    fun everyOnlineGameStartsForBothPlayersOnItsOwnRuleSetAndOthellosChatCarriesAPreset() {
        // A is stored as the session the app starts with, so the app opens already signed in.
        val a = server.storedSession("+989125550001", "آرمان")
        // Synchronized because B's chat collector appends from an IO thread while the test thread
        // reads the list.
        val chat = Collections.synchronizedList(mutableListOf<ChatMessageDto>())
        AppDriver(server).use { app ->
            for ((i, game) in server.games.filter { it.status == GameStatus.AVAILABLE }.withIndex()) {
                // B's phone is offset by the game's index, so every iteration creates a new user.
                // The result is the room id and B's first frame.
                val (roomId, first) = app.startOnline(game.nameFa, a, "+98912555${1100 + i}", chat)
                // A's game screen holds its controller, whose own rule set must have made B's first snapshot.
                val ruleSet = app.controllerRuleSet()
                app.skipIntro()
                // Setup reruns with the snapshot's player ids, the argument 1, empty options and
                // seed 1. shape drops whatever the random draws decide, so this seed need not
                // match the one that made the server's state.
                val fresh = ruleSet.setup(first.state.players.map { it.id }, 1, JsonObject(emptyMap()), SeededRng(1))
                // The game id is the assertion message, so a failure names the game whose rule set
                // diverged.
                assertEquals(game.id, fresh.shape(), first.state.shape())
                if (game.id == "othello") {
                    // In-game chat: A, unpaid, finds free text locked and sends a preset, which reaches B.
                    app.tap("چت")
                    app.waitFor("🔒 چت آزاد با اشتراک")
                    app.tap("سلام!")
                    app.until { chat.isNotEmpty() }
                    // chat is shared by all iterations, and only othello sends. single therefore
                    // fails if anything besides this one preset arrived.
                    assertEquals(a.id to "سلام!", chat.single().let { it.senderId to it.text })
                }
                app.back()
                // A game still in its setup (soccer's team choice) is left without asking.
                if (app.has("از بازی خارج می‌شوی؟")) app.tap("خروج")
                // Leaving counts as done once the server's room no longer has a seat for A.
                app.until { server.store.rooms.getValue(roomId).seats.none { it.userId == a.id } }
                // Some games leave to the game's open rooms, others to Home.
                if (!app.has("اتاق‌های عمومی")) app.back()
                app.waitFor("اتاق‌های عمومی")
            }
        }
    }

    @Test
    fun aRunningRoomOfAGameWithoutAScreenResumesOnThePlaceholder() {
        val a = server.storedSession("+989125550003", "آرمان")
        val b = server.store.newUser("+989125550004").also { it.displayName = "بهار" }
        // The room is written straight into the server store, already STARTED with both seats
        // taken, for a game id that has no game screen. The app, signed in as A, finds it on
        // launch.
        val room = Room(server.store.newId("r"), "takhte", server.store.newRoomCode(), RoomVisibility.PRIVATE, a.id, 2, 2, 0L)
        room.seats += listOf(Seat(a.id, 0), Seat(b.id, 1))
        room.status = RoomStatus.STARTED
        server.store.rooms[room.id] = room
        AppDriver(server).use { app ->
            app.waitFor("بازی شروع شد")
            assertTrue(app.has("بهار"))
        }
    }

    /** The player's first action in each offline game, and what shows the game went on (mostly: a bot played). */
    private val offline = mapOf(
        "othello" to play({ tapBoard(3.5f, 2.5f, 8) }) { model<OthelloGameController>().uiState.value.gameState.botPlayed() },
        "dots_and_boxes" to play({ tapBoard(1f, 0.5f, 7) }) { model<DotsAndBoxesGameController>().uiState.value.gameState.botPlayed() },
        "mench" to play({ rollWhileMine { model<MenchGameController>().uiState.value.gameState } }) { model<MenchGameController>().uiState.value.gameState.botPlayed() },
        "mench_6" to play({ rollWhileMine { model<MenchGameController>().uiState.value.gameState } }) { model<MenchGameController>().uiState.value.gameState.botPlayed() },
        "mar_o_pele" to play({ rollWhileMine { model<MarPeleGameController>().uiState.value.gameState } }) { model<MarPeleGameController>().uiState.value.gameState.botPlayed() },
        "raz_jangal" to play({ rollAndMove() }) { model<RazJangalGameController>().uiState.value.gameState!!.botPlayed() },
        "exploding_kittens" to play({ tap(texts().single { it.endsWith("· بکش") }, sibling = true) }) {
            // The board, dice and card games check botPlayed on their controller's state. The
            // sport games check their own counters instead: a first bowling roll, one basketball
            // shot, a cup-pong throw counted for index 1, and soccer's turn becoming 1.
            model<ExplodingKittensGameController>().uiState.value.gameState.botPlayed()
        },
        "bowling" to play({ drag(160f, 400f, 160f, 300f) }) { model<BowlingController>().uiState.value.rolls[0].isNotEmpty() },
        "basketball" to play({ drag(160f, 465f, 160f, 250f) }) { model<BasketballController>().uiState.value.shotsTaken == 1 },
        "cup_pong" to play({ drag(160f, 378f, 160f, 200f) }) { model<CupPongController>().uiState.value.throws[1] >= 1 },
        "soccer" to play({ drag(160f, 305f, 160f, 380f) }) { model<SoccerController>().uiState.value.turn == 1 },
    )

    /**
     * Pairs an action with its check so each map entry reads play(action) { check }; the call site
     * destructures the pair.
     */
    private fun play(act: AppDriver.() -> Unit, proceeded: () -> Boolean) = act to proceeded

    /** The second seat has had its turn (or the player, having rolled a six, chooses a piece). */
    private fun GameState.botPlayed() = turn.number >= 3 || awaiting is Awaiting.Choice

    /** Rolls the dice as long as the roll is the player's (seat 0): a six rolls again. */
    private fun AppDriver.rollWhileMine(state: () -> GameState) {
        // tries++ < 4 compares before it increments, so at most four rolls happen: the loop runs
        // with tries at 0 to 3 and stops at 4.
        var tries = 0
        // State is read on every pass, so the loop ends as soon as the awaited roll belongs to
        // another player or the game waits on a choice.
        while (state().awaiting == Awaiting.Roll(state().players[0].id) && tries++ < 4) {
            tap("پرتاب تاس")
            // Advances the app before the next check of whose roll it is.
            run(2500)
        }
    }

    /** Raz jangal: roll both dice, then tap nodes that a die reaches (their step counts) while any shows. */
    private fun AppDriver.rollAndMove() {
        tap("Roll two dice")
        repeat(4) {
            run(1500)
            // Each of four passes taps the first single-character step count from 1 to 6 that is
            // shown. When none is shown, the pass only advances the clock.
            texts().firstOrNull { it.length == 1 && it[0] in '1'..'6' }?.let { tap(it) }
        }
    }

    /** Pages through a tutorial (or a setup overlay) and closes it; nothing when none shows. */
    private fun AppDriver.skipIntro() {
        run(1500)
        // Up to eight taps on the next button, each made only while that label shows, which covers
        // short tutorials and screens that have none.
        repeat(8) { if ("بعدی" in texts()) tap("بعدی") }
        // The closing button carries one of three labels depending on the screen. The first one
        // present is tapped, and having none is fine.
        listOf("شروع", "بزن بریم! 🚀", "شروع بازی").firstOrNull { it in texts() }?.let { tap(it) }
    }

    /**
     * A creates a public room of the game [name] in the app; B (a new user on [phone]) joins it by code and
     * listens to its game frames and its [chat]; A starts it. Returns the room and B's first game frame, a snapshot.
     */
    private fun AppDriver.startOnline(
        name: String,
        a: User,
        phone: String,
        chat: MutableList<ChatMessageDto>,
    ): Pair<String, GameServerMessage.Snapshot> {
        tap(name)
        tap("بازی آنلاین با دوستان")
        tap("+ ساخت اتاق")
        tap("ساخت اتاق عمومی")
        // The room appears only after the app's create call reaches the server. single below then
        // needs exactly one WAITING room owned by A, so earlier games' rooms must no longer be
        // WAITING.
        until { server.store.rooms.values.any { it.ownerId == a.id && it.status == RoomStatus.WAITING } }
        val room = server.store.rooms.values.single { it.ownerId == a.id && it.status == RoomStatus.WAITING }
        // Waiting for the room code makes sure the app's room screen is showing before B joins.
        waitFor(room.code)

        val b = server.store.newUser(phone).also { it.displayName = "بهار" }
        // B's tokens feed the app's own API and realtime clients, so B uses the same client code
        // as the app.
        val tokens = server.tokensOf(b)
        val http = createApiClient(tokens)
        val realtime = realtimeOf(http, tokens)
        val frames = Collections.synchronizedList(mutableListOf<GameServerMessage>())
        // Both collectors start before the join and the game start, so B's first snapshot is not
        // missed.
        scope.launch { realtime.gameMessages(room.id).collect { frames += it } }
        scope.launch { realtime.chatMessages(room.id).collect { chat += it } }
        // The join runs on `scope` while until keeps advancing the app on the test thread.
        val joined = scope.async { RoomRepositoryImpl(http, realtime).joinByCode(room.code) }
        until { joined.isCompleted }
        // `joined` has already completed here, so runBlocking only unwraps the result or rethrows
        // its failure.
        val result = runBlocking { joined.await() }
        // The message carries the game name and the result, so a failed join says which game and
        // why.
        assertTrue("$name: $result", result is RoomCommandResult.Success)
        waitFor("بهار")

        tap("▶ شروع بازی")
        until { frames.isNotEmpty() }
        // The first frame must be a Snapshot, otherwise the cast throws ClassCastException.
        return room.id to frames.first() as GameServerMessage.Snapshot
    }

    /** What a rule set's setup fixes whatever its random draws: seats, pieces on their nodes, counters, decks. */
    private fun GameState.shape() = listOf(
        players.map { it.id to it.seat }, pieces.map { it.id to it.nodeId }.sortedBy { it.first }, counters, decks.keys,
    ).toString()

    /** The rule set of the game screen's controller, the one screen model that holds one. */
    private fun AppDriver.controllerRuleSet(): RuleSet {
        var found: RuleSet? = null
        // Retried because the game screen's model may not be in the store yet.
        until {
            // Walks each model's class chain and reads the first declared field named ruleSet,
            // made accessible so that a private field can be read. Models without that field yield
            // null and are skipped.
            found = screenModels().firstNotNullOfOrNull { m ->
                generateSequence<Class<*>>(m.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
                    .firstOrNull { it.name == "ruleSet" }?.apply { isAccessible = true }?.get(m) as RuleSet?
            }
            found != null
        }
        return found!!
    }

    /**
     * getScreenModels is called by reflection on the ScreenModelStore object, and values that are
     * not ScreenModel are dropped.
     */
    private fun screenModels(): List<ScreenModel> =
        (ScreenModelStore::class.java.getMethod("getScreenModels").invoke(ScreenModelStore) as Map<*, *>).values
            .filterIsInstance<ScreenModel>()

    /**
     * single fails when no model of type T is open, or more than one, so the offline checks only
     * work while that one game screen is showing.
     */
    private inline fun <reified T> model(): T = screenModels().filterIsInstance<T>().single()

    /**
     * Clicks the last node showing exactly [text], or its nearest clickable ancestor (with [sibling], the clickable
     * beside it); a node that nothing above makes clickable is touched (a board that reads its own touches).
     */
    private fun AppDriver.tap(text: String, sibling: Boolean = false) {
        // Waiting first guarantees that some node shows the text, so `last` below finds a match.
        waitFor(text)
        // Takes the last match in node order. Text entries must equal the text exactly, while
        // ContentDescription only needs to contain it as an entry.
        val shown = nodes().last { n ->
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } ||
                text in n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        }
        // With `sibling`, the first clickable child of the match's parent is used instead; the
        // parent must exist.
        var node: SemanticsNode? = if (sibling) shown.parent!!.children.first { it.config.getOrNull(SemanticsActions.OnClick) != null } else shown
        // Climbs to the nearest ancestor that has an OnClick action.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        // With no clickable ancestor, drag is called at the node's center only, which touches it
        // there.
        if (node == null) return shown.boundsInRoot.center.let { drag(it.x, it.y) }
        // Invokes the click action through semantics, and run(300) then lets the app react.
        node.config[SemanticsActions.OnClick].action!!()
        run(300)
    }

    /**
     * Because the server is shared, tests see each other's store. That is why startOnline picks
     * rooms by owner and WAITING status, and why each user gets a distinct phone.
     */
    companion object {
        // One server for the class: the app reads its address once per process.
        private val server = StandInServer().start()
    }
}
