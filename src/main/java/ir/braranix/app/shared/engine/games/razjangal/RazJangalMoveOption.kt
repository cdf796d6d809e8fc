package ir.braranix.app.shared.engine.games.razjangal

data class RazJangalMoveOption(
    val dieIndex: Int,
    val steps: Int,
    /** Nodes along the move, the landing node last. */
    val path: List<String>,
) {
    /**
     * Throws NoSuchElementException when path is empty, so every option needs a node.
     */
    val landing: String get() = path.last()
}
