/*
 * Builds lookup maps from resource name to resource for each resource kind on Res, computing each
 * one by lazy on first access and caching it afterwards. Each map starts as a fresh mutable map
 * that collector functions fill with put calls. The string, string array and plural maps stay
 * empty, while the drawable and font maps are filled by their collectors.
 */
@file:OptIn(InternalResourceApi::class)

package ir.braranix.app.coreui.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

internal val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    val result = mutableMapOf<String, DrawableResource>()
    _collectCommonMainDrawable0Resources(result)
    // The two drawable collectors write into the same map in this order, so if both put the same
    // key, the second entry replaces the first.
    _collectCommonMainDrawable1Resources(result)
    result
}

internal val Res.allStringResources: Map<String, StringResource> by lazy {
    val result = mutableMapOf<String, StringResource>()
    result
}

internal val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    val result = mutableMapOf<String, StringArrayResource>()
    result
}

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    val result = mutableMapOf<String, PluralStringResource>()
    result
}

internal val Res.allFontResources: Map<String, FontResource> by lazy {
    val result = mutableMapOf<String, FontResource>()
    _collectCommonMainFont0Resources(result)
    result
}
