/*
 * Hosts a WebView on a fixed posting page. Same-host links stay inside the view, links to other
 * hosts go to the external browser, and a custom close link finishes the activity with a result.
 * File inputs on the page are bridged to the camera or a content picker. onShowFileChooser stores
 * the page's callback, the start methods launch the activity for a result, and onActivityResult
 * answers the callback with URIs or null. The back key is routed through a Handler to WebView
 * history, and the WebView's pause, resume and destroy calls follow the fragment's lifecycle.
 */
package jp.welverix.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.format.DateFormat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import java.io.File
import java.io.IOException
import java.net.URI
import java.util.Date

import jp.welverix.R
import jp.welverix.util.L
import jp.welverix.util.ShareUtils

class UGCWebPostFragment : Fragment() {
    companion object {
        private const val URL = "https://app.example/pages/coronavirus/ugc"
        /**
         * These request codes let onActivityResult tell a camera capture apart from a picker
         * result.
         */
        private const val REQUEST_CODE_CAMERA = 20101
        private const val REQUEST_CODE_GALLERY = 20102
    }

    /**
     * Message 1 triggers goBack; the key listener posts it instead of navigating directly inside
     * the key callback.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                webViewGoBack()
            }
        }
    }

    @Suppress("LateinitUsage")
    private lateinit var toolbar: Toolbar

    @Suppress("LateinitUsage")
    private lateinit var webView: WebView
    /**
     * Pending file-chooser callback from the page, replaced on each chooser request and answered
     * with URIs or null.
     */
    private var callback: ValueCallback<Array<Uri?>>? = null
    /**
     * Absolute path of the last temp photo, read by onActivityResult for camera results and by the
     * close-modal handler.
     */
    private var currentPhotoPath: String? = null

    /**
     * Creates a uniquely named .jpg in the app's external Pictures directory, prefixed with a
     * yyyyMMdd_kkmmss timestamp. It returns null when that directory is unavailable, and
     * createTempFile's IOException is left for the caller.
     */
    private fun createImageFile(): File? {
        val timeStamp = DateFormat.format("yyyyMMdd_kkmmss", Date()).toString()
        val directory: File
        requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.let {
            val storageDir: File = it
            L.d(storageDir.absolutePath)
            directory = File.createTempFile("${timeStamp}_", ".jpg", storageDir)
            currentPhotoPath = directory.absolutePath
            return directory
        }
        return null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ugc_web_post, null)
    }

    private fun initializeToolbar(view: View) {
        toolbar = view.findViewById(R.id.toolbar)!!
        toolbar.title = requireContext().getString(R.string.map_post_button)
        toolbar.setNavigationIcon(
            @Suppress("DEPRECATION")
            requireContext().getDrawable(R.drawable.ic_baseline_close_24)
        )
        toolbar.setNavigationOnClickListener {
            activity?.finish()
        }
    }

    private fun initializeWebView(view: View) {
        webView = view.findViewById(R.id.web_view)!!
        // JavaScript, DOM storage and geolocation are enabled for the loaded page.
        webView.settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            domStorageEnabled = true
            setGeolocationEnabled(true)
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest
            ): Boolean {
                val uri = request.url
                L.d("UGCWebPostFragment shouldOverrideUrlLoading uri: $uri, scheme: ${uri.scheme}")
                if (uri.scheme == "welverix" && uri.host == "close-modal") {
                    if (currentPhotoPath != null) {
                        activity?.setResult(Activity.RESULT_OK,
                            Intent().apply {
                                data = Uri.parse(currentPhotoPath)
                            })
                    } else {
                        activity?.setResult(Activity.RESULT_OK)
                    }
                    activity?.finish()
                    return true
                }

                // 別ドメインの場合は外部ブラウザで開く
                val webViewUri = URI(URL)
                // Hosts are compared against the host of URL; a different host opens in the
                // browser, and returning true stops the WebView from loading it.
                if (uri.host != webViewUri.host) {
                    L.d("UGCWebPostFragment shouldOverrideUrlLoading open browser: $uri")
                    ShareUtils.openBrowser(requireContext(), uri)
                    return true
                }
                // A same-host URL falls through to the default handling, so the WebView loads it
                // itself.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback
            ) {
                // Grants geolocation to the requesting origin without a prompt, and false for
                // retain means the grant is not remembered.
                callback.invoke(origin, true, false)
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri?>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                L.d("UGCWebPostFragment onShowFileChooser filePathCallback: $filePathCallback, fileChooserParams: $fileChooserParams")

                callback = null
                callback = filePathCallback
                // A capture-enabled input goes to the camera and everything else goes to the
                // picker; returning true means this code must later call the callback.
                if (fileChooserParams != null && fileChooserParams.isCaptureEnabled) {
                    startCameraIntent(requireContext())
                } else {
                    startGalleryIntent()
                }
                return true
            }
        }

        webView.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                // Back on key-up is consumed only when there is page history, otherwise false lets
                // the activity handle it.
                if (webView.canGoBack()) {
                    handler.sendEmptyMessage(1)
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }

        webView.loadUrl(URL)
    }

    private fun startCameraIntent(context: Context) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val photoFile: File? = try {
            createImageFile()
        } catch (ex: IOException) {
            L.d("UGCWebPostFragment startCameraIntent e: $ex")
            // The callback gets null on failure so the page is not left waiting for a chooser
            // result.
            callback?.onReceiveValue(null)
            return
        }
        if (photoFile == null) {
            callback?.onReceiveValue(null)
            return
        }
        photoFile?.also {
            // The content URI uses the authority packageName + ".fileprovider", and EXTRA_OUTPUT
            // has the camera write the full image into that file.
            val photoUri: Uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", photoFile)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA)
        }
    }

    private fun startGalleryIntent() {
        // Asks for any openable content of any MIME type, shown through a system chooser.
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "*/*"
        startActivityForResult(Intent.createChooser(i, "title"), REQUEST_CODE_GALLERY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        L.d("UGCWebPostFragment onActivityResult requestCode: $requestCode, resultCode: $resultCode, data: $data")
        // Any result other than RESULT_OK answers the callback with null and stops.
        when (resultCode) {
            Activity.RESULT_OK -> {}
            else -> {
                callback?.onReceiveValue(null)
                return
            }
        }

        when (requestCode) {
            REQUEST_CODE_CAMERA -> {
                // The camera result intent is not read; the URI is rebuilt from currentPhotoPath
                // using the same authority that was used for capture.
                val file = File(currentPhotoPath)
                val uri = FileProvider.getUriForFile(requireContext(),
                    "${requireContext().packageName}.fileprovider",
                    file)
                callback?.onReceiveValue(arrayOf(uri))
            }
            REQUEST_CODE_GALLERY -> {
                // parseResult pulls the chosen URI or URIs out of the returned intent.
                val results = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                callback?.onReceiveValue(results)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses WebView processing while the fragment is paused.
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onDestroyView() {
        // The WebView is destroyed before the view hierarchy is torn down by super.
        webView.destroy()
        super.onDestroyView()
    }

    private fun webViewGoBack() {
        webView.goBack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar is set up first; initializeWebView sets its clients before loadUrl, so the
        // first page load already goes through them.
        initializeToolbar(view)
        initializeWebView(view)
    }
}
