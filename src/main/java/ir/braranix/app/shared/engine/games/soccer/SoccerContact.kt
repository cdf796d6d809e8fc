/*
 * Enumerates five soccer contact kinds: piece–ball, piece–piece, wall, post and goal.
 */
package ir.braranix.app.shared.engine.games.soccer

enum class SoccerContact { PIECE_BALL, PIECE_PIECE, WALL, POST, GOAL }
