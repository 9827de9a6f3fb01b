/*
 * Reads the installed app's version name, giving an empty string when the package info has none.
 */
package helper

import android.content.Context

object AppInfo {

    /** The app's version name from its package info. */
    fun getVersionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
