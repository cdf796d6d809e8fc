/*
 * Immutable value of three float coordinates x, y and z, with data-class equality and copy.
 */
package ir.braranix.app.features.game.presentation.screen.cuppong

data class BallView(val x: Float, val y: Float, val z: Float)
