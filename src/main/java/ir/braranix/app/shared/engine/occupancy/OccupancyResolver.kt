/*
 * Decides, from the Occupancy configured for a node, whether a piece may pass through or land
 * there and which actions fire when it arrives. Each query looks the node's rule up through
 * occupancyFor, then filters GameState pieces by nodeId, leaving out the moving piece and, when
 * exemptOwnSide is set, pieces with the same owner. Nothing here changes state: onArrive only
 * returns ActionDefs for the caller to apply. On Stack nodes an owner group of at least
 * minBlockSize blocks a landing, while smaller groups are captured on arrival.
 */
package ir.braranix.app.shared.engine.occupancy

import ir.braranix.app.shared.engine.action.ActionDef
import ir.braranix.app.shared.engine.action.MoveMode
import ir.braranix.app.shared.engine.board.BoardLogic
import ir.braranix.app.shared.engine.state.GameState
import ir.braranix.app.shared.engine.state.PieceState

/**
 * Pure, stateless rules for what happens when something lands on (or tries to
 * pass through) a node with a particular [Occupancy].
 */
object OccupancyResolver {

    /**
     * Uses the first node with a matching id, falling back to the board default when no node
     * matches or its occupancy is null.
     */
    private fun occupancyFor(board: BoardLogic, nodeId: String): Occupancy =
        board.nodes.firstOrNull { it.id == nodeId }?.occupancy ?: board.defaultOccupancy

    /**
     * False when piece A is missing or has a null owner, so unknown pieces are never treated as
     * allies.
     */
    private fun sameSide(state: GameState, pieceAId: String, pieceBId: String): Boolean {
        val ownerA = state.pieces.firstOrNull { it.id == pieceAId }?.ownerId
        val ownerB = state.pieces.firstOrNull { it.id == pieceBId }?.ownerId
        return ownerA != null && ownerA == ownerB
    }

    /**
     * Would [movingPieceId] be blocked from being *at* [nodeId]?
     * @param asDestination true if this is the final landing node; false if pass-through.
     */
    fun isBlocked(
        state: GameState,
        board: BoardLogic,
        nodeId: String,
        movingPieceId: String,
        asDestination: Boolean
    ): Boolean {
        val occ = occupancyFor(board, nodeId)
        when (occ) {
            is Occupancy.Block -> {
                // A landing is always checked, but passing through a Block node is checked only
                // when blockPassing is set.
                val checkCell = if (asDestination) true else occ.blockPassing
                if (!checkCell) return false
                val occupants = state.pieces.filter { it.nodeId == nodeId && it.id != movingPieceId }
                if (occupants.isEmpty()) return false
                // With exemptOwnSide, only occupants with a different owner block, so a cell
                // holding only allies stays open.
                return occupants.any { !(occ.exemptOwnSide && sameSide(state, movingPieceId, it.id)) }
            }
            is Occupancy.Stack -> {
                return if (asDestination) isStackBlocked(state, occ, nodeId, movingPieceId) else false
            }
            else -> return false // Capture & AllowMultiple never block by themselves
        }
    }

    private fun isStackBlocked(
        state: GameState,
        occ: Occupancy.Stack,
        nodeId: String,
        movingPieceId: String
    ): Boolean {
        // A moving piece missing from state is never blocked by a stack.
        val movingPiece = state.pieces.firstOrNull { it.id == movingPieceId } ?: return false
        val movingOwner = movingPiece.ownerId
        val occupants = state.pieces.filter { it.nodeId == nodeId && it.id != movingPieceId }
        val effective = if (occ.exemptOwnSide) occupants.filter { it.ownerId != movingOwner } else occupants
        // Blocks when any single owner has enough pieces there: with minBlockSize 2, two pieces of
        // one opponent block, but one piece each from two opponents does not.
        return effective.groupBy { it.ownerId }.values.any { it.size >= occ.minBlockSize }
    }

    /** Number of pieces stacked at [nodeId] (0 if fewer than two or not a Stack/AllowMultiple node). */
    fun stackSizeAt(state: GameState, board: BoardLogic, nodeId: String): Int {
        val occ = occupancyFor(board, nodeId)
        if (occ !is Occupancy.Stack && occ !is Occupancy.AllowMultiple) return 0
        val count = state.pieces.count { it.nodeId == nodeId }
        // A lone piece reports 0, the same as an empty node.
        return if (count >= 2) count else 0
    }

    /**
     * Actions triggered when [arrivingPieceId] arrives at [nodeId]
     * (e.g. sending captured pieces to a start node), or empty.
     */
    fun onArrive(
        state: GameState,
        board: BoardLogic,
        nodeId: String,
        arrivingPieceId: String
    ): List<ActionDef> {
        val occ = occupancyFor(board, nodeId)
        return when (occ) {
            is Occupancy.Capture -> captureActionsFor(state, board, nodeId, arrivingPieceId, occ.exemptOwnSide, occ.captureActions) { it }
            is Occupancy.Stack  -> captureActionsFor(state, board, nodeId, arrivingPieceId, occ.exemptOwnSide, occ.captureActions) {
                // Only groups below minBlockSize are captured: with minBlockSize 2, a lone
                // opposing piece is taken, while a pair stays.
                it.groupBy { p -> p.ownerId }.filter { (_, v) -> v.size < occ.minBlockSize }.values.flatten()
            }
            else -> emptyList()
        }
    }

    private fun captureActionsFor(
        state: GameState,
        board: BoardLogic,
        nodeId: String,
        arrivingPieceId: String,
        exemptOwnSide: Boolean,
        captureActions: List<ActionDef>?,
        selectTargets: (List<PieceState>) -> List<PieceState>
    ): List<ActionDef> {
        // Only the first start node is used; without one, each default move sends the target to
        // the node it already occupies.
        val startNode = board.startNodes.firstOrNull()
        val candidates = state.pieces.filter {
            it.nodeId == nodeId && it.id != arrivingPieceId &&
                    !(exemptOwnSide && sameSide(state, arrivingPieceId, it.id))
        }
        val targets = selectTargets(candidates)
        if (targets.isEmpty()) return emptyList()
        // Configured captureActions replace the per-target moves entirely and are returned as they
        // are once any target exists.
        return captureActions ?: targets.map {
            ActionDef.MoveTo(it.id, startNode ?: it.nodeId, MoveMode.TELEPORT)
        }
    }
}
