/*
 * Tests the RazJangal treasure hunt: pieces roll, pick among pending move options, capture on
 * landing, and at the castle gate name the tree believed to hide the current target. Helpers read
 * the target from custom state and a treasure's tree from the map deck, and stepsFrom gives
 * breadth-first step counts used to steer pieces toward trees or the gate.
 */
package ir.braranix.app.shared.engine.games.razjangal

import ir.braranix.app.shared.engine.FixedRng
import ir.braranix.app.shared.engine.NO_CONFIG
import ir.braranix.app.shared.engine.error
import ir.braranix.app.shared.engine.event.GameEvent
import ir.braranix.app.shared.engine.event.project
import ir.braranix.app.shared.engine.event.projectFor
import ir.braranix.app.shared.engine.ok
import ir.braranix.app.shared.engine.playOut
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.StepError
import ir.braranix.app.shared.engine.state.GameState
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RazJangalRuleSetTest {
    private val rules = RazJangalRuleSet()
    private val start = rules.setup(listOf("a", "b"), 1, NO_CONFIG, SeededRng(6))
    private val gate = RazJangalBoard.CASTLE_GATE_NODE

    private fun GameState.at(player: String, node: String) =
        copy(pieces = pieces.map { if (it.ownerId == player) it.copy(nodeId = node) else it })
    private fun GameState.nodeOf(player: String) = pieces.first { it.ownerId == player }.nodeId
    /**
     * The current target is kept as a JSON string under CURRENT_TARGET_KEY in the custom map.
     */
    private fun GameState.target() = custom.getValue(RazJangalRuleSet.CURRENT_TARGET_KEY).jsonPrimitive.content
    /**
     * Map cards are tree:treasure pairs, so the card ending in :treasure yields its tree as the
     * part before the colon; getValue and first throw if the deck or card is missing.
     */
    private fun GameState.treeOf(treasure: String) =
        decks.getValue(RazJangalRuleSet.TREASURE_MAP_DECK_ID).cardIds.first { it.endsWith(":$treasure") }.substringBefore(":")
    /**
     * Setting GATE_DECISION_KEY to true marks the gate decision as pending; merely standing on the
     * gate does not, as the last test shows.
     */
    private fun GameState.atGate(player: String) =
        at(player, gate).copy(custom = JsonObject(custom + (RazJangalRuleSet.GATE_DECISION_KEY to JsonPrimitive(true))))
    private fun declare(tree: String) = Command.ChooseOption("declareTreasure", tree)

    /** Fewest steps between [from] and every node (the board's paths run both ways). */
    private fun stepsFrom(from: String): Map<String, Int> = buildMap {
        put(from, 0)
        val queue = ArrayDeque(listOf(from))
        while (queue.isNotEmpty()) {
            val n = queue.removeFirst()
            // A node is recorded when first queued, which in breadth-first order is its shortest
            // distance, and recording it also keeps it from being queued twice; nodes never
            // reached are absent, so getValue on them throws.
            for (m in RazJangalBoard.graph.neighbors(n)) if (m !in this) { put(m, getValue(n) + 1); queue += m }
        }
    }
    /**
     * Read as distance to the gate, which holds because every path runs both ways.
     */
    private val toGate = stepsFrom(gate)

    @Test
    fun theFirstToFindThreeTreasuresWins() {
        // A player who knows the map: walk to the gate and name the tree of the current target.
        val played = rules.playOut(start, SeededRng(12)) { s, actor ->
            val legal = rules.legalCommands(s, actor).map { it.command }
            when {
                // An open declaration names the right tree by reading the hidden map; otherwise
                // the path landing fewest steps from the gate is taken, and failing both, the
                // first legal command.
                legal.any { it is Command.ChooseOption } -> declare(s.treeOf(s.target()))
                legal.any { it is Command.ChoosePath } ->
                    rules.pendingMoveOptions(s, actor).minBy { toGate.getValue(it.second.landing) }.first
                else -> legal.first()
            }
        }
        val end = played.state
        val winner = rules.ranking(end).single()
        assertEquals(RazJangalRuleSet.WINNING_TREASURE_COUNT, end.counters.getValue(winner)[RazJangalRuleSet.TREASURES_FOUND_KEY])
        assertEquals(GameEvent.GameFinished(listOf(winner)), played.events.last())
    }

    @Test
    fun namingTheRightTreeScoresAndDrawsANewTargetAWrongOneSendsThePieceHome() {
        val s = start.atGate("a")
        val target = s.target()
        // Both branches start from the same unchanged s: a right guess scores 1, draws a different
        // target and passes the turn, while a wrong one sends the piece to n0 and keeps the
        // target.
        val right = rules.apply(s, "a", declare(s.treeOf(target)), FixedRng()).ok().newState
        assertEquals(1, right.counters.getValue("a")[RazJangalRuleSet.TREASURES_FOUND_KEY])
        assertNotEquals(target, right.target())
        assertEquals("b", right.turn.currentPlayerId)

        val wrongTree = RazJangalBoard.treeNodes.first { it != s.treeOf(target) }
        val wrong = rules.apply(s, "a", declare(wrongTree), FixedRng()).ok().newState
        assertEquals("n0", wrong.nodeOf("a"))
        assertEquals(0, wrong.counters.getValue("a")[RazJangalRuleSet.TREASURES_FOUND_KEY])
        assertEquals(target, wrong.target())
    }

    @Test
    fun landingOnARivalSendsItToTheStart() {
        val rolled = rules.apply(start, "a", Command.Roll, FixedRng(2, 2)).ok().newState
        // After the roll a move is pending, so a second roll is refused until a path is chosen.
        assertTrue(rules.apply(rolled, "a", Command.Roll, FixedRng(1, 1)).error() is StepError.IllegalCommand)
        val (path, option) = rules.pendingMoveOptions(rolled, "a").first()
        // The rival is set on the chosen option's landing node after the roll, so a's move lands
        // on it.
        val withRival = rolled.at("b", option.landing)
        val result = rules.apply(withRival, "a", path, FixedRng()).ok()
        assertEquals(option.landing, result.newState.nodeOf("a"))
        assertEquals("n0", result.newState.nodeOf("b"))
        assertTrue(result.events.any { it is GameEvent.PieceCaptured })
    }

    @Test
    fun nobodySeesTheTreasureMapAndOnlyTheVisitorSeesUnderATree() {
        assertTrue(start.projectFor("a").decks.getValue(RazJangalRuleSet.TREASURE_MAP_DECK_ID).cardIds.all { it == "hidden" })
        val fromStart = stepsFrom("n0")
        val tree = RazJangalBoard.treeNodes.minBy { fromStart.getValue(it) }
        val steps = fromStart.getValue(tree)
        // Both scripted dice are set to the distance of the tree nearest n0, so one pending option
        // lands on that tree.
        val rolled = rules.apply(start, "a", Command.Roll, FixedRng(steps, steps)).ok().newState
        val path = rules.pendingMoveOptions(rolled, "a").first { it.second.landing == tree }.first
        val visit = rules.apply(rolled, "a", path, FixedRng()).ok().events
            .first { it is GameEvent.Custom && it.type == "TreeVisited" } as GameEvent.Custom
        // The visit payload names the treasure under the visited tree, matching the map.
        assertEquals(start.treeOf(visit.payload.getValue("treasureId").jsonPrimitive.content), tree)
        assertEquals(visit, visit.project("a"))
        assertTrue((visit.project("b") as GameEvent.Custom).payload.isEmpty())
    }

    @Test
    fun aPendingGateDecisionRefusesEverythingButADeclaration() {
        val s = start.atGate("a")
        assertTrue(rules.apply(s, "a", Command.Roll, FixedRng(1, 1)).error() is StepError.IllegalCommand)
        assertTrue(rules.apply(s, "b", declare("n2"), FixedRng()).error() is StepError.NotPlayersTurn)
        // With the decision pending, the legal commands are one declaration per tree node plus one
        // more.
        assertEquals(RazJangalBoard.treeNodes.size + 1, rules.legalCommands(s, "a").size)
        // A piece still on the gate on a later turn has no decision pending and may not guess again.
        val later = start.at("a", gate)
        assertTrue(rules.apply(later, "a", declare(later.treeOf(later.target())), FixedRng()).error() is StepError.IllegalCommand)
    }
}
