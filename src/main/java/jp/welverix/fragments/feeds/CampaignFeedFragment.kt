/*
 * Shows a campaign tab's feed, while FeedFragment does all loading, paging and refreshing.
 * newInstance packs the MultiFeed into the arguments, and onCreateView inflates the campaign
 * layout. bindList then sets up the RecyclerView with the tab's background color and dividers.
 * initAdapter attaches the lazily built campaign adapter and the shared scroll listener. Once the
 * activity exists, the toolbar shows the tab's logo, and the options menu is emptied.
 */
package jp.welverix.fragments.feeds

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.welverix.R
import jp.welverix.activity.NativeContentActivity
import jp.welverix.adapter.feed.CampaignContentsAdapter
import jp.welverix.adapter.feed.ContentsAdapterInterface
import jp.welverix.model.content.Content
import jp.welverix.model.tabs.MultiFeed
import jp.welverix.views.CampaignDividerDecoration

class CampaignFeedFragment : FeedFragment() {

    companion object {
        /**
         * Shared by every instance and overwritten by each newInstance call; it holds the latest
         * feed's tab id as a string.
         */
        lateinit var TAB_ARGS: String

        fun newInstance(feed: MultiFeed): CampaignFeedFragment {
            TAB_ARGS = feed.newsTab.id.toString()
            val fragment = CampaignFeedFragment()
            val args = Bundle()
            args.putString(TAB_KEY, TAB_ARGS)
            // The feed is stored under its own tab id, and TAB_KEY records that id so
            // FeedFragment.key can find the entry again.
            args.putSerializable(TAB_ARGS, feed)
            fragment.arguments = args
            return fragment
        }
    }

    private var list: RecyclerView? = null
    /**
     * Lazy so that requireContext and feed are resolved only on first use, after the fragment is
     * attached and has arguments.
     */
    override val contentsAdapter: ContentsAdapterInterface<Content> by lazy {
        CampaignContentsAdapter(requireContext(), feed, arrayListOf())
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_feed_campaign, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? NativeContentActivity)?.changeToolbarImage(feed.newsTab.logo.url)
    }

    override fun bindList(view: View) {
        list = view.findViewById<View>(R.id.list) as RecyclerView
        list?.layoutManager = LinearLayoutManager(context)

        // A blank hex falls back to R.color.key; anything else goes through Color.parseColor, e.g.
        // "#FF0000".
        if (feed.newsTab.color.hex.isBlank()) {
            list?.setBackgroundColor(requireContext().getColor(R.color.key))
        } else {
            list?.setBackgroundColor(Color.parseColor(feed.newsTab.color.hex))
        }

        list?.addItemDecoration(CampaignDividerDecoration(requireContext()))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes items added earlier, so this tab shows no menu actions.
        menu.clear()
    }

    /**
     * bindList runs from onViewCreated before onActivityCreated calls this, so list is already set
     * here; the cast holds because contentsAdapter is built as a CampaignContentsAdapter.
     */
    override fun initAdapter() {
        list?.adapter = contentsAdapter as CampaignContentsAdapter
        list?.addOnScrollListener(scrollListener)
    }

    override fun sendVisibleAdsImpression() {
    }

    override fun scrollToTop() {
        list?.smoothScrollToPosition(0)
    }
}
