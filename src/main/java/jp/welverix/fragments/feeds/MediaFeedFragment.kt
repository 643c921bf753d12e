/*
 * Shows one media tab's articles in a list, on top of the shared feed logic in FeedFragment. The
 * adapter is chosen once from the tab: the overall tab uses an index adapter and every other tab a
 * timeline. initAdapter must cast to the same class the lazy property built. newInstance packs the
 * tab id and the serialized feed into the arguments. The toolbar shows the tab's logo when
 * NativeContentActivity is the host, and the options menu is cleared.
 */
package jp.welverix.fragments.feeds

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
import jp.welverix.adapter.feed.ContentsAdapterInterface
import jp.welverix.adapter.feed.IndexContentsAdapter
import jp.welverix.adapter.feed.TimelineContentsAdapter
import jp.welverix.model.content.Content
import jp.welverix.model.tabs.MultiFeed
import jp.welverix.model.tabs.Tab
import jp.welverix.util.L
import jp.welverix.views.DividerDecoration

class MediaFeedFragment : FeedFragment() {
    private var list: RecyclerView? = null

    /**
     * Lazy so requireContext() is called only after the fragment is attached.
     */
    override val contentsAdapter: ContentsAdapterInterface<Content> by lazy {
        if (feed.newsTab.id == Tab.Overall.id) {
            IndexContentsAdapter(requireContext(), feed, arrayListOf())
        } else {
            TimelineContentsAdapter(requireContext(), feed, arrayListOf())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feed_index, container, false)
    }

    override fun bindList(view: View) {
        list = view.findViewById<View>(R.id.list) as RecyclerView
        list?.layoutManager = LinearLayoutManager(context)
        list?.addItemDecoration(DividerDecoration(requireContext()))
    }

    override fun initAdapter() {
        if (feed.newsTab.id == Tab.Overall.id) {
            list?.adapter = contentsAdapter as IndexContentsAdapter
        } else {
            list?.adapter = contentsAdapter as TimelineContentsAdapter
        }
        // scrollListener comes from the base class and is added once the adapter is set.
        list?.addOnScrollListener(scrollListener)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? NativeContentActivity)?.changeToolbarImage(feed.newsTab.logo.url)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears any items already in the menu, so this screen shows no options.
        menu.clear()
    }

    /**
     * Both overrides do nothing but call L.all(), which replaces the base class behavior for
     * scrolling and ad impressions.
     */
    override fun scrollToTop() {
        L.all()
    }

    override fun sendVisibleAdsImpression() {
        L.all()
    }



    companion object {
        /**
         * Holds the tab id from the most recent newInstance call and is shared by all instances;
         * reading it before any call throws UninitializedPropertyAccessException.
         */
        lateinit var TAB_ARGS: String

        fun newInstance(feed: MultiFeed): MediaFeedFragment {
            TAB_ARGS = feed.newsTab.id.toString()
            val fragment = MediaFeedFragment()
            val args = Bundle()
            args.putString(TAB_KEY, TAB_ARGS)
            // The feed is stored with its own tab id as the key, so the id saved under TAB_KEY is
            // needed to find it.
            args.putSerializable(TAB_ARGS, feed)
            fragment.arguments = args
            return fragment
        }
    }
}
