package ir.braranix.app.coreui.sound

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue

import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.haptics.GameFeedbackSettings

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

// Per-event one-shot and stoppable sound resources, the shared
// [rememberSoundEffect]/[rememberStoppableSound] builders and the
// turn-passed edge detection. Resource bytes are loaded with
// `Res.readBytes` and cached per composition before being handed to the
// platform [SoundEffectPlayer].

@Composable fun rememberDiceRollSound(): () -> Unit = rememberSoundEffect("files/dice_roll.wav")

/** Step of a piece across a square. */
@Composable fun rememberPieceStepSound(): () -> Unit = rememberSoundEffect("files/piece_step.wav")

/** A piece capturing another one. */
@Composable fun rememberPieceCaptureSound(): () -> Unit = rememberSoundEffect("files/piece_capture.wav")

/** Tree fanfare. */
@Composable fun rememberTreeFanfareSound(): () -> Unit = rememberSoundEffect("files/tree_fanfare.wav")

/** Cue for "your turn". */
@Composable fun rememberYourTurnSound(): () -> Unit = rememberSoundEffect("files/your_turn.wav")

/** Game win fanfare. */
@Composable fun rememberGameWinSound(): () -> Unit = rememberSoundEffect("files/game_win.wav")

/** Cue for a lost game. */
@Composable fun rememberGameLoseSound(): () -> Unit = rememberSoundEffect("files/game_lose.wav")

/** Chime for a correct guess. */
@Composable fun rememberGuessCorrectSound(): () -> Unit = rememberSoundEffect("files/guess_correct.wav")

/** Soft bonk for a wrong guess. */
@Composable fun rememberGuessWrongSound(): () -> Unit = rememberSoundEffect("files/guess_wrong.wav")

/** Basketball bounce. */
@Composable fun rememberBasketballBounceSound(): () -> Unit = rememberSoundEffect("files/basketball_bounce.wav")

/** Basketball hitting the rim. */
@Composable fun rememberBasketballRimSound(): () -> Unit = rememberSoundEffect("files/basketball_rim.wav")

/** Ball passing through the net. */
@Composable fun rememberBasketballSwishSound(): () -> Unit = rememberSoundEffect("files/basketball_swish.wav")

/** Bowling pin knocking another pin. */
@Composable fun rememberBowlingPinSound(): () -> Unit = rememberSoundEffect("files/bowling_pin.wav")

/** Pin dropping to the lane. */
@Composable fun rememberBowlingPinDropSound(): () -> Unit = rememberSoundEffect("files/bowling_pin_drop.wav")

/** Ball disappearing into the pit. */
@Composable fun rememberBowlingPitSound(): () -> Unit = rememberSoundEffect("files/bowling_pit.wav")

/** Strike flourish. */
@Composable fun rememberBowlingStrikeSound(): () -> Unit = rememberSoundEffect("files/bowling_strike.wav")

/** Ball-roll rumble. */
@Composable fun rememberBowlingRollSound(): () -> Unit = rememberSoundEffect("files/bowling_roll.wav")

/** Ping-pong ball bouncing on the table. */
@Composable fun rememberPingPongBounceSound(): () -> Unit = rememberSoundEffect("files/pingpong_bounce.wav")

/** Ping-pong paddle hit. */
@Composable fun rememberPingPongHitSound(): () -> Unit = rememberSoundEffect("files/pingpong_hit.wav")

/** Generic throw whoosh. */
@Composable fun rememberThrowSound(): () -> Unit = rememberSoundEffect("files/throw_whoosh.wav")

/** Soft UI tap/pop. */
@Composable fun rememberUiPopSound(): () -> Unit = rememberSoundEffect("files/ui_pop.wav")

/** Incoming-chat-message ding. */
@Composable fun rememberChatDingSound(): () -> Unit = rememberSoundEffect("files/chat_ding.wav")

/** Countdown tick. */
@Composable fun rememberCountdownBeepSound(): () -> Unit = rememberSoundEffect("files/countdown_beep.wav")

/** Countdown's final "go" cue. */
@Composable fun rememberCountdownGoSound(): () -> Unit = rememberSoundEffect("files/countdown_go.wav")

/** Turn-passed cue, played by [TurnPassedSound]. */
@Composable fun rememberTurnPassedSound(): () -> Unit = rememberSoundEffect("files/turn_passed.wav")

/**
 * Watches [isMyTurn] across recompositions and fires the "turn passed"
 * cue ([rememberTurnPassedSound]) exactly when the turn leaves the local
 * player. The first composition (already someone else's turn) does not play.
 */
@Composable
fun TurnPassedSound(isMyTurn: Boolean, enabled: Boolean = true) {
    val play = rememberTurnPassedSound()
    // Seeded with the first isMyTurn value, so the first effect run sees no change and stays
    // silent.
    var wasMine by remember { mutableStateOf(isMyTurn) }
    androidx.compose.runtime.LaunchedEffect(isMyTurn) {
        // Plays only on a true-to-false change; enabled is read only when isMyTurn changes, so
        // toggling it alone never plays.
        if (wasMine && !isMyTurn && enabled) play()
        // Updated even when disabled, so turning sound back on cannot replay a change that already
        // happened.
        wasMine = isMyTurn
    }
}

// ── Resource loading + the shared launch skeleton ──────────────

/**
 * Builds a "play this bundled sound" action for [resourcePath]: preloads
 * the resource's bytes once via `Res.readBytes` and hands them to the
 * platform [SoundEffectPlayer] when invoked, if sound is enabled in
 * [GameFeedbackSettings].
 */
@Composable
fun rememberSoundEffect(resourcePath: String): () -> Unit {
    val player = rememberSoundEffectPlayer()
    val scope = rememberCoroutineScope()
    // A one-slot array keeps the bytes across recompositions without being observable state, so
    // filling it never recomposes. The preload and every play share this slot.
    val bytesHolder = remember { arrayOfNulls<ByteArray>(1) }
    // Preloads once on entering the composition so the first play usually finds the bytes cached.
    LaunchedEffect(Unit) { loadBytes(resourcePath, bytesHolder) }
    // Keyed so callers get the same lambda across recompositions; the holder is read through, not
    // captured by value.
    return remember(player, scope, resourcePath) {
        {
            // The setting is checked on each invocation, so a change applies to the next play.
            if (GameFeedbackSettings.soundEnabled) {
                scope.launch {
                    // If the preload has not finished or failed, this loads again; a null result
                    // skips playback, and the next call retries.
                    loadBytes(resourcePath, bytesHolder)?.let(player::play)
                }
            }
        }
    }
}

/**
 * Resolves [resourcePath]'s bytes (cached in [holder]; loads via
 * `Res.readBytes(resourcePath)` on first call). Returns null if loading fails.
 */
private suspend fun loadBytes(resourcePath: String, holder: Array<ByteArray?>): ByteArray? {
    // A cache hit returns without touching the resource.
    holder[0]?.let { return it }
    return try {
        Res.readBytes(resourcePath).also { holder[0] = it }
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (failure: Throwable) {
        // The holder stays null here, so every later call tries the load again.
        println("Dice sound: failed to load $resourcePath: $failure")
        return null
    }
}

/** Soccer kick. */
@Composable fun rememberSoccerKickSound(): () -> Unit = rememberSoundEffect("files/soccer_kick.wav")

/** Disc hitting another disc. */
@Composable fun rememberSoccerDiscHitSound(): () -> Unit = rememberSoundEffect("files/soccer_disc_hit.wav")

/** Disc hitting a pitch edge. */
@Composable fun rememberSoccerWallSound(): () -> Unit = rememberSoundEffect("files/soccer_wall.wav")

/** Disc hitting the goalpost. */
@Composable fun rememberSoccerPostSound(): () -> Unit = rememberSoundEffect("files/soccer_post.wav")

/** End-of-match full-time whistle. */
@Composable fun rememberSoccerFullTimeSound(): () -> Unit = rememberSoundEffect("files/soccer_fulltime.wav")

/** Referee whistle. */
@Composable fun rememberSoccerWhistleSound(): () -> Unit = rememberSoundEffect("files/soccer_whistle.wav")

// ── Stoppable sounds ──────────────────────────────────────
//
// Sounds that need both `play` and `stop`; built on the same
// [rememberSoundEffectPlayer] primitive, with `stop` mapped to
// [SoundEffectPlayer.stopAll].

/** Like [rememberSoundEffect], but returns a [StoppableSound] whose stop silences this player. */
@Composable
fun rememberStoppableSound(resourcePath: String): StoppableSound {
    val player = rememberSoundEffectPlayer()
    val scope = rememberCoroutineScope()
    val bytesHolder = remember { arrayOfNulls<ByteArray>(1) }
    LaunchedEffect(Unit) { loadBytes(resourcePath, bytesHolder) }
    // Stop anything still playing when this leaves the composition.
    DisposableEffect(player) { onDispose { player.stopAll() } }
    // Stop this player as soon as sound gets disabled.
    val soundEnabled = GameFeedbackSettings.soundEnabled
    // Keyed on the setting value, so stopping happens on a recomposition that sees it turn off;
    // turning it back on starts nothing.
    LaunchedEffect(player, soundEnabled) {
        if (!soundEnabled) player.stopAll()
    }
    // Same caching and key rules as in rememberSoundEffect.
    return remember(player, scope, resourcePath) {
        StoppableSound(
            play = {
                if (GameFeedbackSettings.soundEnabled) {
                    // Playback is still gated at call time, because the setting can change between
                    // composition and the call.
                    scope.launch { loadBytes(resourcePath, bytesHolder)?.let(player::play) }
                }
            },
            stop = { player.stopAll() },
        )
    }
}

/** Crowd murmur loop. */
@Composable fun rememberSoccerCrowdLoop(): StoppableSound = rememberStoppableSound("files/soccer_crowd_loop.wav")

/** Crowd cheer. */
@Composable fun rememberSoccerCrowdCheer(): StoppableSound = rememberStoppableSound("files/soccer_crowd_cheer.wav")

/** Goal roar. */
@Composable fun rememberSoccerGoalRoar(): StoppableSound = rememberStoppableSound("files/soccer_goal_roar.wav")
