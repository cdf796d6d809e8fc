package ir.braranix.app.features.game.presentation.screen.basketball

// Orders court items by descending depth.
class DepthDescendingComparator : Comparator<BasketballCourtItem> {
    /**
     * The arguments are swapped to reverse the order, so z 3 sorts before z 1.
     */
    override fun compare(a: BasketballCourtItem, b: BasketballCourtItem): Int = b.z.compareTo(a.z)
}
