// Stand-in for two functions of the kyant backdrop library (io.github.kyant0:backdrop) that the
// only served version, 1.0.0, lacks: whether the platform can run render effects (blur, colour
// filters; API 31+) and runtime shaders (lens, vibrancy; API 33+). Written from the app's calls.
package com.kyant.backdrop

import android.os.Build

fun isRenderEffectSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

fun isRuntimeShaderSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
