/*
 * Collects the controller's sound events and sends each contact kind to its play callback,
 * dropping quick repeats and weak hits.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import ir.braranix.app.shared.engine.games.soccer.SoccerContact

internal suspend fun collectSoccerSfx(
    viewModel: SoccerController,
    playKick: () -> Unit,
    playDisc: () -> Unit,
    playWall: () -> Unit,
    playPost: () -> Unit,
) {
    // A kind with no entry counts as last played at -1000 ms.
    val lastPlayed = HashMap<SoccerContact, Long>()
    viewModel.sfx.collect { sfx ->
        val now = soccerNowMs()
        // Skip the same kind of sound if it played less than 70 ms ago.
        if (now - (lastPlayed[sfx.kind] ?: -1_000L) < 70L) return@collect
        // This is stored before the strength check, so a weak hit that plays nothing still blocks
        // that kind for 70 ms.
        lastPlayed[sfx.kind] = now
        when (sfx.kind) {
            SoccerContact.PIECE_BALL -> playKick()
            SoccerContact.PIECE_PIECE -> if (sfx.strength > 40) playDisc()
            SoccerContact.WALL -> if (sfx.strength > 50) playWall()
            SoccerContact.POST -> if (sfx.strength > 30) playPost()
            SoccerContact.GOAL -> Unit
        }
    }
}
