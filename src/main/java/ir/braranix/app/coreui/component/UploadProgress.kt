/*
 * Byte counts of an upload; fraction divides sent by total, and is 0 when total is not positive.
 */
package ir.braranix.app.coreui.component

data class UploadProgress(
    val sentBytes: Long,
    val totalBytes: Long
) {
    val fraction: Float
        get() = if (totalBytes > 0L) sentBytes.toFloat() / totalBytes else 0f
}
