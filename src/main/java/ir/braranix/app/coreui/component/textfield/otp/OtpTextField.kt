/*
 * Shows a code entry as a row of fixed-size cells drawn over one invisible BasicTextField, which
 * owns focus and keyboard input. Each edit is normalized, filtered and cut to length before it
 * reaches onCodeChange, and onComplete is called whenever the result has exactly length
 * characters. The cells read the caller's code parameter rather than the raw input, so the caller
 * must pass the sanitized value back for the cells to update. Focus and the soft keyboard are
 * requested when the field first composes and whenever autoFocus or enabled changes.
 */
package ir.braranix.app.coreui.component.textfield.otp

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import ir.braranix.app.coreui.app.ProvideLayoutDirection
import ir.braranix.app.coreui.component.input.appInputGlass
import ir.braranix.app.coreui.component.textfield.input.PersianToEnglishDigitsProcessor
import ir.braranix.app.coreui.designsystem.glass.appGlassBorder

import kotlinx.coroutines.delay

@Composable
fun OtpTextField(
    code: String,
    onCodeChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    length: Int = 6,
    enabled: Boolean = true,
    isError: Boolean = false,
    autoFocus: Boolean = true,
    onComplete: ((String) -> Unit)? = null,
    cellSize: Dp = 48.dp,
    readOnly: Boolean = false,
    hasBackground: Boolean = false,
) {
    // The requester is remembered so the same instance survives recomposition, and it is attached
    // to the text field's modifier, so requestFocus targets the hidden field.
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    LaunchedEffect(autoFocus, enabled) {
        if (!autoFocus || !enabled) return@LaunchedEffect
        // If autoFocus or enabled changes during this 200 ms wait, LaunchedEffect cancels the
        // running block and starts it again, so focus is requested only under the latest values.
        delay(200)
        focusRequester.requestFocus()
        keyboardController?.show()
    }

    // Left-to-right layout keeps cell 0 on the left under a right-to-left locale, matching the
    // character order in code.
    ProvideLayoutDirection(LayoutDirection.Ltr) {
        BasicTextField(
            value = code,
            onValueChange = remember(length, onCodeChange, onComplete) {
                { input: String ->
                    val normalized = PersianToEnglishDigitsProcessor.process(input)
                    // Persian digits are converted before filtering, so they count as input. Then
                    // everything but letters and digits is dropped (room codes have letters) and the
                    // rest is cut to length. With length 6, pasting "12 34 5678" gives "123456".
                    val sanitized = normalized.filter { it.isLetterOrDigit() }.take(length)
                    onCodeChange(sanitized)
                    // This also fires again when a full field receives more input. Typing "7" into
                    // "123456" gives "1234567", which is cut back to "123456", and onComplete is
                    // called with it once more.
                    if (sanitized.length == length) onComplete?.invoke(sanitized)
                }
            },
            modifier = modifier.focusRequester(focusRequester),
            enabled = enabled,
            readOnly = readOnly,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Ascii,
                imeAction = ImeAction.Done,
            ),
            singleLine = true,
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.Center,
                ) {
                    // The real text field stays invisible; the cells below render its value.
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .alpha(0f),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // The inner field fills the cell area through matchParentSize, so a tap on
                        // the cells lands on the real input even though it is fully transparent.
                        innerTextField()
                    }

                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // A cell is drawn for every position, whatever the length of code. With
                        // code "12" and length 6, cells 0 and 1 show characters, cell 2 is current
                        // and cells 3 to 5 are empty.
                        repeat(length) { index ->
                            val char = code.getOrNull(index)?.toString().orEmpty()
                            // Only the cell at index code.length counts as current, so a full code
                            // highlights no cell.
                            val isCurrent = code.length == index
                            val shape = RoundedCornerShape(12.dp)
                            // The error color overrides the current-cell highlight.
                            val borderColor = when {
                                isError -> MaterialTheme.colorScheme.error
                                isCurrent -> MaterialTheme.colorScheme.primary
                                else -> MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
                            }
                            val borderWidth = if (isCurrent) 1.5.dp else 1.dp
                            // When hasBackground is true, appInputGlass replaces the border, so
                            // borderColor and borderWidth are not used on that path.
                            val cellModifier = Modifier
                                .size(cellSize)
                                .then(
                                    if (hasBackground) Modifier.appInputGlass(shape)
                                    else Modifier.appGlassBorder(borderWidth, borderColor, shape)
                                )
                            Box(
                                modifier = cellModifier,
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    text = char,
                                    style = MaterialTheme.typography.titleMedium,
                                )
                            }
                        }
                    }
                }
            },
        )
    }
}
