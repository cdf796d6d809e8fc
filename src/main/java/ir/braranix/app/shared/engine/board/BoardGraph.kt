/*
 * Builds a graph from board logic once in the constructor and then answers path queries over it.
 * The node and adjacency maps are only read afterwards, by the fixed-length path enumerator and
 * the breadth-first shortest-path search. Neighbour order follows edge-list order, which sets the
 * order of the results.
 */
package ir.braranix.app.shared.engine.board

/** Node lookup and adjacency lists built from a [BoardLogic]; undirected edges are added both ways. */
class BoardGraph(logic: BoardLogic) {
    private val nodeById: Map<String, NodeDef> = logic.nodes.associateBy { it.id }
    private val adjacency: Map<String, List<String>> =
        buildMap<String, MutableList<String>> {
            for (n in logic.nodes) put(n.id, mutableListOf())
            for (e in logic.edges) {
                // getValue throws if an edge names an unknown node; isolated nodes still keep
                // their empty list.
                getValue(e.from).add(e.to)
                if (!e.directed) getValue(e.to).add(e.from)
            }
        }

    fun node(id: String): NodeDef = nodeById.getValue(id)

    fun neighbors(nodeId: String): List<String> = adjacency[nodeId] ?: emptyList()

    /** All `steps`-length paths from [from] (revisits allowed; cycles broken by length). */
    fun pathsOfLength(from: String, steps: Int, isBlocked: (String) -> Boolean = { false }): List<List<String>> {
        // Zero or negative steps give only the start, e.g. steps=0 returns [[from]].
        if (steps <= 0) return listOf(listOf(from))
        val results = ArrayList<List<String>>()

        fun walk(cur: String, remaining: Int, path: List<String>) {
            if (remaining == 0) {
                results.add(path)
                return
            }
            for (nb in neighbors(cur)) {
                // Blocked nodes are never entered, but the start node itself is never checked.
                if (!isBlocked(nb)) {
                    walk(nb, remaining - 1, path + nb)
                }
            }
        }
        walk(from, steps, listOf(from))
        return results
    }

    /** BFS shortest path from [from] to [to], or null. */
    fun shortestPath(from: String, to: String): List<String>? {
        if (from == to) return listOf(from)
        val visited = mutableSetOf(from)
        val q: ArrayDeque<List<String>> = ArrayDeque()
        q.add(listOf(from))
        while (q.isNotEmpty()) {
            val path = q.removeFirst()
            for (nb in neighbors(path.last())) {
                // The target is tested when it is discovered, so for edges a-b and b-c the search
                // returns [a,b,c] without queueing c.
                if (nb == to) return path + nb
                if (visited.add(nb)) q.add(path + nb)
            }
        }
        return null
    }
}
