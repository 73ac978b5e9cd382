/*
 * Maps a bit-flag type onto Android runtime permissions, requests them, checks whether they are
 * held, and explains denials. requestPermissions accepts any mix of flags and sends every matching
 * permission in one system request tagged with REQ_CODE_PERMISSION, which it also returns so the
 * caller can match the result callback. hasPermissions checks one flag value per call. When the
 * result comes back, showDeniedDialog turns denied permissions into lines of text and shows a
 * dialog whose buttons either cancel, passing isFinishActivity along, or go to settings.
 */
package app.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.brivanix.zapyago.R
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog
import com.zenbezo.minishare.util.comm.VersionUtil

// type flags: 1 storage, 2 phone state, 4 camera, 8 location, 16 nearby Wi-Fi devices
fun requestPermissions(activity: FragmentActivity, type: Int): Int {
    // Each set bit adds its permissions on its own, so type 9 (1 + 8) yields the storage
    // permissions plus both location permissions.
    val realPermissions = ArrayList<String>()
    if ((type and 1) == 1) {
            // Android 13 and later use the three per-media read permissions; earlier versions use
            // the external storage read and write pair.
            if (VersionUtil.isAndroid13OrLater()) {
                realPermissions.addAll(
                    listOf(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_VIDEO
                    )
                )
        }else{
            realPermissions.addAll(
                listOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            )
        }
    }
    if ((type and 2) == 2) {
        realPermissions.add(Manifest.permission.READ_PHONE_STATE)
    }
    if ((type and 4) == 4) {
        realPermissions.add(Manifest.permission.CAMERA)
    }
    if ((type and 8) == 8) {
        // Location always requests coarse and fine together.
        realPermissions.addAll(
            listOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        )
    }
    if ((type and 16) == 16) {
        realPermissions.add(Manifest.permission.NEARBY_WIFI_DEVICES)
    }
    // Every collected permission goes into a single request; with type 0 the array is empty.
    ActivityCompat.requestPermissions(
        activity,
        realPermissions.toTypedArray(),
        REQ_CODE_PERMISSION
    )
    return REQ_CODE_PERMISSION
}

/**
 * Matches type against exact values, not bits, so only 1, 2, 4, 8 or 16 can return true; a
 * combined value such as 9 falls to else and returns false, so each flag needs its own call.
 */
fun hasPermissions(context: Context, type: Int): Boolean =
    when (type) {
        // Storage counts as granted only when every permission that requestPermissions would ask
        // for on this Android version is granted.
        1 -> {
            if (VersionUtil.isAndroid13OrLater()) {
                val readMediaAudio = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_MEDIA_AUDIO
                )
                val readMediaVideo = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
                val readMediaImage = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
                readMediaAudio && readMediaVideo && readMediaImage

            }else{
                val read =
                    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                val write =
                    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                read && write
            }
        }
        2 -> PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_PHONE_STATE
        )
        4 -> PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        )
        // Both location permissions must be granted, matching the pair requested under flag 8.
        8 -> {
            val coarse =
                PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            val fine =
                PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            coarse && fine
        }
        16 -> {
            PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.NEARBY_WIFI_DEVICES
            )
        }
        else -> false
    }

fun showDeniedDialog(
    activity: FragmentActivity,
    permissions: Array<String>,
    grantResults: IntArray,
    isFinishActivity: Boolean
) {
    // The dialog uses the same title each time; only the message lines vary.
    val title = activity.getString(R.string.comm_tip)
    val messageList = ArrayList<String>()
    var content = ""
    var writeStorageTip = false
    // grantResults and permissions are read in parallel by index, as they arrive in a permission
    // result callback.
    for ((index, i) in grantResults.withIndex()) {
        if (i == PackageManager.PERMISSION_DENIED) {
            // A denied nearby Wi-Fi permission matches no branch and adds no line.
            when (permissions[index]) {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> {
                    messageList.add(activity.getString(R.string.permission_location_desc))
                }
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO -> {
                    // The storage permissions (media ones on Android 13+) share one line, added
                    // once even if several are denied.
                    if (!writeStorageTip) {
                        writeStorageTip = true
                        messageList.add(activity.getString(R.string.permission_write_storage_desc))
                    }
                }
                Manifest.permission.READ_PHONE_STATE -> {
                    messageList.add(activity.getString(R.string.permission_phone_state_desc))
                }
                Manifest.permission.CAMERA -> {
                    messageList.add(activity.getString(R.string.permission_camera_desc))
                }
            }
        }
    }
    // When no denied permission matched a branch, for example only nearby Wi-Fi was denied,
    // content stays empty; otherwise the lines are joined with newlines.
    if (messageList.isNotEmpty()) {
        content = messageList.joinToString("\n")
    }
    // The left button cancels through CancelListener, which gets isFinishActivity; the right
    // button goes to settings through SettingsListener.
    val builder = MessageDialog.MessageBuilder(activity).apply {
        message = content
        this.title = title
        setLeftButton(
            R.string.comm_cancel,
            CancelListener(isFinishActivity, activity)
        )
        setRightButton(
            R.string.go_to_settings,
            SettingsListener(activity)
        )
    }
    // The dialog is built and shown at once, inside this call.
    builder.create().show()
}

/**
 * One request code shared by every requestPermissions call, so callers compare it with the code in
 * the permission result.
 */
private const val REQ_CODE_PERMISSION = 0b100100010000
