package ir.braranix.app.platform

import android.content.Context

// Holds the application context for code that has no other access to one.
object AndroidContextHolder {
    /**
     * Must be assigned before the first read. An earlier read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appContext: Context
}
