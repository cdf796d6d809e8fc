package ir.braranix.app.shared.engine.board

import kotlinx.serialization.Serializable

/**
 * A position on the board. Both coordinates are normalized to `[0,1]`.
 */
@Serializable
data class NodePosition(
    val x: Float,
    val y: Float,
) {
    /**
     * Both ends are allowed; NaN fails these range checks and throws IllegalArgumentException.
     */
    init {
        require(x in 0f..1f) { "NodePosition.x must be in [0,1], was $x" }
        require(y in 0f..1f) { "NodePosition.y must be in [0,1], was $y" }
    }
}
