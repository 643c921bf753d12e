/*
 * A ViewPager that treats adapter positions as tabSize pages repeated in loops. It reports the
 * real tab index for each page and asks its listener to jump back to the middle loop when paging
 * settles in an edge loop. initialize must be called with a positive tabSize, since positions are
 * reduced modulo it. Looping applies only when the tabs exceed TabCount and the screen is not an
 * extra large tablet. canScroll passes horizontal drags to nested ViewPagers.
 */
package jp.welverix.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import jp.welverix.util.Configs
import jp.welverix.util.ScreenUtils
import jp.welverix.views.contracts.HomeViewEvent

class WelveRixViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null):
        ViewPager(context, attrs), TabInfo{

    override var tabSize: Int = 0
    var viewPagerEvent: HomeViewEvent.ViewPager? = null

    fun initialize(tabSize: Int) {
        this.tabSize = tabSize
        addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Maps a virtual position to its real tab; position 7 with 5 tabs is tab 2.
                val existTab = position % tabSize
                viewPagerEvent?.onPageSelected(position, existTab)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {
                // スクロールの状態が変わった時に呼ばれる

                // タブ少ないときは何もしない
                if (this@WelveRixViewPager.tabSize <= Configs.IntegerOf.TabCount.value) {
                    return
                }

                // サイズがでかい場合は変更しない
                if (ScreenUtils.isXLargeTablet(context)) {
                    return
                }

                // Only the idle state acts, so any jump happens after the settle animation has
                // ended.
                when (state) {
                    SCROLL_STATE_DRAGGING -> {}
                    SCROLL_STATE_SETTLING -> {}
                    SCROLL_STATE_IDLE -> {
                        // 何もしていない状態
                        val currentItem = getCurrentItem()
                        val existTab = currentItem % this@WelveRixViewPager.tabSize
                        val loopCount = (currentItem / this@WelveRixViewPager.tabSize)
                        // 現在のループ状態から対象のページへオーバーフローさせるかの境界部分
                        val overflowLoopCount = Math.ceil((Configs.IntegerOf.VirtualTabLoopCount.value / 2).toDouble()).toInt()

                        // 端のループにいる場合は中央のループへ移す
                        if (loopCount == 0) {
                            val redirectPosition = this@WelveRixViewPager.tabSize * overflowLoopCount + existTab
                            viewPagerEvent?.onPageLooped(redirectPosition)
                        } else if (loopCount == 2) {
                            val redirectPosition = currentItem - this@WelveRixViewPager.tabSize * overflowLoopCount
                            viewPagerEvent?.onPageLooped(redirectPosition)
                        }
                    }
                }
            }
        })
    }

    override fun refresh(tabSize: Int) {
        this.tabSize = tabSize
    }

    override fun canScroll(view: View?, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        // Reporting true for any other ViewPager tells this pager that a child can scroll, so it
        // leaves the drag to the inner pager.
        return if (view != this && view is ViewPager) {
            true
        } else super.canScroll(view, checkV, dx, x, y)
    }
    fun setEvent(viewPagerEvent: HomeViewEvent.ViewPager) {
        this.viewPagerEvent = viewPagerEvent
    }
}
