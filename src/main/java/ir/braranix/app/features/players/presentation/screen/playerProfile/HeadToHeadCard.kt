/*
 * Renders a glass card summing up a head-to-head record against another player: a title, then an
 * empty-state message when wins, losses and draws total zero, otherwise three centered totals
 * followed by one row per game. Game rows are labelled from a game-id map built out of the cached
 * catalog, falling back to the raw id. Every number shown passes through fa, which swaps ASCII
 * digits for Persian ones.
 */
package ir.braranix.app.features.players.presentation.screen.playerProfile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.component.AppGlassSurface
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.catalog.application.usecase.GetCatalogUseCase
import ir.braranix.app.shared.users.HeadToHeadResponse

import org.koin.compose.koinInject

@Composable
fun HeadToHeadCard(record: HeadToHeadResponse) {
    // Game id -> Persian name, taken from the cached catalog.
    val getCatalogUseCase = koinInject<GetCatalogUseCase>()
    // remember has no keys, so the map is built once on first composition; if cached() returns
    // null then, the map stays empty and rows show raw game ids until the card re-enters
    // composition.
    val names = remember { getCatalogUseCase.cached()?.games?.associate { it.id to it.nameFa } ?: emptyMap() }

    AppGlassSurface(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("بازی‌های مشترک", color = AppColors.text, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            // A zero total selects the message branch, so with 0/0/0 the per-game list is hidden
            // even when games is non-empty.
            if (record.wins + record.losses + record.draws == 0) {
                Text("هنوز با هم بازی آنلاین نکرده‌اید.", color = AppColors.textSecondary, style = MaterialTheme.typography.bodyMedium)
            } else {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    Tally("برد من", record.wins, AppColors.accent)
                    Tally("مساوی", record.draws, AppColors.textSecondary)
                    // Losses are shown as the opponent's wins, in the error color.
                    Tally("برد او", record.losses, AppColors.error)
                }
                // One row per entry, in the order the response lists them.
                record.games.forEach { g ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) gives the name all leftover width, pushing the tally text to
                        // the row's end.
                        Text(names[g.gameId] ?: g.gameId, Modifier.weight(1f), color = AppColors.text, style = MaterialTheme.typography.bodyMedium)
                        // fa offsets each digit from the Persian zero, so 12 becomes the Persian
                        // digits one and two; any other character, such as a minus sign, passes
                        // through unchanged.
                        Text("${fa(g.wins)} برد · ${fa(g.draws)} مساوی · ${fa(g.losses)} باخت", color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

/**
 * Stacks a bold headline number over a small secondary label, centered horizontally.
 */
@Composable
private fun Tally(label: String, value: Int, color: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            fa(value),
            color = color,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
        )
        Text(label, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
    }
}

// Formats a number with Persian digits.
private fun fa(n: Int): String = n.toString().map { c ->
    when (c) {
        in '0'..'9' -> ('۰'.code + (c - '0')).toChar()
        else -> c
    }
}.joinToString("")
