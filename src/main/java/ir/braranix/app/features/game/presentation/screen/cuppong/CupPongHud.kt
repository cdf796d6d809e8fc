package ir.braranix.app.features.game.presentation.screen.cuppong

import androidx.compose.ui.graphics.Color

/** Rack colours for a seat: blue for seat 0, red for any other seat. */
internal fun cupColors(seat: Int): CupColors =
    if (seat == 0) CupColors(Color(0xFF1B3FAE), Color(0xFF3A63E0))
    else CupColors(Color(0xFFA81F2B), Color(0xFFE5484D))
