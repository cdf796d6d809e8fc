/*
 * Names the supported platforms, each paired with a lowercase string in wireValue.
 */
package ir.braranix.app.platform

enum class Platform(val wireValue: String) {
    ANDROID("android"),
    IOS("ios"),
    DESKTOP("desktop"),
    WEB("web"),
}
