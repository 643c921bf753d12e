/*
 * Turns an "image" component into a horizontally centered ImageView loaded through Glide. Tapping
 * it opens ImageTransparentActivity for the same URL with a shared-element transition from the
 * tapped view. The URL is read once at construction and reused for both the load and the tap.
 */
package jp.welverix.parser.data

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import jp.welverix.R
import jp.welverix.activity.ImageTransparentActivity
import jp.welverix.parser.NativeData
import org.json.JSONObject

data class Image(private val component: JSONObject) : NativeData<ImageView>() {
    /**
     * getString makes construction throw JSONException when the component has no "url".
     */
    private val url = url(component)

    private fun viewImage(context: Context, imageView: ImageView) {
        /* イメージをタップしたときの処理 */
        val intent = ImageTransparentActivity.createIntent(context, url)
        // The cast requires convertView to have received an Activity context; any other Context
        // throws ClassCastException on tap. The shared-element name comes from a string resource,
        // and the target activity must use the same name for the animation to match.
        val options = ActivityOptions.makeSceneTransitionAnimation(
                context as Activity,
                imageView,
                context.getString(R.string.image_shared_element_name)
        )
        context.startActivity(intent, options.toBundle())
    }

    override fun convertView(context: Context): ImageView {
        val imageView = ImageView(context)
        // The LinearLayout params type assumes a LinearLayout parent, where the gravity centers
        // the view. CENTER_INSIDE only shrinks images larger than the view and never enlarges
        // them.
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 0, 0, context.resources.getDimensionPixelSize(R.dimen.large_margin))
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        imageView.layoutParams = layoutParams
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.setOnClickListener {
            viewImage(context, imageView)
        }
        // Glide fades the loaded drawable in, and the request is tied to the given context's
        // lifecycle.
        val request = Glide.with(context).load(url)
        request.transition(DrawableTransitionOptions.withCrossFade())
        request.into(imageView)
        return imageView
    }
}
