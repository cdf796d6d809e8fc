/*
 * Suspending store for the token pair; SessionManager treats a null refresh token as signed out.
 */
package ir.braranix.app.features.auth.data

interface TokenStorage {
    suspend fun saveTokens(accessToken: String, refreshToken: String)
    suspend fun getAccessToken(): String?
    suspend fun getRefreshToken(): String?
    suspend fun clear()
}
