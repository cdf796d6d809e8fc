/*
 * Support code for the game screens' tests under Robolectric. FakeRoom keeps one room's game state
 * in memory. Each client it hands out is a RealtimeClient whose commands run through the room's
 * rule set, and every successful step is broadcast to all clients as a snapshot plus events under
 * a new sequence number; chat is broadcast the same way. FixedRng makes random draws predictable,
 * and idle and playUntil run the main looper. screenModel and disposeScreenModels create Voyager
 * screen models with their own scopes and then clean them up, and ComposeHost shows a composable
 * and drives it through its semantics nodes.
 */
package ir.braranix.app.features.game.presentation

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import cafe.adriel.voyager.core.annotation.InternalVoyagerApi
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.ScreenModelStore
import ir.braranix.app.core.realtime.ConnectionState
import ir.braranix.app.core.realtime.GameServerMessage
import ir.braranix.app.core.realtime.RealtimeClient
import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.RuleSet
import ir.braranix.app.shared.engine.ruleset.StepResult
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.game.SequencedEventPayload
import ir.braranix.app.shared.rooms.ChatMessageDto
import ir.braranix.app.shared.rooms.RoomStateDto
import ir.braranix.app.shared.rooms.RoomSummaryDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.junit.Assert.assertTrue

/**
 * One room of the server, in memory, for the game screens' tests: it runs [ruleSet] on every
 * command as the server does and sends each client a snapshot and the sequenced events.
 */
class FakeRoom(private val ruleSet: RuleSet? = null, var state: GameState? = null, private val rng: Rng = FixedRng(1)) {
    /**
     * Sequence number of the last published step; the snapshot and the events of one step share
     * it, and joinRoom resends the current state under it.
     */
    private var seq = 0L
    private var chatSeq = 0
    /**
     * Every client handed out so far; each broadcast reaches all of them, including the client
     * that sent the command.
     */
    private val clients = mutableListOf<Client>()

    fun client(userId: String, name: String = userId) = Client(userId, name).also { clients += it }

    /**
     * Needs both ruleSet and state to be set, as game commands do.
     */
    fun removePlayer(playerId: String) = publish(ruleSet!!.removePlayer(state!!, playerId))

    private fun publish(result: StepResult) {
        // A step that is not StepResult.Success changes nothing, sends nothing and leaves seq
        // unchanged.
        val ok = result as? StepResult.Success ?: return
        state = ok.newState
        // For example, the first successful command publishes Snapshot(newState, 1), then its
        // events, each wrapped with seq 1.
        seq++
        clients.forEach {
            it.game.tryEmit(GameServerMessage.Snapshot(ok.newState, seq))
            it.game.tryEmit(GameServerMessage.Events(ok.events.map { e -> SequencedEventPayload(seq, e) }))
        }
    }

    inner class Client(private val userId: String, private val name: String) : RealtimeClient {
        /**
         * Keeps the last 64 messages, so a screen that starts collecting after a command still
         * receives it.
         */
        val game = MutableSharedFlow<GameServerMessage>(replay = 64)
        private val chat = MutableSharedFlow<ChatMessageDto>(replay = 64)
        override val connectionState: StateFlow<ConnectionState> = MutableStateFlow(ConnectionState.CONNECTED)

        override fun gameMessages(roomId: String): Flow<GameServerMessage> = game
        override fun chatMessages(roomId: String): Flow<ChatMessageDto> = chat

        override suspend fun joinRoom(roomId: String?, code: String?): Result<RoomStateDto> {
            // Sends the current state to this client only, if a game exists; the call still
            // reports failure, because no RoomStateDto is built.
            state?.let { game.tryEmit(GameServerMessage.Snapshot(it, seq)) }
            return Result.failure(UnsupportedOperationException("no room state in the fake"))
        }

        override suspend fun sendGameCommand(roomId: String, command: Command) =
            publish(ruleSet!!.apply(state!!, userId, command, rng))

        override suspend fun sendChat(roomId: String, text: String, presetId: String?) {
            // Chat ids count up across the room as m1, m2 and so on; the timestamp is always 0,
            // and the sender also receives its own message.
            val m = ChatMessageDto("m${++chatSeq}", userId, name, text, 0L)
            clients.forEach { it.chat.tryEmit(m) }
        }

        override suspend fun leaveRoom(roomId: String): Result<Unit> {
            // Leaving runs the rule set's removal for this user and publishes it like any other
            // step.
            removePlayer(userId)
            return Result.success(Unit)
        }

        override fun connect() = Unit
        override fun disconnect() = Unit
        override fun subscribeToRoomsList(gameId: String): Flow<List<RoomSummaryDto>> = error("unused")
        override fun roomState(roomId: String): Flow<RoomStateDto> = error("unused")
        override fun roomStarted(roomId: String): Flow<Unit> = error("unused")
        override suspend fun startRoom(roomId: String): Result<Unit> = error("unused")
    }
}

/** Dice that always show [value]. */
class FixedRng(private val value: Int) : Rng {
    /**
     * Clamps value - 1 into 0 until bound: FixedRng(4).nextInt(6) is 3, and FixedRng(9).nextInt(6)
     * is clamped to 5. bound must be at least 1, or coerceIn throws.
     */
    override fun nextInt(bound: Int) = (value - 1).coerceIn(0, bound - 1)
    /**
     * Returns value itself, clamped into from until - 1: FixedRng(4).nextInt(1, 7) is 4.
     */
    override fun nextInt(from: Int, until: Int) = value.coerceIn(from, until - 1)
    override fun nextDouble() = 0.0
    override fun nextLong() = value.toLong()
    /**
     * Shuffling keeps the order and pick takes the first item, so pick throws on an empty list.
     */
    override fun <T> shuffled(items: List<T>) = items
    override fun <T> pick(items: List<T>) = items.first()
}

/** Runs the main looper, with the clock moved on by [ms]. */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** An animation that runs on the wall clock (a flight, a roll, a shot): keeps the looper going until [done], up to [limitMs]. */
fun playUntil(limitMs: Long = 30_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + limitMs
    // Advances the looper clock 16 ms per pass and sleeps 2 ms of real time, because the animation
    // reads the wall clock; the assert fails if done is still false at the limit.
    while (!done() && System.currentTimeMillis() < end) { idle(16); Thread.sleep(2) }
    assertTrue("timed out", done())
}

/**
 * Counter behind nextModelKey, so every screen model is stored under a fresh key.
 */
private var modelSeq = 0

/** Builds a screen model in Voyager's store, as rememberScreenModel does, so it gets its own scope. */
@OptIn(InternalVoyagerApi::class)
inline fun <reified T : ScreenModel> screenModel(noinline make: () -> T): T =
    ScreenModelStore.getOrPut(nextModelKey(), null, make)

fun nextModelKey() = "test-model-${++modelSeq}"

/** Disposes every screen model a test built (their scopes are cancelled), then runs the looper. */
@OptIn(InternalVoyagerApi::class)
fun disposeScreenModels() {
    // Every key from nextModelKey starts with this prefix, so all test-built models are disposed;
    // running the looper lets the cancelled scopes wind down.
    ScreenModelStore.onDisposeNavigator("test-model-")
    idle()
}

/** A bare activity showing [content], read and driven through Compose's semantics tree (dialogs included). */
class ComposeHost(content: @Composable () -> Unit) : AutoCloseable {
    /**
     * setup() takes the activity through create, start and resume before any content is set.
     */
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()

    init {
        controller.get().setContent(content = content)
        settle()
    }

    /** Runs the looper through a few frames, laying the screen out after each, so changes show. */
    fun settle() = repeat(5) {
        idle(20)
        // Each window's Compose roots are measured and laid out after the looper runs, so the
        // semantics read next reflect the latest state.
        windows().flatMap(::roots).forEach { it.measureAndLayoutForTest() }
    }

    /**
     * Returns the activity's window plus the most recent dialog while it is showing, so dialog
     * content can be found and clicked.
     */
    private fun windows(): List<View> =
        listOf(controller.get().window.decorView) +
            listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)

    /**
     * Collects every ViewRootForTest in the view tree, depth first.
     */
    private fun roots(view: View): List<ViewRootForTest> =
        (if (view is ViewRootForTest) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Uses unmerged nodes, so each Text keeps its own node and click can walk up from it to a
     * clickable parent.
     */
    private fun nodes(): List<SemanticsNode> =
        windows().flatMap(::roots).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

    private fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun texts(): List<String> = nodes().flatMap { it.texts() }


    fun has(text: String) = texts().any { it == text }

    /** Clicks the node showing exactly [text], or its nearest clickable ancestor. */
    fun click(text: String) {
        // Takes the first node whose texts include the text exactly, and fails with all visible
        // texts when none does.
        var node: SemanticsNode? = checkNotNull(nodes().firstOrNull { text in it.texts() }) { "'$text' not in ${texts()}" }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        // Fails if neither the node nor any ancestor has an OnClick action.
        checkNotNull(node) { "'$text' is not clickable" }.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Number of text fields on screen. */
    fun fields() = nodes().count { it.config.getOrNull(SemanticsActions.SetText) != null }

    fun type(text: String) {
        // Always types into the first editable field on screen.
        nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }

    override fun close() {
        // Takes the activity down in lifecycle order, then runs the looper so pending work
        // finishes.
        controller.pause().stop().destroy()
        idle()
    }
}
