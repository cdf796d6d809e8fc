package ir.braranix.app.features.game.presentation.screen.razjangal

/** A tree node revealed to hold the given treasure. */
data class RevealedTreasure(val treeNodeId: String, val treasureId: String)
