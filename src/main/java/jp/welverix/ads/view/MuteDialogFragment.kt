/*
 * Shows a single-choice dialog of mute reasons for an ad. On confirm it passes the chosen reason
 * string to the ad's muteThisAd. Only when that call's completion lambda runs does it show a
 * Snackbar on parentView and invoke the optional callback. The chosen index lives in choiceItem:
 * taps update it and the positive button reads it.
 */
package jp.welverix.ads.view

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.snackbar.Snackbar
import jp.welverix.ads.R
import jp.welverix.ads.domain.Ad
import jp.welverix.ads.domain.WelveRixAdsMuteThisAdReason

class MuteDialogFragment(
    private val ad: Ad? = null,
    private val parentView: View? = null,
    private val callback: (() -> Unit)? = null,
) : DialogFragment() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Recreated by the fragment manager (rotation, process restore), it has no ad to mute: it closes.
    if (ad == null) dismiss()
  }

  /**
   * Index preselected when the dialog opens, so the reasons array needs at least four entries for
   * items[3] to exist.
   */
  private var choiceItem = 3
  /**
   * Lazy, because resources are reachable only after the fragment is attached; onCreateDialog does
   * the first read.
   */
  private val items: Array<String> by lazy {
    resources.getStringArray(R.array.xwire_mute_reasons)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return AlertDialog.Builder(requireContext()).apply {
      setTitle(resources.getString(R.string.xwire_mute_title))

      setSingleChoiceItems(items, choiceItem) { _, which ->
        choiceItem = which
      }

      setPositiveButton(resources.getString(R.string.xwire_mute_positive)) { _, _ ->
        val reason = items[choiceItem]
        // parentView must be non-null by the time this lambda runs, since the !! below requires
        // it.
        ad?.muteThisAd(WelveRixAdsMuteThisAdReason(reason)) {
          Snackbar
              .make(parentView!!, resources.getString(R.string.xwire_mute_message), Snackbar.LENGTH_SHORT)
              .show()
          callback?.invoke()
        }
      }

      // A null listener makes Cancel simply close the dialog without muting.
      setNegativeButton(resources.getString(R.string.xwire_mute_negative), null)
    }.create()
  }
}
