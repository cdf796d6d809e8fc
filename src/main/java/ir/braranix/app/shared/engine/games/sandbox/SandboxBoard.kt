package ir.braranix.app.shared.engine.games.sandbox

import ir.braranix.app.shared.engine.board.BoardDefinition
import ir.braranix.app.shared.engine.board.BoardGraph
import ir.braranix.app.shared.engine.board.BoardLayout
import ir.braranix.app.shared.engine.board.BoardLoader
import ir.braranix.app.shared.engine.board.BoardLogic

/**
 * A small sample board of 20 nodes: a row from n1 to the fork at n8, which splits into
 * two branches (fa1-fa2 and fb1) that rejoin at n12 before running on to n20. n4 is a
 * ladder to n7, n13 takes 2 coins and n16 gives 3.
 */
object SandboxBoard {
    /** The `ActionDef.RequestChoice.choiceId` the fork node emits. */
    const val FORK_CHOICE_ID = "fork1"

    /** Node id where that fork pauses. */
    const val FORK_NODE_ID = "n8"

    /**
     * Parsed on first access, so a malformed RAW_JSON throws there, and later accesses retry the
     * parse.
     */
    val definition: BoardDefinition by lazy { BoardLoader.parseDefinition(SandboxBoardJson.RAW_JSON) }

    val logic: BoardLogic by lazy { definition.logic }
    /**
     * Throws NullPointerException on first access if the JSON omits layout.
     */
    val layout: BoardLayout by lazy { definition.layout!! }

    val graph: BoardGraph by lazy { BoardGraph(logic) }
}
