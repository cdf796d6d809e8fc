/*
 * Lays out seat states as a grid of equal-width cells, drawing each through AppSeatSlot with 12 dp
 * gaps between rows and columns.
 */
package ir.braranix.app.features.rooms.presentation.screen.lobby

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.braranix.app.coreui.component.AppSeatSlot
import ir.braranix.app.coreui.component.SeatSlotState

/**
 * Renders room seats in a two-column grid, filling each row in list order.
 */
@Composable
fun SeatGrid(
    seats: List<SeatSlotState>,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // chunked(2) pairs seats by index, so five seats give rows [0,1], [2,3], [4]; an empty
        // list yields no rows and an empty Column.
        seats.chunked(2).forEach { rowSeats ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each seat's Box takes weight 1f, so two seats split the row width evenly.
                rowSeats.forEach { seatState ->
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        AppSeatSlot(state = seatState)
                    }
                }
                // A lone seat in the last row gets a weighted empty partner, keeping it at half
                // width instead of stretching across the row.
                if (rowSeats.size == 1) {
                    Box(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}
