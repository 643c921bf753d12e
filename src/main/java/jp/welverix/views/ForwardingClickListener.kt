/*
 * Gives a non-null DialogInterface click listener that passes each click on to an optional
 * listener, and ignores the click when that listener is null.
 */
package jp.welverix.views

import android.content.DialogInterface

/**
 * 渡された[DialogInterface.OnClickListener]にクリックを転送する
 *
 * @param listener [DialogInterface.OnClickListener]
 */
class ForwardingClickListener(private val listener: DialogInterface.OnClickListener?)
    : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        listener?.onClick(di, i)
    }
}
