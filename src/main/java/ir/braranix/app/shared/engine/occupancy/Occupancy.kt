package ir.braranix.app.shared.engine.occupancy

import ir.braranix.app.shared.engine.action.ActionDef
import kotlinx.serialization.Serializable

/**
 * OCCUPANCY — what happens when a piece tries to move onto an occupied square.
 *
 * - [AllowMultiple]: no interaction — coexist.
 * - [Block]: forbid; optional [Block.blockPassing] also stops a sliding move at that square.
 * - [Capture]: lethal interaction with optional [Capture.captureActions].
 * - [Stack]: friendly stacking with cap/exempt controls.
 */
@Serializable
sealed class Occupancy {

    /** No interaction — pieces coexist on the square. */
    @Serializable
    data object AllowMultiple : Occupancy()

    /** Forbid the move; mover stays put. [blockPassing] additionally halts sliding at this square. */
    @Serializable
    data class Block(
        val blockPassing: Boolean = false,
        val exemptOwnSide: Boolean = false,    // friendly pieces don't trigger this occupancy
    ) : Occupancy()

    /** Lethal interaction. Mover occupies the target and the victim is removed.
     *  [captureActions], when set, replace the default capture handling. */
    @Serializable
    data class Capture(
        // If true, a capture requires the victim to be of the opposite side (default false).
        val exemptOwnSide: Boolean = false,
        val captureActions: List<ActionDef>? = null,
    ) : Occupancy()

    /** Friendly stacking: same-side friendly is allowed
     *  when [exemptOwnSide] (default true). Cap by total stack size via [minBlockSize]. */
    @Serializable
    data class Stack(
        // Total stack stays ≤ this size (default 2).
        val minBlockSize: Int = 2,
        // When true, friendly pieces already sharing the square don't prevent a step onto it.
        // When false any occupied square blocks. Default true.
        val exemptOwnSide: Boolean = true,
        // Optional override: when this Stack chain ends in a capture, these actions replace
        // the attacker's default handling.
        val captureActions: List<ActionDef>? = null,
    ) : Occupancy()
}
