package ir.braranix.app.features.game.presentation.screen.marpele

/** Rolls the dice through the controller. */
private fun diceRollAction(controller: MarPeleGameController): () -> Unit = controller::roll
