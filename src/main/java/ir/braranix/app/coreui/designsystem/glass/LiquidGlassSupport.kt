package ir.braranix.app.coreui.designsystem.glass

/**
 * Full liquid glass is an Android-only, API 33+ hardware-accelerated feature
 * that also needs render effects and runtime shaders.
 */
fun supportsAndroidLiquidGlass(
    apiLevel: Int,
    hardwareAccelerated: Boolean,
    renderEffectsSupported: Boolean,
    runtimeShadersSupported: Boolean,
): Boolean = apiLevel >= 33 && hardwareAccelerated && renderEffectsSupported && runtimeShadersSupported
