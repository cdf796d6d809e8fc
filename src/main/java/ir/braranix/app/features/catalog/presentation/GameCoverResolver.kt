package ir.braranix.app.features.catalog.presentation

import ir.braranix.app.coreui.generated.resources.Res
import ir.braranix.app.coreui.generated.resources.basketball_cover
import ir.braranix.app.coreui.generated.resources.bowling_cover
import ir.braranix.app.coreui.generated.resources.cup_pong_cover
import ir.braranix.app.coreui.generated.resources.darts_cover
import ir.braranix.app.coreui.generated.resources.dots_and_boxes_cover
import ir.braranix.app.coreui.generated.resources.exploding_kittens_cover
import ir.braranix.app.coreui.generated.resources.mar_o_pele_cover
import ir.braranix.app.coreui.generated.resources.mench_cover
import ir.braranix.app.coreui.generated.resources.othello_cover
import ir.braranix.app.coreui.generated.resources.raz_jangal_cover
import ir.braranix.app.coreui.generated.resources.soccer_cover
import ir.braranix.app.coreui.generated.resources.takhte_cover
import ir.braranix.app.coreui.generated.resources.titanic_cover_tile

import org.jetbrains.compose.resources.DrawableResource

/**
 * Maps a cover key to a packaged Compose drawable resource. Unknown keys
 * return null.
 */
@Suppress("CyclomaticComplexMethod")
fun resolveGameCover(coverKey: String): DrawableResource? = when (coverKey) {
    "basketball_cover" -> Res.drawable.basketball_cover
    "bowling_cover" -> Res.drawable.bowling_cover
    "soccer_cover" -> Res.drawable.soccer_cover
    "darts_cover" -> Res.drawable.darts_cover
    "mench_cover" -> Res.drawable.mench_cover
    "mar_o_pele_cover" -> Res.drawable.mar_o_pele_cover
    "titanic_cover_tile" -> Res.drawable.titanic_cover_tile
    "raz_jangal_cover" -> Res.drawable.raz_jangal_cover
    "dots_and_boxes_cover" -> Res.drawable.dots_and_boxes_cover
    "exploding_kittens_cover" -> Res.drawable.exploding_kittens_cover
    "cup_pong_cover" -> Res.drawable.cup_pong_cover
    "othello_cover" -> Res.drawable.othello_cover
    "takhte_cover" -> Res.drawable.takhte_cover
    else -> null
}

/** gameIds known to the client. */
val KNOWN_GAME_IDS: Set<String> = setOf(
    "titanic", "raz_jangal",
    "mench", "mench_6", "mar_o_pele", "othello",
    "cup_pong", "basketball", "bowling", "soccer", "takhte", "darts",
    "dots_and_boxes", "exploding_kittens",
)
