/*
 * Ball panel geometry: center points and corner point lists as float arrays.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

internal class BallPanels(val centers: List<FloatArray>, val corners: List<List<FloatArray>>)
