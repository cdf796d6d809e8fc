package ir.braranix.app.shared.engine.board

import kotlinx.serialization.Serializable

/**
 * Visual layout of a board: background image, aspect ratio and a
 * [NodePosition] for each node id.
 */
@Serializable
data class BoardLayout(
    /** Resource path or identifier for the board background image. */
    val image: String,
    /** Width / height ratio of the intended image. */
    val aspectRatio: Float,
    /** Renderable position for every Node in BoardLogic.nodes. */
    val nodes: Map<String, NodePosition>,
    /**
     * Optional slot offsets, keyed by id.
     */
    val slots: Map<String, List<SlotOffset>> = emptyMap(),
    /**
     * Optional waypoint positions, keyed by id.
     */
    val edgeWaypoints: Map<String, List<NodePosition>> = emptyMap(),
)
