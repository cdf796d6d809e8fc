package ir.braranix.app.features.game.presentation.screen.basketball

// A drawable piece of the court; items are drawn sorted by descending depth (z).
class BasketballCourtItem(val z: Float, val draw: () -> Unit)
