/*
 * Downloads one image URL off the main thread and hands it to a listener as a Drawable. Callers
 * start it with execute and pass the URL string as the first argument. doInBackground submits the
 * fetch to its own executor, waits on the Future for at most ten seconds, and turns every caught
 * failure into null. onPostExecute then calls one of the two listener methods on the main thread.
 */
package jp.welverix.ads.mediation

import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.util.DisplayMetrics
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class MediationImageDownloader(private val mListener: DrawableDownloadListener) :
        AsyncTask<Any, Void, Drawable>() {

    interface DrawableDownloadListener {
        fun onDownloadSuccess(drawable: Drawable)

        fun onDownloadFailure()
    }

    public override fun doInBackground(vararg params: Any): Drawable? {
        // Only the first argument is read, and it must be a String.
        val imageUrl = params[0] as String
        val executor = Executors.newCachedThreadPool()
        return try {
            val url = URL(imageUrl)
            // Exceptions thrown inside the task, such as a failed connection or an image that
            // cannot be decoded, arrive wrapped in ExecutionException.
            getDrawableFuture(url, executor).get(DRAWABLE_FUTURE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        }
        catch (e: InterruptedException) {
            e.printStackTrace()
            null
        }
        catch (e: ExecutionException) {
            e.printStackTrace()
            null
        }
        catch (e: TimeoutException) {
            e.printStackTrace()
            null
        }
        catch (e: NullPointerException) {
            e.printStackTrace()
            null
        }
        catch (e: MalformedURLException) {
            e.printStackTrace()
            null
        }
    }

    public override fun onPostExecute(drawable: Drawable?) {
        super.onPostExecute(drawable)
        // A null result stands for any failure above, so the listener learns nothing about the
        // cause.
        if (drawable != null) {
            mListener.onDownloadSuccess(drawable)
        }
        else {
            mListener.onDownloadFailure()
        }
    }

    private fun getDrawableFuture(url: URL, executor: ExecutorService): Future<Drawable> {
        return executor.submit<Drawable> {
            val bitmap = FirebasePerfUrlConnection.openStream(url).use { BitmapFactory.decodeStream(it) }
            // At 160 dpi, BitmapDrawable scales the bitmap to the system density. For example, a
            // 100 px wide image on a 480 dpi screen reports an intrinsic width of 300.
            bitmap.density = DisplayMetrics.DENSITY_DEFAULT
            BitmapDrawable(Resources.getSystem(), bitmap)
        }
    }

    companion object {
        const val DRAWABLE_FUTURE_TIMEOUT_SECONDS = 10L
    }
}
