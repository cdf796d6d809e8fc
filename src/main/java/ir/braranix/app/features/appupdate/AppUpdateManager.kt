package ir.braranix.app.features.appupdate

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import ir.braranix.app.core.network.ApiResult
import ir.braranix.app.core.network.apiV1BaseUrl
import ir.braranix.app.core.network.safeCall
import ir.braranix.app.platform.AppInfo
import ir.braranix.app.platform.Platform
import ir.braranix.app.platform.openUrl
import ir.braranix.app.shared.appversion.AppVersionResponse
import ir.braranix.app.shared.common.ApiResponse
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.core.annotation.Single

/**
 * Checks the backend for app updates and exposes the result as state the UI can render.
 *
 * Reads `AppInfo.versionCode` from the platform module.
 */
@Single
class AppUpdateManager(
    private val client: HttpClient,
) {
    private val _status = MutableStateFlow<AppUpdateStatus>(AppUpdateStatus.None)
    val status: StateFlow<AppUpdateStatus> = _status.asStateFlow()

    /** Whether the user dismissed the update banner. */
    private val _bannerDismissed = MutableStateFlow(false)
    val bannerDismissed: StateFlow<Boolean> = _bannerDismissed.asStateFlow()

    /**
     * Fetch the latest version info from the backend and update [status]. Does nothing on web;
     * failed requests leave [status] unchanged.
     */
    suspend fun check() {
        if (AppInfo.platform == Platform.WEB) return
        val result = safeCall {
            client.get("$apiV1BaseUrl/app/version").body<ApiResponse<AppVersionResponse>>()
        }
        if (result is ApiResult.Success) {
            // A success whose data is null is ignored, so the previous status stays.
            result.data?.let { info ->
                _status.value = classify(AppInfo.versionCode, info)
            }
        }
    }

    /** Hide the update banner. */
    fun dismissBanner() {
        // Only this method writes the flag; check() never clears it.
        _bannerDismissed.update { true }
    }

    /** Open the update download page, falling back to [DEFAULT_DOWNLOAD_URL]. */
    fun openDownload() {
        val url = when (val s = _status.value) {
            is AppUpdateStatus.Available -> s.info.downloadUrl
            is AppUpdateStatus.Required -> s.info.downloadUrl
            // With no known update, the fallback page is still opened rather than nothing.
            AppUpdateStatus.None -> null
        } ?: DEFAULT_DOWNLOAD_URL
        openUrl(url)
    }

    companion object {
        /** Fallback download page if the backend didn't provide one. */
        const val DEFAULT_DOWNLOAD_URL = "https://app.example/download"

        /**
         * Pure decision: map the running build's versionCode against the backend's tiers.
         */
        fun classify(currentCode: Int, info: AppVersionResponse): AppUpdateStatus = when {
            // Required is tested before the latest tier because a build below the minimum is
            // usually also below latest. Example: min 7, latest 9; current 5 gives Required, 8
            // gives Available, 9 or more gives None.
            currentCode < info.minSupportedVersionCode -> AppUpdateStatus.Required(info)
            currentCode < info.latestVersionCode -> AppUpdateStatus.Available(info)
            else -> AppUpdateStatus.None
        }
    }
}
