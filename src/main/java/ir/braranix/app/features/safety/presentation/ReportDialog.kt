/*
 * Shows a report dialog that lists every ReportReason as a radio row, with a free-text field
 * below. The chosen reason and the details live in state remembered by this composable. They go to
 * onSubmit only when the send button is pressed, while the cancel button and outside dismissal
 * both call onDismiss.
 */
package ir.braranix.app.features.safety.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.component.AppTextField
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.safety.ReportReason
import ir.braranix.app.shared.safety.SafetyLimits

/**
 * Asks for the reason (required) and optional details of a report against [peerName].
 * Submitting stays disabled until a reason is picked; [onSubmit] gets the details as typed.
 */
@Composable
fun ReportDialog(
    peerName: String,
    onSubmit: (ReportReason, String?) -> Unit,
    onDismiss: () -> Unit,
) {
    // Null until a row or its radio is tapped; after that a selection can be changed but never
    // cleared.
    var reason by remember { mutableStateOf<ReportReason?>(null) }
    // Starts empty and reaches onSubmit as is, so onSubmit gets an empty string rather than null
    // when nothing was typed.
    var details by remember { mutableStateOf("") }

    // The send button is disabled while no reason is chosen, and its click checks reason again, so
    // onSubmit never receives a null reason.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = AppColors.surface,
        titleContentColor = AppColors.text,
        textContentColor = AppColors.textSecondary,
        title = { Text(if (peerName.isBlank()) "گزارش بازیکن" else "گزارش $peerName") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Rows follow the enum's declaration order, and tapping either the whole row or
                // its radio selects that reason.
                ReportReason.entries.forEach { r ->
                    Row(
                        Modifier.fillMaxWidth().clickable { reason = r },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(
                            selected = reason == r,
                            onClick = { reason = r },
                            colors = RadioButtonDefaults.colors(selectedColor = AppColors.accent),
                        )
                        Text(r.labelFa(), color = AppColors.text, style = MaterialTheme.typography.bodyMedium)
                    }
                }
                // Input is cut to SafetyLimits.MAX_REPORT_DETAILS characters on every change, so a
                // paste longer than the limit keeps only its beginning.
                AppTextField(
                    value = details,
                    onValueChange = { details = it.take(SafetyLimits.MAX_REPORT_DETAILS) },
                    placeholder = "توضیحات (اختیاری)",
                    singleLine = false,
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { reason?.let { onSubmit(it, details) } },
                enabled = reason != null,
            ) { Text("ارسال گزارش", color = if (reason != null) AppColors.accent else AppColors.textSecondary) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("انصراف", color = AppColors.textSecondary) }
        },
    )
}

/**
 * Persian labels for each reason. The when has no else branch, so adding a ReportReason entry will
 * not compile until it gets a label here.
 */
private fun ReportReason.labelFa(): String = when (this) {
    ReportReason.SPAM -> "هرزنامه"
    ReportReason.HARASSMENT -> "آزار و توهین"
    ReportReason.INAPPROPRIATE -> "محتوای نامناسب"
    ReportReason.OTHER -> "سایر"
}
