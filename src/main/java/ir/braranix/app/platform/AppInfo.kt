/*
 * Exposes the build version values and the Android platform as runtime properties.
 */
package ir.braranix.app.platform

object AppInfo {
    val versionName: String = AppBuild.VERSION_NAME
    val versionCode: Int = AppBuild.VERSION_CODE
    val platform: Platform = Platform.ANDROID
}
