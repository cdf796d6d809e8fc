/*
 * Entry point for this module's generated resources: readBytes suspends while loading a resource
 * file's bytes, and getUri returns its URI, both through the Compose resources library. The nested
 * empty objects serve as receivers for extension properties such as Res.font.iransanse_font.
 */
package ir.braranix.app.coreui.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

/**
 * readBytes and getUri add the same prefix to every path. For example, "font/iransanse_font.ttf"
 * resolves under composeResources/ir.braranix.app.coreui.generated.resources/.
 */
public object Res {
  @OptIn(InternalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/ir.braranix.app.coreui.generated.resources/" + path)

  @OptIn(InternalResourceApi::class)
  public fun getUri(path: String): String =
    getResourceUri("composeResources/ir.braranix.app.coreui.generated.resources/" + path)

  public object drawable

  public object string

  public object plurals

  public object font

  public object array
}
