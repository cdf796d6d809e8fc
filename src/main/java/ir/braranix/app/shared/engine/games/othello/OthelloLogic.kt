package ir.braranix.app.shared.engine.games.othello

import ir.braranix.app.shared.engine.state.GameState

/**
 * Pure Othello board math. The grid is an 8x8 array of owner-ids (null = empty);
 * rows/cols are 0-based, node ids are `"cR_C"`.
 */
object OthelloLogic {
    const val SIZE = 8

    fun nodeId(row: Int, col: Int): String = "c${row}_$col"

    /**
     * Expects "cR_C". Any other shape throws when parsing or indexing.
     */
    fun parseNode(nodeId: String): Pair<Int, Int> {
        val parts = nodeId.removePrefix("c").split("_")
        return parts[0].toInt() to parts[1].toInt()
    }

    /** Build the grid from the current piece placement. */
    fun grid(state: GameState): Array<Array<String?>> {
        val g = Array(SIZE) { arrayOfNulls<String>(SIZE) }
        // An out-of-range cell throws. Two pieces on one cell leave the later owner.
        state.pieces.forEach { val (r, c) = parseNode(it.nodeId); g[r][c] = it.ownerId }
        return g
    }

    private val DIRECTIONS = listOf(
        -1 to -1, -1 to 0, -1 to 1,
        0 to -1,            0 to 1,
        1 to -1,  1 to 0,   1 to 1,
    )

    /**
     * Cells that would flip if [me] placed at ([row],[col]). Non-empty ⇒ legal move.
     */
    fun flips(grid: Array<Array<String?>>, row: Int, col: Int, me: String): List<Pair<Int, Int>> {
        // An occupied cell never flips anything, so it is never legal.
        if (grid[row][col] != null) return emptyList()
        val out = ArrayList<Pair<Int, Int>>()
        for ((dr, dc) in DIRECTIONS) {
            val line = ArrayList<Pair<Int, Int>>()
            var r = row + dr; var c = col + dc
            while (r in 0 until SIZE && c in 0 until SIZE) {
                // A run that hits an empty cell or the board edge before an own disc is discarded.
                // Placing with opponent, opponent, own to the right flips those 2 cells.
                val p = grid[r][c] ?: break          // empty breaks the run: no flip
                if (p == me) { out += line; break }  // reached own piece: capture the run
                line += (r to c)
                r += dr; c += dc
            }
        }
        return out
    }

    /** All legal placements for [me], with the cells each would flip, on [grid]. */
    fun legalMoves(grid: Array<Array<String?>>, me: String): Map<Pair<Int, Int>, List<Pair<Int, Int>>> {
        // Insertion order is row-major, which keeps the bot's tie-break deterministic.
        val out = LinkedHashMap<Pair<Int, Int>, List<Pair<Int, Int>>>()
        for (r in 0 until SIZE) for (c in 0 until SIZE) {
            val f = flips(grid, r, c, me)
            if (f.isNotEmpty()) out[r to c] = f
        }
        return out
    }

    /** Count of [playerId]'s discs. */
    fun count(state: GameState, playerId: String): Int = state.pieces.count { it.ownerId == playerId }
}
