/*
 * Runs ActionEngine directly on the sandbox rule set's two-player start to check how it carries
 * out a list of ActionDefs. A choice request stops the run. The awaiting choice then keeps the
 * rest of the outer list, followed by the request's own remaining actions. Items given by the same
 * definition twice still receive distinct ids.
 */
package ir.braranix.app.shared.engine.core

import ir.braranix.app.shared.engine.NO_CONFIG
import ir.braranix.app.shared.engine.action.ActionDef
import ir.braranix.app.shared.engine.event.Visibility
import ir.braranix.app.shared.engine.games.sandbox.SandboxBoard
import ir.braranix.app.shared.engine.games.sandbox.SandboxRuleSet
import ir.braranix.app.shared.engine.ok
import ir.braranix.app.shared.engine.rng.SeededRng
import ir.braranix.app.shared.engine.state.Awaiting
import org.junit.Assert.assertEquals
import org.junit.Test

class ActionEngineTest {
    private val rules = SandboxRuleSet()
    private val rng = SeededRng(1)
    private val start = rules.setup(listOf("a", "b"), 1, NO_CONFIG, rng)
    private fun run(vararg actions: ActionDef) =
        ActionEngine.run(start, actions.toList(), SandboxBoard.logic, SandboxBoard.graph, rules, rng).ok()

    @Test
    fun aChoiceStopsTheRunAndKeepsTheRestForAfterIt() {
        val later = ActionDef.ChangeCounter("a", "coins", 1)
        val own = ActionDef.ChangeCounter("a", "coins", 2)
        val result = run(ActionDef.RequestChoice("a", "pick", listOf("x", "y"), remaining = listOf(own)), later)
        // Order matters: the outer action that came later sits before own. Since neither has run
        // yet, a's coins are still 0.
        assertEquals(Awaiting.Choice("a", "pick", listOf("x", "y"), listOf(later, own)), result.newState.awaiting)
        assertEquals(0, result.newState.counters.getValue("a")["coins"])
    }

    @Test
    fun eachGivenItemGetsItsOwnId() {
        val give = ActionDef.GiveItem("a", "shield", Visibility.Public)
        val items = run(give, give).newState.inventory.getValue("a")
        // Two distinct ids in a set of size 2 show that the second GiveItem did not reuse the
        // first item's id.
        assertEquals(2, items.map { it.id }.toSet().size)
    }
}
