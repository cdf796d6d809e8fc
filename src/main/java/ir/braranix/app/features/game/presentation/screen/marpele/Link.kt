/*
 * Immutable value pairing two string endpoints with a snake flag; equality compares all three
 * fields.
 */
package ir.braranix.app.features.game.presentation.screen.marpele

internal data class Link(val from: String, val to: String, val isSnake: Boolean)
