/*
 * Checks the Exploding Kittens screen models offline with bots and online between two players
 * sharing a FakeRoom. table rigs the setup state so each test knows the exact draw pile and hands.
 * The tests cover drawing, a defused kitten being hidden again, elimination, attack and nope, and
 * see-the-future privacy. After every command, idle lets the room deliver the events to both
 * clients before the test reads either state.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import ir.braranix.app.features.game.presentation.FakeRoom
import ir.braranix.app.features.game.presentation.disposeScreenModels
import ir.braranix.app.features.game.presentation.idle
import ir.braranix.app.features.game.presentation.screenModel
import ir.braranix.app.shared.engine.event.Visibility
import ir.braranix.app.shared.engine.event.projectFor
import ir.braranix.app.shared.engine.games.explodingkittens.EkLogic
import ir.braranix.app.shared.engine.games.explodingkittens.ExplodingKittensRuleSet
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.state.DeckState
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.engine.state.InventoryItem
import ir.braranix.app.shared.rooms.RoomPlayerDto
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExplodingKittensGameViewModelTest {
    @After
    fun tearDown() = disposeScreenModels()

    /**
     * Seat 0 is a, the owner, and seat 1 is b. Both are connected, so neither starts out as a
     * leaver.
     */
    private val seats = listOf(
        RoomPlayerDto(0, "a", "Ali", "1", isOwner = true, isConnected = true),
        RoomPlayerDto(1, "b", "Bita", "2", isOwner = false, isConnected = true),
    )

    /** A two-player table whose draw pile is [deck] (top first) and whose hands are as given. */
    private fun table(deck: List<String>, handA: List<String>, handB: List<String> = listOf("skip")): FakeRoom {
        // The seeded setup supplies everything else. Every deck is then replaced by the given
        // list, keeping its id, so the setup's shuffle never reaches the draw pile.
        var s: GameState = ExplodingKittensRuleSet().setup(listOf("a", "b"), 1, JsonObject(emptyMap()), SeededRng(7))
        s = s.copy(decks = s.decks.mapValues { (_, d) -> DeckState(d.id, deck) })
        // Card ids are the owner plus the index, for example a0, and each card is visible only to
        // its owner.
        fun hand(owner: String, cards: List<String>) =
            cards.mapIndexed { i, c -> InventoryItem("$owner$i", c, Visibility.Private(setOf(owner))) }
        // Replacing the whole inventory drops whatever setup dealt, so each hand holds only the
        // listed cards.
        s = s.copy(inventory = mapOf("a" to hand("a", handA), "b" to hand("b", handB)))
        return FakeRoom(ExplodingKittensRuleSet(), s)
    }

    /**
     * Returns a to b. Each model has its own client on the same room, so one's command shows up as
     * the other's event.
     */
    private fun players(room: FakeRoom) =
        screenModel { OnlineExplodingKittensGameViewModel("r1", "a", seats, room.client("a")) } to
            screenModel { OnlineExplodingKittensGameViewModel("r1", "b", seats, room.client("b")) }

    @Test
    fun offlineDrawEndsTheHumanTurnAndTheBotsPlayUntilItComesBack() {
        val vm = screenModel { OfflineExplodingKittensGameViewModel() }
        // The deck size is taken before drawing, so the assertion can prove that at least one card
        // left the pile.
        val deck = EkLogic.deckSize(vm.uiState.value.gameState)
        assertTrue(vm.isMyTurn)

        // Within one turn timer the bots play until the human owes a move again (a turn, a nope
        // window, a favor or hiding a kitten), unless the game has ended.
        vm.draw(); idle(14_000)

        val ui = vm.uiState.value
        // A logId above zero shows that at least one move was logged.
        assertTrue(ui.logId > 0)
        assertTrue(EkLogic.deckSize(ui.gameState) < deck)
        // Any one of the three is enough: the game is over, the human has exploded, or the human
        // owes a legal command.
        assertTrue(
            ui.finished || !EkLogic.isAlive(ui.gameState, vm.selfId) ||
                vm.ruleSet.legalCommands(ui.gameState, vm.selfId).isNotEmpty(),
        )
    }

    @Test
    fun onlineDrawIsSeenByTheOtherPlayerAndPassesTheTurn() {
        // The top of the pile is skip. a holds a defuse, and b gets the default single skip.
        val (a, b) = players(table(listOf("skip", "future", "attack"), listOf("defuse")))
        idle()
        assertTrue(a.isMyTurn)
        assertFalse(b.isMyTurn)

        a.draw(); idle()

        // a's drawn skip is added after the defuse, and b sees the pile shrink from 3 to 2.
        assertEquals(listOf("defuse", "skip"), EkLogic.hand(a.uiState.value.gameState, "a"))
        assertEquals(2, EkLogic.deckSize(b.uiState.value.gameState))
        assertTrue(b.uiState.value.log.isNotEmpty())
        assertTrue(b.isMyTurn)
    }

    @Test
    fun aDrawnKittenIsDefusedAndHiddenOrEliminatesThePlayerWithoutADefuse() {
        // Kittens sit on top and third, with a skip between them, so a's draw hits a kitten at
        // once.
        val (a, b) = players(table(listOf("explode", "skip", "explode"), listOf("defuse")))
        idle()
        a.draw(); idle()
        // Drawing the kitten used up a's only defuse, and the game now waits for a to choose where
        // the kitten goes back.
        assertTrue(EkLogic.isReinserting(a.uiState.value.gameState))
        assertEquals(emptyList<String>(), EkLogic.hand(a.uiState.value.gameState, "a"))
        // Putting the kitten back at position 0 makes it the top card, which restores the original
        // three-card order as b sees it.
        a.reinsert(0); idle()
        assertEquals(listOf("explode", "skip", "explode"), EkLogic.deck(b.uiState.value.gameState).cardIds)

        // b draws the hidden kitten with no defuse in hand and is out; a wins.
        b.draw(); idle()
        assertTrue(a.uiState.value.finished)
        // The first entry in the ranking is the winner.
        assertEquals("a", a.ranking().first())
        assertFalse(EkLogic.isAlive(b.uiState.value.gameState, "b"))
    }

    @Test
    fun anAttackGivesTheNextPlayerTwoTurnsAndNopeCancelsIt() {
        // A pile of skips keeps any kitten out of the way. a holds two attacks and b one nope.
        val (a, b) = players(table(listOf("skip", "skip", "skip", "skip"), listOf("attack", "attack"), listOf("nope")))
        idle()
        a.play("attack"); idle()
        // The attack waits for reactions; b holds a nope and cancels it.
        assertTrue("b" in EkLogic.eligible(b.uiState.value.gameState))
        b.nope(); idle()
        // Both players pass to close the reaction window, so the noped attack resolves.
        a.pass(); b.pass(); idle()
        assertTrue(a.isMyTurn)
        // With the attack cancelled, a still owes the ordinary single turn.
        assertEquals(1, EkLogic.owed(a.uiState.value.gameState))

        // This time b does not react, so the attack lands and b owes two turns.
        a.play("attack"); idle()
        b.pass(); idle()
        assertTrue(b.isMyTurn)
        assertEquals(2, EkLogic.owed(b.uiState.value.gameState))
    }

    @Test
    fun seeTheFutureShowsTheTopCardsOnlyToItsPlayer() {
        // The pile has four cards, so a peek of three shows that only the top three are revealed.
        val room = table(listOf("skip", "favor", "attack", "shuffle"), listOf("future"))
        val (a, b) = players(room)
        idle()
        a.play("future"); idle()
        // b's pass closes the reaction window and lets the peek resolve.
        b.pass(); idle()
        assertEquals(listOf("skip", "favor", "attack"), EkLogic.peek(a.uiState.value.gameState, "a"))
        // What the server sends each viewer: the peek stays readable only for its owner.
        assertEquals(listOf("skip", "favor", "attack"), EkLogic.peek(room.state!!.projectFor("a"), "a"))
        // In b's projection of the same state, a's peek is replaced by placeholder ids.
        assertEquals(listOf("hidden", "hidden", "hidden"), EkLogic.peek(room.state!!.projectFor("b"), "a"))
        // a leaving ends the game for b, who is still at the table.
        runBlocking { a.leave() }; idle()
        assertTrue(b.uiState.value.finished)
    }
}
