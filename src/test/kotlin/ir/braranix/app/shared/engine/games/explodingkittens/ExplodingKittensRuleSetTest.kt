/*
 * Drives ExplodingKittensRuleSet on a three-player game set up once from SeededRng(21). It uses
 * play for the current player's moves, apply when the actor must be named, and playOut for whole
 * bot matches. Two GameState helpers stage each scenario directly: withHand swaps in a hand of
 * private cards, and withDeckTop stacks chosen cards on the draw pile, so no test depends on what
 * the seed dealt. Results from apply are inspected through ok() and error(). The cases cover
 * elimination, defusing and reinsertion, nope chains with the bot's replies, per-player
 * projection, and refusals.
 */
package ir.braranix.app.shared.engine.games.explodingkittens

import ir.braranix.app.shared.engine.FixedRng
import ir.braranix.app.shared.engine.NO_CONFIG
import ir.braranix.app.shared.engine.error
import ir.braranix.app.shared.engine.ok
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.event.Visibility
import ir.braranix.app.shared.engine.event.project
import ir.braranix.app.shared.engine.event.projectFor
import ir.braranix.app.shared.engine.play
import ir.braranix.app.shared.engine.playOut
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepError
import ir.braranix.app.shared.engine.state.Awaiting
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.engine.state.InventoryItem
import ir.braranix.app.shared.engine.state.PlayerStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ExplodingKittensRuleSetTest {
    private val rules = ExplodingKittensRuleSet()
    private val rng = SeededRng(21)
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh SeededRng(21) and the
     * same start state.
     */
    private val start = rules.setup(listOf("a", "b", "c"), 1, NO_CONFIG, rng)
    /**
     * The same draw command also serves as the wrong answer while the reinsert choice is pending.
     */
    private val draw = Command.ChooseOption(ExplodingKittensRuleSet.DRAW, "draw")

    /**
     * Map plus replaces the player's whole hand rather than adding to it. Ids run t, player,
     * index: a's two cards become "ta0" and "ta1", and each card is visible only to its holder.
     */
    private fun GameState.withHand(player: String, vararg kinds: String) = copy(
        inventory = inventory + (player to kinds.mapIndexed { i, k -> InventoryItem("t$player$i", k, Visibility.Private(setOf(player))) }),
    )
    /**
     * The given cards go in front of the existing pile, and the tests treat the front as the next
     * draw. withDeckTop("explode") makes "explode" the first id and grows the pile by one.
     */
    private fun GameState.withDeckTop(vararg cards: String) =
        copy(decks = decks + (EkLogic.DRAW_PILE to EkLogic.deck(this).copy(cardIds = cards.toList() + EkLogic.deck(this).cardIds)))

    @Test
    fun botsPlayUntilOneSurvivorIsLeft() {
        // The bot chooses for whichever actor the engine asks for, and it shares the engine's rng.
        val played = rules.playOut(start, rng) { s, actor -> ExplodingKittensBotStrategy.choose(s, actor, rng) }
        val end = played.state
        val alive = EkLogic.alive(end)
        assertEquals(1, alive.size)
        val ranking = rules.ranking(end)
        assertEquals(alive.single(), ranking.first())
        assertEquals(setOf("a", "b", "c"), ranking.toSet())
        // The first one out finished last.
        assertEquals(PlayerStatus.Finished(3), end.players.first { it.id == ranking.last() }.status)
        assertEquals(GameEvent.GameFinished(ranking), played.events.last())
    }

    @Test
    fun drawingAKittenWithoutADefuseEliminatesTheDrawer() {
        // a holds only a skip and no defuse, so the kitten on top is fatal.
        val s = start.withHand("a", "skip").withDeckTop("explode")
        val after = rules.play(s, draw, rng)
        assertEquals(PlayerStatus.Finished(3), after.newState.players.first { it.id == "a" }.status)
        assertTrue(EkLogic.hand(after.newState, "a").isEmpty())
        assertEquals("b", after.newState.turn.currentPlayerId)
        assertTrue(after.events.any { it is GameEvent.Custom && it.type == "ek_explode" })
    }

    @Test
    fun aDefuseSavesTheDrawerWhoHidesTheKittenAgain() {
        val s = start.withHand("a", "defuse").withDeckTop("explode")
        val defused = rules.play(s, draw, rng).newState
        val choice = defused.awaiting as Awaiting.Choice
        assertEquals(ExplodingKittensRuleSet.REINSERT, choice.choiceId)
        // There is one option per insertion slot, from "0" on top down to the bottom: with 10
        // cards left there are 11 options.
        assertEquals(EkLogic.deckSize(defused) + 1, choice.options.size)
        assertTrue(EkLogic.hand(defused, "a").isEmpty())
        // While the reinsert choice is pending, a draw is refused as an invalid choice, not as a
        // turn error.
        assertTrue(rules.apply(defused, "a", draw, rng).error() is StepError.InvalidChoice)
        val hidden = rules.play(defused, Command.ChooseOption(ExplodingKittensRuleSet.REINSERT, "0"), rng).newState
        assertEquals("explode", EkLogic.deck(hidden).cardIds.first())
        assertEquals("b", hidden.turn.currentPlayerId)
    }

    @Test
    fun aNopeCancelsThePlayButTheCardIsSpent() {
        // Nopes are dealt into the game.
        assertEquals(5, (start.inventory.values.flatten().map { it.itemId } + EkLogic.deck(start).cardIds).count { it == "nope" })
        val s = start.withHand("a", "skip").withHand("b", "nope")
        val opened = rules.play(s, Command.ChooseOption(ExplodingKittensRuleSet.PLAY, "skip"), rng).newState
        // Playing the skip opens a response window rather than resolving at once. eligible lists
        // who may answer, and here that is only b.
        assertEquals(listOf("b"), EkLogic.eligible(opened))
        assertTrue(rules.apply(opened, "c", Command.ChooseOption(ExplodingKittensRuleSet.NOPE, "nope"), rng)
            .error() is StepError.IllegalCommand)
        val noped = rules.apply(opened, "b", Command.ChooseOption(ExplodingKittensRuleSet.NOPE, "nope"), rng).let {
            // The result's toString is the failure message, so a refused step shows its error.
            assertTrue(it.toString(), it.ok().events.any { e -> e is GameEvent.Custom && e.type == "ek_fizzle" })
            it.ok().newState
        }
        // The cancelled skip leaves the turn with a, and both the skip and the nope end up in the
        // discard.
        assertEquals("a", noped.turn.currentPlayerId)
        assertTrue(EkLogic.hand(noped, "a").isEmpty())
        assertTrue("skip" in EkLogic.discard(noped) && "nope" in EkLogic.discard(noped))
    }

    @Test
    fun aBotNopesItsOwnPlayOnlyToReviveIt() {
        val nope = Command.ChooseOption(ExplodingKittensRuleSet.NOPE, "nope")
        // Each player holds one nope, so the chain can grow to three nopes.
        val s = start.withHand("a", "skip", "nope").withHand("b", "nope").withHand("c", "nope")
        val opened = rules.play(s, Command.ChooseOption(ExplodingKittensRuleSet.PLAY, "skip"), rng).newState
        val cancelled = rules.apply(opened, "b", nope, rng).ok().newState
        // With b's nope cancelling a's skip, the bot answers for a with its own nope. FixedRng(0)
        // keeps the bot's pick the same on every run.
        assertEquals(nope, ExplodingKittensBotStrategy.choose(cancelled, "a", FixedRng(0)))
        val revived = rules.apply(cancelled, "c", nope, rng).ok().newState
        // b and c have spent their only nopes, so a, who still holds one, is the only player left
        // to respond.
        assertEquals(listOf("a"), EkLogic.eligible(revived))
        // Once the play is revived, the bot passes instead of noping its own live play.
        assertEquals(Command.ChooseOption(ExplodingKittensRuleSet.PASS, "pass"), ExplodingKittensBotStrategy.choose(revived, "a", FixedRng(0)))
    }

    @Test
    fun aPlayerSeesOnlyTheirOwnHandAndNobodySeesTheDrawPile() {
        val view = start.projectFor("a")
        assertEquals(start.inventory["a"], view.inventory["a"])
        // Another player's cards show as "hidden" in a's view, but the hand count is unchanged.
        assertTrue(view.inventory.getValue("b").all { it.itemId == "hidden" })
        assertEquals(EkLogic.handCount(start, "b"), EkLogic.handCount(view, "b"))
        assertTrue(EkLogic.deck(view).cardIds.all { it == "hidden" })
        assertEquals(EkLogic.deckSize(start), EkLogic.deckSize(view))
        // The drawn card's event is shown to the drawer only.
        val drawn = rules.play(start.withDeckTop("skip"), draw, rng).events
            .first { it is GameEvent.Custom && it.type == "ek_drawn" }
        // Projected for the drawer, the event is unchanged. Any other player receives it with an
        // empty payload.
        assertEquals(drawn, drawn.project("a"))
        assertTrue((drawn.project("b") as GameEvent.Custom).payload.isEmpty())
    }

    @Test
    fun outOfTurnDrawsAndCardsNotHeldAreRefused() {
        // b drawing on a's turn is refused as out of turn. a playing an attack they do not hold is
        // refused as illegal.
        assertTrue(rules.apply(start, "b", draw, rng).error() is StepError.NotPlayersTurn)
        val s = start.withHand("a", "skip")
        assertTrue(rules.apply(s, "a", Command.ChooseOption(ExplodingKittensRuleSet.PLAY, "attack"), rng)
            .error() is StepError.IllegalCommand)
    }
}
