/*
 * Keeps a stack of background images and a row of dot indicators in step with a ViewPager.
 * updateContainers builds one image and one dot per campaign. As the pager scrolls, onPageScrolled
 * cross-fades neighbouring images, and onPageSelected reports the page to the callback and
 * recolours the dots. The page index is used as the child index in both containers, so their
 * children must stay in campaign order.
 */
package jp.welverix.logic

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide

import jp.welverix.R
import jp.welverix.model.content.CampaignContent
import jp.welverix.model.content.CampaignParentFeedContent

class CampaignPageChangeListener(
        private val imageViewContainer: ViewGroup,
        private val indicatorContainer: ViewGroup,
        private val pageSelectedListener: (Int) -> Unit
) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    private fun backgroundImageAnimation(position: Int, positionOffset: Float) {
        // The page at position fades out as the next one fades in, so an offset of 0.25 gives
        // alphas of 0.75 and 0.25. getChildAt returns null past the last child, and the safe call
        // then skips the missing next image.
        imageViewContainer.getChildAt(position)?.alpha = 1 - positionOffset
        imageViewContainer.getChildAt(position + 1)?.alpha = positionOffset

    }
    private fun indicatorAnimation(position: Int) {
        val count = indicatorContainer.childCount
        // Every dot is repainted: only the dot whose index equals the selected position is white,
        // and the rest are gray.
        0.until(count)
                .forEach { i ->
                    indicatorContainer.getChildAt(i)?.setBackgroundResource(
                            when (position == i) {
                                true -> R.drawable.view_circle_white
                                false -> R.drawable.view_circle_gray
                            }
                    )
                }
    }

    private fun setupBackgroundImages(context: Context, campaigns: List<CampaignContent>) {
        // A matching child count is taken to mean the images are already built, so a new list of
        // the same size keeps the old images and their loaded URLs.
        if (imageViewContainer.childCount == campaigns.size) {
            return
        }
        imageViewContainer.removeAllViews()
        campaigns.forEachIndexed { index, campaignContent ->
            val image = ImageView(context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            // Only the first image starts visible; the rest stay transparent until a scroll fades
            // them in.
            image.alpha = when (index) {
                0 -> 1.0f
                else -> 0.0f
            }
            // Each image reuses the container's own layout params.
            image.layoutParams = imageViewContainer.layoutParams
            imageViewContainer.addView(image)

            Glide.with(context)
                    .load(campaignContent.background.url)
                    .into(image)
        }
    }

    private fun setupIndicators(context: Context, pageCount: Int) {
        // The same count check as for the images: the dots are rebuilt only when the page count
        // changes.
        if (indicatorContainer.childCount == pageCount) {
            return
        }
        // ページが1枚の場合、インジケータを表示しない。
        if (pageCount == 1) {
            indicatorContainer.visibility = View.GONE
        } else {
            indicatorContainer.visibility = View.VISIBLE
        }
        // Each dot's width and height come from index_small_margin, and its side margins come from
        // tab_indicator.
        val indicatorSize = context.resources.getDimensionPixelSize(R.dimen.index_small_margin)
        val horizontalMargin = context.resources.getDimensionPixelSize(R.dimen.tab_indicator)
        indicatorContainer.removeAllViews()
        0.until(pageCount)
                .forEach { i ->
                    val view = View(context)
                    val params = LinearLayout.LayoutParams(indicatorSize, indicatorSize)
                    params.setMargins(horizontalMargin, 0, horizontalMargin, 0)
                    view.layoutParams = params
                    view.setBackgroundResource(
                            when (i) {
                                // The first dot is white to match the first image, which is the
                                // only one left visible after a rebuild.
                                0 -> R.drawable.view_circle_white
                                else -> R.drawable.view_circle_gray
                            }
                    )
                    indicatorContainer.addView(view)
                }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        backgroundImageAnimation(position, positionOffset)
    }

    override fun onPageSelected(position: Int) {
        pageSelectedListener.invoke(position)
        indicatorAnimation(position)
    }

    fun updateContainers(context: Context, campaignParentFeedContent: CampaignParentFeedContent) {
        setupBackgroundImages(context, campaignParentFeedContent.campaignContents)
        setupIndicators(context, campaignParentFeedContent.campaignContents.size)
    }

}
