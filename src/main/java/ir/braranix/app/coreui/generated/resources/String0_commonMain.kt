/*
 * Declares this module's string resources. Each Res.string property is built lazily on its first
 * read and points at a byte range of one compiled strings file. The file-level opt-in permits use
 * of the internal ResourceItem API.
 */
@file:OptIn(InternalResourceApi::class)

package ir.braranix.app.coreui.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * This prefix must match the one in Res.readBytes and Res.getUri.
 */
private const val MD: String = "composeResources/ir.braranix.app.coreui.generated.resources/"

/**
 * Each string is one "string|key|base64" line of values/strings.commonMain.cvr; the two numbers
 * are that line's byte offset and length in the file.
 */
private fun commonMainString(key: String, offset: Long, size: Long): StringResource =
    StringResource("string:$key", key, setOf(
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", offset, size),
    ))

/**
 * close covers bytes 0 to 24. profile starts at 26, so byte 25 between them belongs to neither.
 */
internal val Res.string.close: StringResource by lazy { commonMainString("close", 0, 25) }

internal val Res.string.profile: StringResource by lazy { commonMainString("profile", 26, 35) }
