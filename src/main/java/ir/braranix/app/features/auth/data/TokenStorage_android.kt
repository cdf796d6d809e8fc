/*
 * Android factory that builds token storage from the application context kept in
 * AndroidContextHolder.
 */
package ir.braranix.app.features.auth.data

import ir.braranix.app.platform.AndroidContextHolder

fun createTokenStorage(): TokenStorage = AndroidTokenStorage(AndroidContextHolder.appContext)
