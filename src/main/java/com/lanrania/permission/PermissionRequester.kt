/*
 * Checks shared-storage access. When access is missing, it shows the message as a toast and asks
 * the user through a launcher registered at that moment. Each launcher is registered under a key
 * built from tag, launched once and unregistered in its own callback. If the user refuses,
 * onGranted is simply never called.
 */
package com.lanrania.permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Asks for access to shared storage: all-files access on Android 11+, READ_EXTERNAL_STORAGE
 * before. onGranted runs at once when access is already there, otherwise after the user grants it.
 */
object PermissionRequester {

    fun invoke(activity: FragmentActivity, tag: String, message: String, onGranted: () -> Unit) {
        if (hasAccess(activity)) {
            onGranted()
            return
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        val key = "permission_$tag"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // lateinit lets the callback refer to the launcher it belongs to, so the launcher can
            // unregister itself.
            lateinit var launcher: ActivityResultLauncher<Intent>
            // Registering directly on activityResultRegistry with a key works after onCreate but
            // is not tied to a lifecycle, which is why the callback unregisters by hand.
            launcher = activity.activityResultRegistry.register(
                key,
                ActivityResultContracts.StartActivityForResult()
            ) {
                launcher.unregister()
                // The settings screen's result code says nothing about the grant, so access is
                // checked again after returning.
                if (Environment.isExternalStorageManager()) onGranted()
            }
            launcher.launch(
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:${activity.packageName}"))
            )
        } else {
            lateinit var launcher: ActivityResultLauncher<String>
            launcher = activity.activityResultRegistry.register(
                key,
                ActivityResultContracts.RequestPermission()
            ) { granted ->
                launcher.unregister()
                if (granted) onGranted()
            }
            launcher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /** All-files access on Android 11+, READ_EXTERNAL_STORAGE before. */
    fun hasAccess(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED
        }
}
