/*
 * Keeps the access and refresh tokens in a private SharedPreferences file, running every read and
 * write on the IO dispatcher so callers can suspend from any thread.
 */
package ir.braranix.app.features.auth.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AndroidTokenStorage(
    context: Context,
) : TokenStorage {
    private val prefs: SharedPreferences = context.getSharedPreferences("tileh_tokens", Context.MODE_PRIVATE)

    /**
     * apply() updates memory at once and disk later, so a read right after saving sees the new
     * tokens before the file is flushed.
     */
    override suspend fun saveTokens(accessToken: String, refreshToken: String) =
        withContext(Dispatchers.IO) {
            prefs.edit()
                .putString(KEY_ACCESS, accessToken)
                .putString(KEY_REFRESH, refreshToken)
                .apply()
        }

    /**
     * Returns null when nothing has been saved or after clear.
     */
    override suspend fun getAccessToken(): String? = withContext(Dispatchers.IO) {
        prefs.getString(KEY_ACCESS, null)
    }

    override suspend fun getRefreshToken(): String? = withContext(Dispatchers.IO) {
        prefs.getString(KEY_REFRESH, null)
    }

    /**
     * Wipes every key in the file, not only the two token keys.
     */
    override suspend fun clear() =
        withContext(Dispatchers.IO) {
            prefs.edit().clear().apply()
        }

    private companion object {
        const val KEY_ACCESS = "access_token"
        const val KEY_REFRESH = "refresh_token"
    }
}
