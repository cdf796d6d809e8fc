/*
 * Holds a dark and a mid Compose Color; as a plain class, instances compare by reference, not by
 * value.
 */
package ir.braranix.app.features.game.presentation.screen.cuppong

import androidx.compose.ui.graphics.Color

class CupColors(val dark: Color, val mid: Color)
