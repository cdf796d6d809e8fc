/*
 * Picks the bot's next edge from the drawn edges alone, keeping no memory between calls. It reads
 * the board through DotsAndBoxesLogic, tries three rules in turn, and wraps the chosen edge id in
 * a PLACE option command; the two private helpers score candidate edges for the later rules.
 */
package ir.braranix.app.shared.engine.games.dotsandboxes

import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.state.GameState

/**
 * Stateless greedy Dots & Boxes bot: closes a box when it can, else draws an edge that leaves
 * no box with three sides, else gives away the shortest chain. Null when no edge is open.
 */
object DotsAndBoxesBotStrategy {

    fun choose(state: GameState, playerId: String): Command? {
        val drawn = DotsAndBoxesLogic.drawnEdges(state)
        val open = DotsAndBoxesLogic.allEdges.filter { it !in drawn }
        // Ties in every rule go to the earliest edge in allEdges order, because firstOrNull and
        // minByOrNull both keep the first match. An empty open list makes all three rules null, so
        // a full board returns null.
        val best = open.firstOrNull { DotsAndBoxesLogic.boxesClosedBy(drawn, it).isNotEmpty() }
            ?: open.firstOrNull { sidesAfter(drawn, it) < 3 }
            ?: open.minByOrNull { givenAway(drawn + it) }
            ?: return null
        return Command.ChooseOption(DotsAndBoxesRuleSet.PLACE, best)
    }

    /** The most sides any box next to [edge] would have once it is drawn. */
    private fun sidesAfter(drawn: Set<String>, edge: String): Int =
        DotsAndBoxesLogic.boxesOf(edge).maxOfOrNull { (r, c) ->
            DotsAndBoxesLogic.boxEdges(r, c).count { it == edge || it in drawn }
        } ?: 0

    /** How many boxes the opponent takes in a row by closing every box it can from [drawn]. */
    private fun givenAway(drawn: Set<String>): Int {
        // Works on a copy, so the caller's set is never changed. The loop ends because each pass
        // adds one edge not yet in the set, and there are only 84 edges.
        val edges = drawn.toMutableSet()
        var taken = 0
        while (true) {
            val edge = DotsAndBoxesLogic.allEdges.firstOrNull {
                it !in edges && DotsAndBoxesLogic.boxesClosedBy(edges, it).isNotEmpty()
            } ?: return taken
            // Adds 1 or 2, since one edge can complete the boxes on both its sides.
            taken += DotsAndBoxesLogic.boxesClosedBy(edges, edge).size
            edges += edge
        }
    }
}
