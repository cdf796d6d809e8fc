/*
 * Sealed, serializable envelope whose variant is chosen by the JSON "type" discriminator: Success
 * holds typed data, Error holds a code, a message and optional raw details.
 */
package ir.braranix.app.shared.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The envelope of every REST response: `{"type":"success","data":…}` or
 * `{"type":"error","code":…,"message":…,"details":…}`. [Error.message] is Persian and shown as is.
 */
@Serializable
sealed class ApiResponse<out T> {
    @Serializable
    @SerialName("success")
    data class Success<out T>(val data: T) : ApiResponse<T>()

    /**
     * Typed as ApiResponse<Nothing>, so through the covariant T one Error value fits a response of
     * any data type; a missing details field decodes as null.
     */
    @Serializable
    @SerialName("error")
    data class Error(
        val code: String,
        val message: String,
        val details: JsonElement? = null,
    ) : ApiResponse<Nothing>()
}
