/*
 * Saves a copy of an image file to the shared MediaStore image collection as a JPEG, turned
 * upright by its Exif orientation. showAgreementDialogIfNeeded starts the flow from the UI: it
 * shows a consent dialog, checks the storage write permission where the platform version needs it,
 * and then calls saveImage. The save decodes the file and rotates it. It then builds MediaStore
 * columns from the Exif capture time and writes the compressed bitmap into the inserted row.
 * Success and failure are both reported with a toast.
 */
package jp.welverix.logic.map

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.widget.Toast

import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment

import jp.welverix.R
import jp.welverix.logic.PermissionHandler
import jp.welverix.model.Dialog
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.views.SimpleDialog

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class ImageSaveExecutor(private val context: Context, private val imagePath: String) {
    /**
     * Only the three pure rotations are handled. Normal, undefined, missing and mirrored
     * orientations return the input bitmap unchanged. For example, a 4000x3000 image tagged
     * ROTATE_90 comes back as a new 3000x4000 bitmap.
     */
    private fun rotateImage(bitmap: Bitmap, exif: ExifInterface): Bitmap? {
        val angle = when (exif.getAttributeInt("Orientation", 0)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val matrix = Matrix().apply { postRotate(angle) }
        val rotateBitmap = Bitmap.createBitmap(
            bitmap,
            0,
            0,
            bitmap.width,
            bitmap.height,
            matrix,
            true
        )
        return rotateBitmap
    }

    fun saveImage() {
        saveImage(imagePath)
    }

    /**
     * The dialog is shown on every call. Only the first listener passed to show starts the
     * permission check, and the save runs only once that check calls back.
     */
    fun showAgreementDialogIfNeeded(fragment: Fragment) = SimpleDialog(
        context, Dialog.SaveImageToStorage
    ).show(
        { _, _ ->
            checkPermission(fragment) {
                saveImage()
            }
        }, null, null, null
    )

    /**
     * On API 29 and above the save runs straight away. On 28 and below, WRITE_EXTERNAL_STORAGE
     * goes through PermissionHandler first.
     */
    private fun checkPermission(fragment: Fragment, callback: () -> Unit) =
        if (Build.VERSION.SDK_INT > 28) {
            callback()
        } else {
            requestStoragePermission(fragment) { callback() }
        }

    private fun requestStoragePermission(
        fragment: Fragment,
        callback: () -> Unit
    ) {
        // Only granted runs the callback here. The other branches hand off to the fragment under
        // the request codes in Const, so the save does not continue from this object.
        val storagePermissionRequest = object : PermissionHandler.PermissionRequestCallback {
            override fun granted(permissionName: String) {
                callback()
            }

            override fun notGranted(
                permissionName: String,
                shouldShowRationale: Boolean
            ) {
                // Without a rationale, the system request is made at once. With one, the rationale
                // dialog comes first, and its second button ends with an error toast.
                if (!shouldShowRationale) {
                    fragment.requestPermissions(
                        arrayOf(permissionName),
                        Const.STORAGE_PERMISSION_REQUEST_CODE
                    )
                } else {
                    SimpleDialog(context, Dialog.StorageUseRationale).show(
                        { _, _ ->
                            fragment.requestPermissions(
                                arrayOf(permissionName),
                                Const.STORAGE_PERMISSION_REQUEST_CODE
                            )
                        },
                        { _, _ ->
                            Toast.makeText(
                                context,
                                context.resources.getString(R.string.storage_error_permission),
                                Toast.LENGTH_SHORT
                            ).show()
                        }, null,
                        null
                    )
                }
            }

            // On denied, the permission is not requested again. The user is offered this app's
            // details screen in system settings, or else an error toast.
            override fun denied(permissionName: String) {
                SimpleDialog(context, Dialog.StorageEnabledToSetting).show(
                    { _, _ ->
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                            data = Uri.fromParts("package", context.packageName, null)
                        }
                        fragment.startActivityForResult(
                            intent,
                            Const.STORAGE_SETTING_REQUEST_CODE
                        )
                    },
                    { _, _ ->
                        Toast.makeText(
                            context,
                            context.resources.getString(R.string.storage_error_permission),
                            Toast.LENGTH_SHORT
                        ).show()
                    }, null,
                    null
                )
            }
        }
        PermissionHandler.checkPermission(
            fragment.requireActivity(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            storagePermissionRequest
        )
    }

    private fun saveImage(filePath: String) {
        // Exif data is read from the file itself because a decoded Bitmap carries no orientation
        // or capture time.
        val bitmap = BitmapFactory.decodeFile(filePath)
        val exif = ExifInterface(filePath)
        val rotatedBitmap: Bitmap? = rotateImage(bitmap, exif)
        val contentValues = createContentValues(exif)
        val resolver = context.contentResolver

        // ストレージに保存
        val contentUri: Uri = resolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        ) ?: run {
            // An insert that returns no row shows the failure toast and ends the save before
            // anything is written.
            Toast.makeText(context, context.getString(R.string.storage_save_error), Toast.LENGTH_SHORT)
                .show()
            return
        }

        // use closes the stream even if compression throws. Quality 100 is the highest JPEG
        // setting.
        resolver.openOutputStream(contentUri).use { fileOutputStream ->
            rotatedBitmap?.compress(
                Bitmap.CompressFormat.JPEG,
                100,
                fileOutputStream!!
            )
        }
        L.d("ImageSaveExecutor saveImage imageUri: $contentUri")
        Toast.makeText(
            context,
            context.resources.getString(R.string.storage_save_complete),
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun createContentValues(exif: ExifInterface): ContentValues {
        val forPattern = DateTimeFormat.forPattern("yyyy:MM:dd HH:mm:ss")
        val dateTimeString = exif.getAttribute(ExifInterface.TAG_DATETIME)
        val datetime = exif.getAttribute(ExifInterface.TAG_DATETIME)
        val subsecTime = exif.getAttribute(ExifInterface.TAG_SUBSEC_TIME)
        val offsetTime = exif.getAttribute(ExifInterface.TAG_OFFSET_TIME)

        // Set Exif dateTime to Content Values
        var dateTimeValue: Long? =
            null // Exif dateTime(yyyy:MM:dd HH:mm:ss) -> System.currentTimeMillis(1970年1月1日からのms)
        // The value must contain a non-zero digit before the UTC formatter parses it. A
        // NumberFormatException thrown below is an IllegalArgumentException, so a bad offset
        // discards the whole Exif time.
        if (datetime != null && Pattern.compile(".*[1-9].*")
                .matcher(datetime).matches()
        ) {
            try {
                // The ParsePosition overload returns null instead of throwing when the text does
                // not match. That leaves dateTimeValue null and hands over to the Joda fallback
                // below.
                val pos = ParsePosition(0)
                val datetimeDate: Date? = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(
                    datetime, pos
                )
                if (datetimeDate != null) {
                    // The Exif time carries no zone, so it is read as if it were UTC and then
                    // shifted by the recorded offset.
                    var time = datetimeDate.time
                    // Calculate offset
                    if (offsetTime != null) {
                        // Convert offset format (+09:00 -> -9*60*60*1000)
                        val sign = offsetTime.substring(0, 1)
                        val hour = offsetTime.substring(1, 3)
                            .toInt()
                        val min = offsetTime.substring(4, 6)
                            .toInt()
                        if (("+" == sign || "-" == sign) && ":" == offsetTime.substring(
                                3,
                                4
                            ) && hour <= 14
                        ) {
                            // For example, 2021:03:05 12:00:00 with offset +09:00 gives hour 9 and
                            // min 0, so offsetMillis is (9*60+0)*60*1000*-1 = -32,400,000. The
                            // time moves to 03:00 UTC, the same instant. An offset with another
                            // sign, another separator or an hour above 14 is ignored, and the time
                            // stays as read in UTC.
                            val offsetMillis =
                                (hour * 60 + min) * 60 * 1000 * (if ("-" == sign) 1 else -1)
                            time += offsetMillis
                        }
                    }

                    // Milli seconds
                    if (subsecTime != null) {
                        try {
                            var subsec = subsecTime.toLong()
                            // Digits are dropped until the value is at most 1000. For example,
                            // 12345 becomes 1234 and then 123, adding 123 ms. A non-numeric value
                            // adds nothing.
                            while (subsec > 1000L) {
                                subsec /= 10
                            }
                            time += subsec
                        } catch (e: NumberFormatException) {
                        }
                    }
                    dateTimeValue = time
                }
            } catch (e: IllegalArgumentException) {
            }
        }
        // Without an Exif-derived time, the same DateTime tag is parsed again with Joda in the
        // default time zone. If that fails or the tag is absent, the current time is used.
        val timeInMillis = (
                dateTimeValue?.let { DateTime(it) } ?: when {
                    dateTimeString != null -> {
                        try {
                            DateTime.parse(dateTimeString, forPattern)
                        } catch (e: IllegalArgumentException) {
                            DateTime()
                        }
                    }
                    else -> DateTime()
                }).millis
        // The name is made unique per timestamp, for example welverix_<timeInMillis>.jpg. Two
        // saves with the same time produce the same name.
        val displayName =
            "welverix_" + timeInMillis + ".jpg"
        return ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
            // TITLE repeats the display name.
            put(MediaStore.Images.Media.TITLE, "welverix_" + timeInMillis + ".jpg")
            // This MIME type matches the JPEG format that saveImage compresses to.
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // The same instant is used for the taken, added and modified times, the latter two in seconds.
            put(MediaStore.MediaColumns.DATE_TAKEN, timeInMillis)
            put(MediaStore.MediaColumns.DATE_ADDED, timeInMillis / 1000)
            put(MediaStore.Images.Media.DATE_MODIFIED, timeInMillis / 1000)
        }
    }
}
