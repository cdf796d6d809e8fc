package ir.braranix.app.shared.engine.games.ludo

import ir.braranix.app.shared.engine.rng.Rng
import ir.braranix.app.shared.engine.ruleset.Command
import ir.braranix.app.shared.engine.ruleset.CommandSpec
import ir.braranix.app.shared.engine.state.GameState

/**
 * Default Ludo bot: a simple hand-coded heuristic that never looks ahead.
 *
 * Scores each legal piece move and picks the highest scorer.
 *
 * Scoring (additive):
 * - Base progress term: target progress / finish progress
 * - Capturing an opposing piece on a ring node  +100
 * - Reaching home (finish)                      +80
 * - Moving past the end of the ring             +40
 * - Bringing a piece onto the track             +60
 * - Plus a small seeded tie-break nudge ([Rng]) so two equal moves don't always pick
 *   the same piece.
 */
object GreedyLudoBotStrategy : LudoBotStrategy {

    override fun choose(
        state: GameState,
        botId: String,
        legal: List<CommandSpec>,
        ruleSet: LudoRuleSet,
        board: LudoBoard,
        rng: Rng,
    ): Command {
        // Only piece selections are scored; any other legal command is ignored here.
        val selects = legal.map { it.command }.filterIsInstance<Command.SelectPiece>()
        // Roll is returned without checking that it appears in the legal list.
        if (selects.isEmpty()) return Command.Roll // no piece to move: roll

        val pendingDice = ruleSet.pendingDice(state) // the die this move consumes
        // Throws if botId is not among the players.
        val mySeat = state.players.first { it.id == botId }.seat

        // maxBy keeps the first of equal scores. The rng is drawn once per candidate in list
        // order, so the same seed gives the same pick.
        return selects.maxBy { sel -> score(state, ruleSet, pendingDice, board, mySeat, sel, rng, botId) }
    }

    private fun score(
        state: GameState,
        ruleSet: LudoRuleSet,
        pendingDice: Int,
        board: LudoBoard,
        mySeat: Int,
        sel: Command.SelectPiece,
        rng: Rng,
        botId: String,
    ): Double {
        val piece = state.pieces.first { it.id == sel.pieceId }
        val target = ruleSet.targetNode(state, piece.id, pendingDice)
        val from = board.progressOf(mySeat, piece.nodeId)
        val to = board.progressOf(mySeat, target)

        // For example, if finishProgress were 40, progress 10 scores 0.25.
        var s = to.toDouble() / board.finishProgress // base progress term (0..1)

        // Capture an opposing piece sitting on the target.
        val enemyOnTarget = board.isRingNode(target) &&
            state.pieces.any { it.ownerId != botId && it.nodeId == target }
        if (enemyOnTarget) s += 100.0

        if (to == board.finishProgress) s += 80.0                // home!
        if (to >= board.ringSize && from < board.ringSize) s += 40.0 // moved past the end of the ring
        // A negative progress means the piece was not yet on the track.
        if (from < 0) s += 60.0                                  // entering the track

        // The nudge is under 0.5. It can outweigh a progress difference but never a bonus of 40 or
        // more.
        return s + rng.nextDouble() * 0.5 // tie-break nudge
    }
}
