package ir.braranix.app.features.game.presentation.screen.explodingkittens

/** A card moving from [from] to [to]. [card] may be null. */
data class EkFlight(val card: String?, val from: String, val to: String)
