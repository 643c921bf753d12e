/*
 * A compound view that shows an icon with a text label and switches between checked and unchecked
 * looks. Its icons, label and `MapCategory` come from XML attributes read by position from the
 * `MapCategory` styleable. It starts unchecked with the off icon, and `toggle` flips the state
 * along with the icon, text colour and weight.
 */
package jp.welverix.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import jp.welverix.R
import jp.welverix.model.map.MapCategory

import kotlin.properties.Delegates

class CategoryImageBadgeView : RelativeLayout {
    private var isChecked = false
    /**
     * `notNull` delegates throw if read before assignment; the three-argument constructor assigns
     * every one of them.
     */
    var srcOnResource by Delegates.notNull<Int>()
    var srcOffResource by Delegates.notNull<Int>()
    var textResource by Delegates.notNull<Int>()
    var mapCategory by Delegates.notNull<MapCategory>()
    private val imageView: ImageView
    private val textView: TextView

    /**
     * The shorter constructors chain down with a null attribute set and style 0, so all setup
     * lives in the last one.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_category_image_badge, this)
        imageView = findViewById(R.id.image_icon)!!
        textView = findViewById(R.id.text_badge)!!

        // Indices follow the styleable order: 0 is the category number, 1 the off icon, 2 the on
        // icon and 3 the label. A missing resource attribute yields 0.
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.MapCategory, 0, 0)
        try {
            srcOnResource = array.getResourceId(2, 0)
            srcOffResource = array.getResourceId(1, 0)
            textResource = array.getResourceId(3, 0)
            mapCategory = MapCategory.fromNumber(array.getInt(0, -1))
        } finally {
            // Recycling in `finally` returns the `TypedArray` even when a read or `fromNumber`
            // throws.
            array.recycle()
        }

        // The initial unchecked look matches `isChecked` being false.
        imageView.setImageResource(srcOffResource)
        textView.setText(textResource)
    }

    fun isChecked() = isChecked

    /**
     * Checked shows the on icon in accent colour and bold; unchecked restores the off icon, dark
     * gray and normal weight.
     */
    fun toggle() {
        isChecked = !isChecked
        if (isChecked) {
            imageView.setImageResource(srcOnResource)
            textView.setTextColor(ContextCompat.getColor(context, R.color.accent))
            textView.setTypeface(Typeface.DEFAULT_BOLD)
        } else if (!isChecked) {
            imageView.setImageResource(srcOffResource)
            textView.setTextColor(ContextCompat.getColor(context, R.color.gray_dark))
            textView.setTypeface(Typeface.DEFAULT)
        }
    }

}
