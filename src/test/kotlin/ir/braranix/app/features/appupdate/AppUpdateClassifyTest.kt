/*
 * Checks AppUpdateManager.classify at the edges around the minimum supported and latest version
 * codes. With a minimum of 7 and a latest of 9, a build below 7 must update, builds 7 and 8 are
 * offered an update, and 9 or later need nothing.
 */
package ir.braranix.app.features.appupdate

import ir.braranix.app.shared.appversion.AppVersionResponse
import org.junit.Assert.assertEquals
import org.junit.Test

class AppUpdateClassifyTest {
    private val info = AppVersionResponse(
        latestVersionCode = 9,
        latestVersionName = "1.4.0",
        minSupportedVersionCode = 7,
        downloadUrl = "https://app.example/get",
    )

    @Test
    fun belowMinimumIsRequiredBelowLatestIsAvailableElseNone() {
        // The minimum is inclusive: 7 is still supported, while 6 is not.
        assertEquals(AppUpdateStatus.Required(info), AppUpdateManager.classify(6, info))
        assertEquals(AppUpdateStatus.Available(info), AppUpdateManager.classify(7, info))
        assertEquals(AppUpdateStatus.Available(info), AppUpdateManager.classify(8, info))
        // A build equal to the latest or newer gets no offer.
        assertEquals(AppUpdateStatus.None, AppUpdateManager.classify(9, info))
        assertEquals(AppUpdateStatus.None, AppUpdateManager.classify(10, info))
    }
}
