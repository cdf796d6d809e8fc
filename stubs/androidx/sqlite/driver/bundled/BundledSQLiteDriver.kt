/*
 * Stand-in for androidx.sqlite:sqlite-bundled's BundledSQLiteDriver, whose served artifact only
 * carries native libraries that a desktop JVM can't load. It hands every connection on to
 * AndroidSQLiteDriver (sqlite-framework-android), which runs over Android's own SQLite.
 */
package androidx.sqlite.driver.bundled

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteDriver
import androidx.sqlite.driver.AndroidSQLiteDriver

class BundledSQLiteDriver : SQLiteDriver {
    private val driver = AndroidSQLiteDriver()

    /**
     * SQLite's version and compile options here are the device's own, not the fixed build that the
     * real bundled driver ships with.
     */
    override fun open(fileName: String): SQLiteConnection = driver.open(fileName)
}
