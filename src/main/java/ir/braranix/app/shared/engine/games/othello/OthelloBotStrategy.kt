package ir.braranix.app.shared.engine.games.othello

import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.state.GameState

/**
 * Stateless heuristic Othello bot with no search: picks the legal placement with the
 * best square weight, breaking ties by the number of flipped discs.
 */
object OthelloBotStrategy {

    fun choose(state: GameState, playerId: String): Command? {
        val grid = OthelloLogic.grid(state)
        val moves = OthelloLogic.legalMoves(grid, playerId)
        // A corner flipping 1 scores 101, and an edge square flipping 4 scores 34. On equal
        // scores, the first cell in row-major order wins.
        val best = moves.maxByOrNull { (cell, flipped) ->
            (weight(cell.first, cell.second) * 10) + flipped.size
        }?.key ?: return null
        // The payload is "row,col", for example "0,7".
        return Command.ChooseOption("place", "${best.first},${best.second}")
    }

    // High on corners, positive on other edge squares, negative on the squares
    // adjacent to corners (X/C squares) — the classic giveaways.
    private fun weight(r: Int, c: Int): Int {
        val edgeR = r == 0 || r == 7
        val edgeC = c == 0 || c == 7
        if (edgeR && edgeC) return 10
        val nearR = r == 1 || r == 6
        val nearC = c == 1 || c == 6
        if (nearR && nearC) return -5
        if (edgeR && nearC || edgeC && nearR) return -2
        return if (edgeR || edgeC) 3 else 0
    }
}
