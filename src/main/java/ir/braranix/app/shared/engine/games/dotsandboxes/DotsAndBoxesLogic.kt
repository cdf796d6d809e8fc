/*
 * Holds the board geometry as string ids and derives every answer from the game's piece list, so
 * it keeps no state of its own. Edge and box ids are built by string templates and read back by
 * parse. boxesOf and boxEdges map between edges and the boxes they border, and boxesClosedBy
 * combines them to tell which boxes a new edge completes.
 */
package ir.braranix.app.shared.engine.games.dotsandboxes

import ir.braranix.app.shared.engine.state.GameState

/**
 * Board geometry of Dots & Boxes: 7×7 dots, 6×6 boxes. Edge "h{r}_{c}" runs from dot (r, c)
 * right to (r, c + 1), edge "v{r}_{c}" from dot (r, c) down to (r + 1, c). Box (r, c) has dot
 * (r, c) as its top-left corner. Drawn edges are pieces on the edge id; closed boxes are pieces
 * on [boxNode].
 */
object DotsAndBoxesLogic {
    private const val DOTS = 7
    private const val BOXES = DOTS - 1

    /** Every edge, horizontal ones first, each row by row. */
    val allEdges: List<String> =
        (0 until DOTS).flatMap { r -> (0 until BOXES).map { c -> "h${r}_$c" } } +
            (0 until BOXES).flatMap { r -> (0 until DOTS).map { c -> "v${r}_$c" } }

    /**
     * Set copy of allEdges for membership tests in isEdge.
     */
    private val edgeSet = allEdges.toSet()

    fun isEdge(nodeId: String): Boolean = nodeId in edgeSet

    fun boxNode(r: Int, c: Int): String = "box${r}_$c"

    /** The start dot (r, c) of an edge, or the corner of a box node. */
    fun parse(id: String): Pair<Int, Int> {
        // Strips the leading letters and splits on the underscore: "box3_4" gives (3, 4) and
        // "v2_5" gives (2, 5).
        val (r, c) = id.trimStart('h', 'v', 'b', 'o', 'x').split('_')
        return r.toInt() to c.toInt()
    }

    fun drawnEdges(state: GameState): Set<String> =
        state.pieces.filter { isEdge(it.nodeId) }.mapTo(mutableSetOf()) { it.nodeId }

    /** The four sides of box (r, c). */
    internal fun boxEdges(r: Int, c: Int): List<String> =
        listOf("h${r}_$c", "h${r + 1}_$c", "v${r}_$c", "v${r}_${c + 1}")

    /** The one or two boxes that [edge] borders. */
    internal fun boxesOf(edge: String): List<Pair<Int, Int>> {
        val (r, c) = parse(edge)
        // A horizontal edge borders the box above (row r - 1) and the one below (row r); a
        // vertical edge borders the box to its left (column c - 1) and the one to its right
        // (column c).
        val sides = if (edge.startsWith("h")) listOf(r - 1 to c, r to c) else listOf(r to c - 1, r to c)
        // Edges on the border keep one box: h0_3 keeps only (0, 3), and v2_6 keeps only (2, 5).
        return sides.filter { (br, bc) -> br in 0 until BOXES && bc in 0 until BOXES }
    }

    /** Boxes that drawing [edge] completes, given the edges [drawn] before it. */
    fun boxesClosedBy(drawn: Set<String>, edge: String): List<Pair<Int, Int>> =
        boxesOf(edge).filter { (r, c) -> boxEdges(r, c).all { it == edge || it in drawn } }

    /**
     * When one box carries several pieces, associate keeps the owner of the last one.
     */
    fun boxOwners(state: GameState): Map<Pair<Int, Int>, String> =
        state.pieces.filter { it.nodeId.startsWith("box") }.associate { parse(it.nodeId) to it.ownerId }

    /** Boxes owned by [playerId]. */
    fun count(state: GameState, playerId: String): Int =
        state.pieces.count { it.ownerId == playerId && it.nodeId.startsWith("box") }
}
