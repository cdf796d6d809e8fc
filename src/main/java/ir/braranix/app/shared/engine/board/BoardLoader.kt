/*
 * Decodes board JSON into a BoardDefinition and rejects inconsistent boards by throwing
 * BoardValidationException. Both entry points decode with the same lenient Json instance and
 * validate the logic first. Only parseDefinition then checks the optional layout against the
 * logic's node ids. Checks stop at the first failure, so one exception reports one problem.
 */
package ir.braranix.app.shared.engine.board

import kotlinx.serialization.json.Json

/**
 * Loads a [BoardDefinition] from a string and validates referential integrity:
 * every [EdgeDef] endpoint must reference a defined [NodeDef];
 * [BoardLogic.startNodes] / [BoardLogic.endNodes] must reference defined nodes.
 */
object BoardLoader {

    /**
     * Extra JSON fields are ignored rather than failing decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Any layout in the JSON is decoded but not validated here.
     */
    fun parseLogic(boardJson: String): BoardLogic {
        val definition = json.decodeFromString(BoardDefinition.serializer(), boardJson)
        validateLogic(definition.logic)
        return definition.logic
    }

    fun parseDefinition(boardJson: String): BoardDefinition {
        val definition = json.decodeFromString(BoardDefinition.serializer(), boardJson)
        validateLogic(definition.logic)
        // With no layout, only the logic checks run.
        definition.layout?.let { layout ->
            validateLayout(definition.logic, layout)
        }
        return definition
    }

    private fun validateLogic(logic: BoardLogic) {
        val nodeIds = logic.nodes.map { it.id }.toSet()
        // Duplicate ids collapse in the set, so ids a, b, a give 2 against 3 nodes; on failure the
        // message lambda itself throws BoardValidationException.
        require(nodeIds.size == logic.nodes.size) {
            throw BoardValidationException("Duplicate node ids found in board")
        }

        for (edge in logic.edges) {
            if (edge.from !in nodeIds) {
                throw BoardValidationException("Edge references unknown node '${edge.from}'")
            }
            if (edge.to !in nodeIds) {
                throw BoardValidationException("Edge references unknown node '${edge.to}'")
            }
        }

        // endNodes may be empty, but startNodes may not.
        if (logic.startNodes.isEmpty()) {
            throw BoardValidationException("Board must declare at least one startNode")
        }

        for (startNode in logic.startNodes) {
            if (startNode !in nodeIds) {
                throw BoardValidationException("startNodes references unknown node '$startNode'")
            }
        }

        for (endNode in logic.endNodes) {
            if (endNode !in nodeIds) {
                throw BoardValidationException("endNodes references unknown node '$endNode'")
            }
        }

    }

    /**
     * Layout node keys must match logic node ids exactly, in both directions; slots and
     * edgeWaypoints are not checked.
     */
    private fun validateLayout(logic: BoardLogic, layout: BoardLayout) {
        val logicIds = logic.nodes.map { it.id }.toSet()
        for (node in logic.nodes) {
            if (node.id !in layout.nodes) {
                throw BoardValidationException("Node '${node.id}' has no coordinates in layout")
            }
        }
        for (layoutId in layout.nodes.keys) {
            if (layoutId !in logicIds) {
                throw BoardValidationException("Layout references unknown node '$layoutId'")
            }
        }
    }
}
