/*
 * Image view bound to one ad. Its mute method opens the mute-reason dialog for that ad, using the
 * activity window's root view as the Snackbar anchor and forwarding the optional callback.
 */
package jp.welverix.ads.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import jp.welverix.ads.domain.Ad

class MuteImageView : AppCompatImageView {
  private val ad: Ad

  @JvmOverloads
  constructor(
      context: Context,
      attrs: AttributeSet? = null,
      defStyleAttr: Int = 0,
      ad: Ad,
  ) : super(context, attrs, defStyleAttr) {
    this.ad = ad
  }

  fun mute(activity: FragmentActivity, callback: (() -> Unit)? = null) {
    val fragment = MuteDialogFragment(
        ad = ad,
        parentView = activity.window.decorView.rootView,
        callback = callback
    )
    val fm = activity.supportFragmentManager
    // The dialog is added under the tag "mute" with no container, and commit is asynchronous, so
    // it appears after mute returns.
    fm.beginTransaction()
        .add(fragment, "mute")
        .commit()
  }
}
