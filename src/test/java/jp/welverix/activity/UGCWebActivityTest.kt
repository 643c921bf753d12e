/*
 * Checks the page for posting from the map: how it is opened, the camera and gallery pickers, how
 * links are handled, closing by close-modal, and the offer to save the photo back on the map.
 * Results move by hand with receiveResult, so each step of the round trip is visible in order.
 * request and chooser build the platform objects that the WebView would pass, so the clients can
 * be called directly.
 */
package jp.welverix.activity

import android.app.Activity
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import jp.welverix.Host
import jp.welverix.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class UGCWebActivityTest {
    /**
     * A main-frame GET with a gesture and no headers, for any url, to call
     * shouldOverrideUrlLoading directly.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Open mode for images; camera sets isCaptureEnabled, and the tests show true leading to a
     * camera intent and false to a chooser wrapping GET_CONTENT.
     */
    private fun chooser(camera: Boolean) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = camera
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent()
    }

    /** The map's post button opens the post page; a camera photo, close-modal, and the offer to save it. */
    @Test
    fun postFromMapTakesPhotoClosesAndSavesIt() {
        Host().use { host ->
            val main = host.launch() as BottomNavigationActivity
            // Switching tabs and settling is needed before image_post exists to click.
            main.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = R.id.navigation_corona
            host.settle(300)
            main.findViewById<View>(R.id.image_post)!!.performClick()
            val post = shadowOf(main).peekNextStartedActivityForResult().intent
            assertEquals(UGCWebActivity.POST, post.getStringExtra(UGCWebActivity.ARGS_TYPE))
            // host.next gives the activity that was started for the result peeked above.
            val ugc = host.next(main) as UGCWebActivity
            val web = ugc.findViewById<WebView>(R.id.web_view)!!
            assertEquals("https://app.example/pages/coronavirus/ugc", shadowOf(web).lastLoadedUrl)

            // the page asks for a photo: the camera writes to a file of the app's FileProvider
            var picked: Array<Uri?>? = null
            // The callback only stores what it is given, so the assertions read picked afterwards.
            shadowOf(web).webChromeClient.onShowFileChooser(web, { picked = it }, chooser(camera = true))
            val camera = shadowOf(ugc).nextStartedActivityForResult.intent
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
            val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            assertEquals("jp.welverix.fileprovider", output.authority)
            // single requires exactly one file in the app's pictures folder: the one made for the
            // capture, which the test then fills with a real JPEG as a camera would.
            val photo = ugc.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
            photo.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // The result carries no data, so the picked uri must be the EXTRA_OUTPUT the activity
            // chose.
            shadowOf(ugc).receiveResult(camera, Activity.RESULT_OK, null)
            assertArrayEquals(arrayOf(output), picked)

            // The close-modal scheme is consumed (true), finishes the page, and returns the
            // photo's path.
            assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("welverix://close-modal")))
            assertTrue(ugc.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(ugc).resultCode)
            assertEquals(photo.path, shadowOf(ugc).resultIntent.data!!.path)

            // back on the map: the offer to save the photo, accepted
            shadowOf(main).receiveResult(post, shadowOf(ugc).resultCode, shadowOf(ugc).resultIntent)
            host.settle(300)
            // The last AlertDialog shown is taken, so other dialogs shown earlier do not matter.
            val offer = ShadowDialog.getShownDialogs().last { it is AlertDialog } as AlertDialog
            assertTrue(Host.texts(offer.window!!.decorView).containsAll(listOf("画像の保存", "保存する")))
            val resolver = shadowOf(main.contentResolver)
            val saved = ByteArrayOutputStream()
            // The next insert gets id 1, and registerOutputStream captures whatever is written to
            // that uri in saved.
            resolver.setNextDatabaseIdForInserts(1)
            resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved)
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            host.settle(300)
            val insert = resolver.insertStatements.single()
            assertEquals("image/jpeg", insert.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
            assertTrue(insert.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches(Regex("welverix_\\d+\\.jpg")))
            // FF D8 is the JPEG start-of-image marker, so the photo's bytes, not an empty file,
            // were written.
            assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), saved.toByteArray().take(2))
            assertEquals("画像を保存しました", ShadowToast.getTextOfLatestToast())
        }
    }

    /** The page's other branches: the gallery picker cancelled, links in and out of the site, closing without a photo. */
    @Test
    fun galleryCancelLinksAndCloseWithoutPhoto() {
        Host().use { host ->
            val ugc = host.start(UGCWebActivity::class.java, UGCWebActivity.createPostWeb(RuntimeEnvironment.getApplication()))
            val web = ugc.findViewById<WebView>(R.id.web_view)!!
            // picked starts as an empty array, so assertNull proves the cancel called back with
            // null.
            var picked: Array<Uri?>? = arrayOf()
            shadowOf(web).webChromeClient.onShowFileChooser(web, { picked = it }, chooser(camera = false))
            val gallery = shadowOf(ugc).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
            shadowOf(ugc).receiveResult(gallery, Activity.RESULT_CANCELED, null)
            assertNull(picked)

            val client = shadowOf(web).webViewClient
            // A link inside the site stays in the WebView; one to another host is overridden and
            // sent to a chooser.
            assertFalse(client.shouldOverrideUrlLoading(web, request("https://app.example/pages/coronavirus/ugc/form")))
            assertTrue(client.shouldOverrideUrlLoading(web, request("https://other.example/help")))
            val browser = shadowOf(ugc).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_VIEW to "https://other.example/help", browser.action to browser.dataString)

            assertTrue(client.shouldOverrideUrlLoading(web, request("welverix://close-modal")))
            assertEquals(Activity.RESULT_OK, shadowOf(ugc).resultCode)
            // Closing without a photo still gives RESULT_OK, but with no intent.
            assertNull(shadowOf(ugc).resultIntent)
        }
    }
}
