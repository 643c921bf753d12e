/*
 * Extends Material TabLayout with bold text on the selected tab, long-press reporting, a layout
 * mode chosen by tab count and screen size, and scroll wrapping over a repeated strip of tabs.
 * initialize(tabSize) must run after the tabs exist, because it attaches long-click listeners to
 * the tab views present at that moment. It also calls onInitialized on the event set beforehand
 * through setAction. refresh only stores the new size; it does not recompute the mode or the
 * listeners. Events leave through HomeViewEvent.TabLayout.
 */
package jp.welverix.views

import android.content.Context
import android.graphics.Point
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import jp.welverix.R
import jp.welverix.util.Configs
import jp.welverix.util.ScreenUtils
import jp.welverix.views.contracts.HomeViewEvent

class WelveRixTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null):
        TabLayout(context, attrs), TabInfo {
    override var tabSize: Int = 0
    var tabLayoutEvent: HomeViewEvent.TabLayout? = null

    fun initialize(tabSize: Int) {
        this.tabSize = tabSize
        addOnTabSelectedListener(
                object : OnTabSelectedListener {
                    override fun onTabReselected(tab: Tab) {
                        tabLayoutEvent?.onTabReselected(tab)
                    }

                    override fun onTabSelected(tab: Tab) {
                        val selectedPosition = tab.position
                        updateTabTextStyle(selectedPosition, Typeface.BOLD)
                        tabLayoutEvent?.onTabSelected(selectedPosition)
                    }

                    override fun onTabUnselected(tab: Tab) {
                        val unSelectedPosition = tab.position
                        updateTabTextStyle(unSelectedPosition, Typeface.NORMAL)
                    }
                }
        )
        setTabTextColors(context.getColor(R.color.gray), context.getColor(R.color.accent))
        updateTabLayoutMode()
        setupTabListener()
        setupTabScroll()
        tabLayoutEvent?.onInitialized()
    }

    override fun refresh(tabSize: Int) {
        this.tabSize = tabSize
    }

    fun setAction(event: HomeViewEvent.TabLayout) {
        tabLayoutEvent = event
    }

    fun updateTabTextStyle(selectedPosition: Int, typeface: Int) {
        // Child 0 of a TabLayout is its strip of tab views; the view at the given position holds
        // the label TextView.
        val tabs = getChildAt(0) as ViewGroup
        val tabContent = tabs.getChildAt(selectedPosition) as ViewGroup
        for (i in 0 until tabContent.childCount) {
            val child: View = tabContent.getChildAt(i)
            if (child is TextView) {
                child.setTypeface(null, typeface)
                // Only the first TextView found in the tab is restyled.
                return
            }
        }
    }

    fun setupTabListener() {
        val tabs = getChildAt(0) as ViewGroup
        for (i in 0 until tabs.childCount) {
            // Returning true consumes the long press, so releasing the finger does not also fire a
            // click.
            tabs.getChildAt(i).setOnLongClickListener {
                tabLayoutEvent?.onTabLongPress()
                true
            }
        }
    }

    fun updateTabLayoutMode() {
        // Scrolling is needed only when tabs outnumber TabCount; if TabCount were 5, six tabs
        // would scroll and five would stay fixed.
        val needScroll = tabSize > Configs.IntegerOf.TabCount.value
        if (ScreenUtils.isXLargeTablet(context)) {
            // Extra large tablets always use a filling, scrollable strip, whatever the tab count.
            tabGravity = TabLayout.GRAVITY_FILL
            tabMode = TabLayout.MODE_SCROLLABLE
        } else if (needScroll) {
            tabGravity = TabLayout.GRAVITY_CENTER
            tabMode = TabLayout.MODE_SCROLLABLE
        } else {
            tabGravity = TabLayout.GRAVITY_CENTER
            tabMode = TabLayout.MODE_FIXED
        }
    }

    private fun setupTabScroll() {
        val context = context
        if (ScreenUtils.isXLargeTablet(context)) {
            return
        }   // サイズがでかい場合は変更しない

        // スクロールを監視してループさせる
        val windowManager = getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val pointSize = Point()
        windowManager.defaultDisplay.getSize(pointSize)

        // The strip holds the tabs repeated VirtualTabLoopCount times. When the scroll nears
        // either end, it jumps by the width of one copy, so the strip appears endless.
        viewTreeObserver.addOnScrollChangedListener {
            val scrollX = scrollX
            val screenWidth = pointSize.x
            val childAt = getChildAt(0)
            // oneTabWidth is the width of one full copy of the tabs; for example, a 3000px strip
            // with a loop count of 3 gives 1000.
            val oneTabWidth = childAt.width / Configs.IntegerOf.VirtualTabLoopCount.value
            val lowerLimit = oneTabWidth - screenWidth
            // lowerLimit <= 0 means one copy fits on screen, so wrapping happens only one pixel
            // short of the real ends. With a 1080px screen and a 3000px strip, upperLimit is 1919:
            // scrolling to 1920 jumps to 920, and scrolling to 0 jumps to 1000.
            if (lowerLimit <= 0) {
                val childAt1 = getChildAt(0)
                val upperLimit = (childAt1.width - screenWidth - 1)
                if (upperLimit < scrollX) {
                    scrollTo(scrollX - oneTabWidth, 0)
                } else if (1 > scrollX) {
                    scrollTo(scrollX + oneTabWidth, 0)
                }

            } else {
                // When one copy is wider than the screen, the scroll is held between lowerLimit
                // and two copies' width; oneTabWidth 1500 on a 1080px screen keeps it within 420
                // to 3000.
                val upperLimit = oneTabWidth * 2
                if (upperLimit < scrollX) {
                    scrollTo(scrollX - oneTabWidth, 0)
                } else if (lowerLimit > scrollX) {
                    scrollTo(scrollX + oneTabWidth, 0)
                }
            }
        }
    }
}
