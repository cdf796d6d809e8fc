/*
 * Immutable bowling value bundling an id, rel, pin count, kind text, nested rolls lists and a
 * frame number.
 */
package ir.braranix.app.features.game.presentation.screen.bowling

data class ScoreFlash(val id: Int, val rel: Int, val pins: Int, val kind: String,
                      val rolls: List<List<Int>>, val frame: Int)
