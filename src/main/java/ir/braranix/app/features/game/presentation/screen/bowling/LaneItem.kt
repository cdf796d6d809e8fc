package ir.braranix.app.features.game.presentation.screen.bowling

/** A draw call with its depth; items are drawn in descending z. */
class LaneItem(val z: Float, val draw: () -> Unit)
