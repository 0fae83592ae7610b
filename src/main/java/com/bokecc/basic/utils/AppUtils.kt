/*
 * Small app-level helpers that query the package manager and activity manager: whether a package
 * is installed, launching it, listing non-system apps that have an icon, and whether this app's
 * own process is in the foreground. Each method is independent, keeps no state and reports
 * failures as false, an empty or partial list, or nothing at all.
 */
package com.bokecc.basic.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import com.bokecc.dance.app.GlobalApplication

object AppUtils {

    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        // Gathers the names of all installed packages and then checks membership, so the cost
        // grows with the number of installed apps.
        val packageInfos = context.packageManager.getInstalledPackages(0)
        val packages = mutableListOf<String>()
        packageInfos?.indices?.forEach {
            packages.add(packageInfos[it].packageName)
        }
        return packages.contains(packageName)
    }

    @JvmStatic
    fun launchApp(context: Context, packageName: String) {
        // Any exception is swallowed, so a failed launch does nothing and the caller gets no
        // signal.
        try {
            val intent = context.packageManager.getLaunchIntentForPackage(packageName)
            context.startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    @JvmStatic
    fun getNonSystemPackages(context: Context): List<String> {
        val packages = mutableListOf<String>()
        try {
            val pm = context.packageManager
            val packageInfos = pm.getInstalledPackages(0)
            // If an exception occurs part way through, the loop stops and the names collected so
            // far are still returned.
            for (i in packageInfos.indices) {
                val packageInfo = packageInfos[i]
                //过滤掉系统app
                if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                    continue
                }
                val packageName = packageInfo.applicationInfo.packageName
                val icon = packageInfo.applicationInfo.loadIcon(pm)
                // Apps whose icon loads as null are left out as well as system apps.
                if (icon == null) {
                    continue
                }
                packages.add(packageName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packages
    }

    @JvmStatic
    fun isAppInForeground(): Boolean {
        try {
            val activityManager = GlobalApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val appProcesses = activityManager.runningAppProcesses ?: return false
            for (appProcess in appProcesses) {
                // Matches only a process whose name equals this app's package name and whose
                // importance is exactly IMPORTANCE_FOREGROUND, so the app's other processes are
                // not counted.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName == GlobalApplication.getAppContext().packageName) {
                    return true
                }
            }
            return false
        } catch (ignore: Exception) {
        }
        return false
    }

}
