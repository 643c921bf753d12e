/*
 * A dialog with no title that shows the dialog_gps layout and can't be cancelled with back or by
 * touching outside it, so image_button dismisses it. show(listener) displays the dialog first and
 * then registers the optional dismiss listener.
 */
package jp.welverix.views

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.Window

import jp.welverix.R

class GPSDialog(activity: Activity):Dialog(activity), DialogInterface {
    init {
        initLayout()
    }

    private fun initLayout() {
        // requestFeature has to be called before content is added, which is why it comes before
        // setContentView.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_gps)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<View>(R.id.image_button)!!.setOnClickListener { dismiss() }
    }

    fun show(listener: DialogInterface.OnDismissListener?) {
        show()
        listener?.let {
            setOnDismissListener(it)
        }
    }
}
