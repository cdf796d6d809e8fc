/*
 * Serializable app version payload: latest version code and name, minimum supported version code,
 * and download URL.
 */
package ir.braranix.app.shared.appversion

import kotlinx.serialization.Serializable

@Serializable
data class AppVersionResponse(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val minSupportedVersionCode: Int,
    val downloadUrl: String
)
