/*
 * Compile-time version constants that AppInfo copies into its runtime properties.
 */
package ir.braranix.app.platform

object AppBuild {
    const val VERSION_CODE = 24
    const val VERSION_NAME = "1.3.12"
}
