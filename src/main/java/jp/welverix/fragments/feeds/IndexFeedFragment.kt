/*
 * Shows one feed tab as a vertical RecyclerView list and reports impressions for the in-feed ads
 * that are on screen. newInstance packs the feed into the fragment's arguments. The adapter is
 * picked lazily by whether the tab is the overall tab, and initAdapter casts it back to the same
 * concrete type. bindList must run before initAdapter; otherwise list is still null and no adapter
 * or scroll listener is attached.
 */
package jp.welverix.fragments.feeds

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.welverix.R
import jp.welverix.adapter.feed.ContentsAdapterInterface
import jp.welverix.adapter.feed.IndexContentsAdapter
import jp.welverix.adapter.feed.TimelineContentsAdapter
import jp.welverix.logic.ads.MediationAdsManager
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.content.BlankAdContent
import jp.welverix.model.content.Content
import jp.welverix.model.tabs.MultiFeed
import jp.welverix.model.tabs.Tab
import jp.welverix.util.L
import jp.welverix.views.DividerDecoration

class IndexFeedFragment : FeedFragment() {
    companion object {
        /**
         * Shared across all instances and overwritten by every newInstance call, so it holds the
         * tab id of the most recently created fragment.
         */
        lateinit var TAB_ARGS: String
        fun newInstance(
            feed: MultiFeed
        ): IndexFeedFragment {

            TAB_ARGS = feed.newsTab.id.toString()

            return IndexFeedFragment().apply {
                this.arguments = Bundle().apply {
                    this.putString(TAB_KEY, TAB_ARGS)
                    // The feed is stored under its own tab id string, and TAB_KEY records that
                    // string so the entry can be found again.
                    this.putSerializable(TAB_ARGS, feed)
                }
            }
        }
    }

    /**
     * Built on first access, which needs an attached context because requireContext throws
     * otherwise; the choice then stays fixed for this fragment.
     */
    override val contentsAdapter: ContentsAdapterInterface<Content> by lazy {
        if (feed.newsTab.id == Tab.Overall.id) {
            IndexContentsAdapter(requireContext(), feed, arrayListOf())
        } else {
            TimelineContentsAdapter(requireContext(), feed, arrayListOf())
        }
    }

    private var list: RecyclerView? = null

    override fun bindList(view: View) {
        list = view.findViewById<View>(R.id.list) as RecyclerView

        list?.layoutManager = LinearLayoutManager(context)
        list?.addItemDecoration(DividerDecoration(requireContext()))
    }

    override fun initAdapter() {
        if (feed.newsTab.id == Tab.Overall.id) {
            // These casts mirror the branches in contentsAdapter; if the two conditions ever
            // differed, the cast would throw.
            list?.adapter = contentsAdapter as IndexContentsAdapter
        } else {
            list?.adapter = contentsAdapter as TimelineContentsAdapter
        }

        list?.addOnScrollListener(this.scrollListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_feed_index, container, false)

    override fun scrollToTop() {
        list?.smoothScrollToPosition(0)
    }

    override fun sendVisibleAdsImpression() {
        val view = view ?: return
        val list = view.findViewById<View>(R.id.list) as RecyclerView

        val totalCount = contentsAdapter.getItemCount()

        val start = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val end = (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

        L.d("IndexFeedFragment sendVisibleAdsImpression: feed ${feed.newsTab}, count= $totalCount, s= $start, end= $end")

        // Skips the whole pass when the last visible position is outside the adapter, for example
        // count 10 and end 10, so getItem is never asked for a missing row.
        if (totalCount <= end) return

        // NO_POSITION is returned when nothing is laid out yet.
        if (start == RecyclerView.NO_POSITION || end == RecyclerView.NO_POSITION) return

        // Inclusive range, so start 3 and end 7 check five rows; only BlankAdContent rows with a
        // non-null ad send, using the row index as position.
        for (index in start..end) {
            val content = contentsAdapter.getItem(index)

            if (content is BlankAdContent) {
                val ad = content.ad

                if (ad != null) {
                    L.d("IndexFeedFragment sendVisibleAdsImpression visible Ad! ${feed.newsTab}, ad= ${ad.title}")
                    MediationAdsManager.sendImpression(
                        requireContext(),
                        ad,
                        AdPlace.INFEED,
                        feed.newsTab.id,
                        index
                    )
                } else {
                    L.d("IndexFeedFragment sendVisibleAdsImpression visible Ad! but null ${feed.newsTab}")
                }
            }
        }
    }
}
