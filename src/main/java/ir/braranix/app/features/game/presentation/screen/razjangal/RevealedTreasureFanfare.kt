package ir.braranix.app.features.game.presentation.screen.razjangal

// Play the tree fanfare once a treasure has been revealed.
internal fun revealedTreasureFanfare(state: GameView, playTreeFanfare: () -> Unit) {
    // Any non-null treasure triggers the fanfare; its contents are not read.
    state.revealedTreasure?.let { playTreeFanfare() }
}
