/*
 * Declares one font resource, created lazily once, whose file path is MD followed by
 * font/iransanse_font.ttf. It also adds a collector that registers that font under the key
 * iransanse_font in a map supplied by the caller.
 */
@file:OptIn(InternalResourceApi::class)

package ir.braranix.app.coreui.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/ir.braranix.app.coreui.generated.resources/"

internal val Res.font.iransanse_font: FontResource by lazy {
      FontResource("font:iransanse_font", setOf(
        ResourceItem(setOf(), "${MD}font/iransanse_font.ttf", -1, -1),
      ))
    }

@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("iransanse_font", Res.font.iransanse_font)
}
