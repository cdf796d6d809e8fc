package ir.braranix.app.platform

/**
 * Android actual of the shared AppInfo, with the version taken from AppBuild.
 */
actual object AppInfo {
    actual val versionName: String = AppBuild.VERSION_NAME
    actual val versionCode: Int = AppBuild.VERSION_CODE
    actual val platform: Platform = Platform.ANDROID
}
