package ir.braranix.app.platform

/**
 * The "get the app" destination for the current platform.
 *
 * Web has no app to download, so it points to the site itself.
 */
object StoreLinks {

    /** Where this build should send people to install the app. */
    fun current(): String = when (AppInfo.platform) {
        // Android and iOS send people to their store pages.
        Platform.ANDROID -> "https://play.google.com/store/apps/details?id=YOUR_APP_ID"
        Platform.IOS -> "https://apps.apple.com/app/id0000000000"
        // No store for these — link to the site.
        Platform.DESKTOP -> "https://game.example/download"
        // Web already runs on the site, so it opens the root rather than /download.
        Platform.WEB -> "https://game.example"
    }
}
