/*
 * Gives GroupRelativeLayout's selection hooks a visible effect on Button children. A selected
 * button's text turns key_dark, and a deselected or reselected one goes back to gray_dark. Views
 * that aren't buttons are left unchanged.
 */
package jp.welverix.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat

import jp.welverix.R

class GroupAttributeButtonLayout<T : Enum<T>> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GroupRelativeLayout<T>(context, attrs, defStyleAttr) {

    override fun onDeselected(v: View) {
        (v as? Button)?.let {
            it.setTextColor(ContextCompat.getColor(context, R.color.gray_dark))
        }

    }

    override fun onReselected(v: View) {
        (v as? Button)?.let {
            // Reselecting clears the selection in GroupRelativeLayout, so it uses the same color
            // as deselecting.
            it.setTextColor(ContextCompat.getColor(context, R.color.gray_dark))
        }
    }

    override fun onSelected(v: View) {
        (v as? Button)?.let {
            it.setTextColor(ContextCompat.getColor(context, R.color.key_dark))
        }
    }
}
