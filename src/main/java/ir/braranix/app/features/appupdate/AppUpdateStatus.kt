package ir.braranix.app.features.appupdate

import ir.braranix.app.shared.appversion.AppVersionResponse

/**
 * UI state of the update check.
 */
sealed interface AppUpdateStatus {
    /** No update needed, or no check done yet. */
    data object None : AppUpdateStatus

    /** A newer version exists but this build is still supported. */
    data class Available(val info: AppVersionResponse) : AppUpdateStatus

    /** This build is below `minSupportedVersionCode`. */
    data class Required(val info: AppVersionResponse) : AppUpdateStatus
}
