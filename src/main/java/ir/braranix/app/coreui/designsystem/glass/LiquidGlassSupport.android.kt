/*
 * Collects the API level, the hardware acceleration of the current view, and the library's
 * render-effect and runtime-shader checks, then leaves the decision to supportsAndroidLiquidGlass.
 */
package ir.braranix.app.coreui.designsystem.glass

import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalView
import com.kyant.backdrop.isRenderEffectSupported
import com.kyant.backdrop.isRuntimeShaderSupported

@Composable
fun isLiquidGlassSupported(): Boolean {
    val sdk = Build.VERSION.SDK_INT
    val hw = LocalView.current.isHardwareAccelerated
    return supportsAndroidLiquidGlass(
        apiLevel = sdk,
        hardwareAccelerated = hw,
        renderEffectsSupported = isRenderEffectSupported(),
        runtimeShadersSupported = isRuntimeShaderSupported(),
    )
}
