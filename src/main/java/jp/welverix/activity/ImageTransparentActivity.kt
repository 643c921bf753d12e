/*
 * A full-screen, zoomable image viewer. createIntent stores the image URL as an extra, onCreate
 * loads that URL into a PhotoView with Glide, and tapping the image closes the screen.
 */
package jp.welverix.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import jp.welverix.R

class ImageTransparentActivity: AppCompatActivity() {

    companion object {

        val ARG_URL = "arg_url"

        fun createIntent(context: Context, url: String): Intent {
            return Intent(context, ImageTransparentActivity::class.java).apply {
                putExtra(ARG_URL, url)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)

        val imageView = findViewById<PhotoView>(R.id.iv_photo)!!

        imageView.setOnClickListener(object : View.OnClickListener{
            // finishAfterTransition plays the entry transition in reverse when there was one;
            // otherwise it simply finishes.
            override fun onClick(v: View?) = finishAfterTransition()
        })

        Glide.with(this)
                .load(intent.getStringExtra(ARG_URL))
                .into(imageView)
    }
}
