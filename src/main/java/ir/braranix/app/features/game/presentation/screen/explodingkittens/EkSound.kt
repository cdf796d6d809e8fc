/*
 * Maps each sound cue to an asset path under files/. ekSoundsFor chooses cues from game events,
 * and EkUiState carries them to the screen.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

// ── Sound cues ───────────────────────────────────────────────────────────
enum class EkSound(val file: String) {
    CARD_PLAY("files/ek_card_play.wav"),
    DRAW("files/ek_card_draw.wav"),
    SHUFFLE("files/ek_shuffle.wav"),
    EXPLOSION("files/ek_explosion.wav"),
    DEFUSE("files/ek_defuse.wav"),
    NOPE("files/ek_nope.wav"),
    ATTACK("files/ek_attack.wav"),
    STEAL("files/ek_steal.wav"),
    FUTURE("files/ek_future.wav"),
    SKIP("files/ek_skip.wav"),
}
