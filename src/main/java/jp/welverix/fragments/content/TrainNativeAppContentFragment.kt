/*
 * Shows one train-status item, passed in through the fragment arguments, as a detail screen. The
 * screen has a title, a time, a description and a button that opens a Twitter search for the train
 * name, with an AdMob banner pinned to the bottom. newInstance stores the content and tab id in a
 * Bundle, and the lazy properties read them back on first access, so they must not be touched
 * before the arguments are set. onCreateView fills the text views and then adds the banner, which
 * onDestroyView destroys. Screen views, ad impressions, ad opens, shares and Twitter taps are each
 * recorded through AppLog.
 */
package jp.welverix.fragments.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import jp.welverix.R
import jp.welverix.activity.NativeContentActivity
import jp.welverix.activity.WebActivity
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.ads.AdTypes
import jp.welverix.model.content.NativeAppContent
import jp.welverix.model.content.Placement
import jp.welverix.model.content.TrainNativeAppContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.Tab
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.GAEventUtils
import jp.welverix.util.ShareUtils
import jp.welverix.util.StringUtils

class TrainNativeAppContentFragment : Fragment() {
    /**
     * requireArguments throws if the fragment has no arguments, and the cast throws if the stored
     * value is missing or not a NativeAppContent, so create the fragment through newInstance.
     */
    private val nativeAppContent by lazy { requireArguments().getSerializable(ARG_ARTICLE) as NativeAppContent }
    /**
     * Falls back to Tab.None.id when no tab id was stored.
     */
    private val tabId by lazy { requireArguments().getInt(ARG_TAB_ID, Tab.None.id) }
    /**
     * Kept so onDestroyView can destroy the banner; it is null before onCreateView and after
     * onDestroyView.
     */
    private var adView: AdView? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity
        // The toolbar image changes only when the host is NativeContentActivity; other hosts keep
        // their own toolbar.
        if (activity is NativeContentActivity) {
            activity.changeToolbarImage(R.drawable.lg_header_title)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_share, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, and the
        // share item never appears.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_train_native_app_content, container, false)
        // initView runs before initAdmob, so the banner is the last child added to layout_parent
        // and is drawn above the earlier ones.
        initView(view, nativeAppContent)
        initAdmob(view)
        return view
    }

    override fun onDestroyView() {
        // Releases the banner together with the view it was attached to; a new one is created on
        // the next onCreateView.
        adView?.destroy()
        adView = null
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Returns true even when doShare shares nothing, so the click is always consumed.
            R.id.action_share -> {
                doShare(nativeAppContent)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so coming back to this screen logs another view.
        AppLog.create(requireContext())
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", TrainNativeAppContentFragment::class.java.simpleName)
                .setProperty("tab", tabId)
                .build()
    }

    private fun createAdView(): AdView {
        val adView = AdView(requireContext())
        // Full screen width and 100 dp tall.
        adView.adSize = AdSize(AdSize.FULL_WIDTH, 100)
        adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // The load can finish after the fragment is detached, when requireContext would
                // throw; the check skips logging in that case.
                if (!isAdded) return
                AppLog
                        .create(requireContext())
                        .setCategory(AppLogEventUtils.Category.Ad)
                        .setName("impression")
                        .setAdPlace(AdPlace.TRAIN_DETAIL)
                        .setAdType(AdTypes.AdMob)
                        .setProperty("text", "")
                        .setProperty("tab", tabId)
                        .setProperty("description", "")
                        .setProperty("image_url", "")
                        .build()
            }

            // Opening the ad is logged as a click, with the same properties as the impression.
            override fun onAdOpened() {
                super.onAdOpened()
                AppLog
                        .create(requireContext())
                        .setCategory(AppLogEventUtils.Category.Ad)
                        .setName("click")
                        .setAdPlace(AdPlace.TRAIN_DETAIL)
                        .setAdType(AdTypes.AdMob)
                        .setProperty("text", "")
                        .setProperty("tab", tabId)
                        .setProperty("description", "")
                        .setProperty("image_url", "")
                        .build()
            }
        }
        return adView
    }

    private fun doShare(nativeAppContent: NativeAppContent) {
        // Shares only TrainNativeAppContent that is marked shareable; for anything else the menu
        // item does nothing.
        if (nativeAppContent.isShareable && nativeAppContent is TrainNativeAppContent) {
            // For example, a train name of "X Line" and a status of "Delayed" give "X Line
            // Delayed". This text is used only as the logged title, while the intent is built from
            // the content object.
            val sharedText = nativeAppContent.trainName + " " + nativeAppContent.trainStatus

            // When shareIntent returns null, nothing is logged and no activity is started.
            ShareUtils.shareIntent(requireContext(), nativeAppContent)
                    ?.let {
                        AppLog.create(requireContext())
                                .setCategory(AppLogEventUtils.Category.Share)
                                .setName("share")
                                .setProperty("title", sharedText)
                                .setProperty("placement", GAEventUtils.SharePosition.Train)
                                .build()
                        startActivityForResult(it, Const.SHARE_REQUEST_CODE)
                    }
        }
    }

    private fun initAdmob(view: View) {
        val adView = createAdView()
        this.adView = adView
        // The cast throws if layout_parent is not a RelativeLayout.
        val layout = view.findViewById<View>(R.id.layout_parent) as RelativeLayout
        val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // Pins the wrap-content banner to the bottom edge of the parent.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layout.addView(adView, layoutParams)
        // The request starts immediately; the listener logs an impression only if it loads.
        adView.loadAd(AdRequest.Builder().build())
    }

    private fun initView(view: View, nativeAppContent: NativeAppContent) {
        val titleView = view.findViewById<View>(R.id.text_title) as TextView
        val publisherView = view.findViewById<View>(R.id.text_publisher) as TextView
        val descriptionView = view.findViewById<View>(R.id.text_description) as TextView
        val timeView = view.findViewById<View>(R.id.text_time) as TextView
        val twitterView = view.findViewById<View>(R.id.layout_search_twitter) as View
        // For any other content type, the views keep their layout defaults and the Twitter button
        // is neither shown nor wired.
        if (nativeAppContent is TrainNativeAppContent) {
            val title = nativeAppContent.trainName
            val detail = nativeAppContent.trainStatus
            // For Placement.通知, the title is the bare train name. Otherwise the status is prefixed
            // in brackets: a status of "Delayed" and a name of "X Line" give "【Delayed】X Line".
            val titleString = when (nativeAppContent.placement) {
                Placement.通知 -> title
                else -> "【$detail】$title"
            }
            titleView.text = titleString
            timeView.text = StringUtils.formatNativeDateString(nativeAppContent.date)
            publisherView.text = getString(R.string.train_description_header)
            descriptionView.text = nativeAppContent.description
            twitterView.visibility = View.VISIBLE
            // Logs the tap with the train name, then opens WebActivity on a Twitter search for
            // that name.
            twitterView.setOnClickListener {
                AppLog.create(requireContext())
                        .setCategory(AppLogEventUtils.Category.Train)
                        .setName("twitter")
                        .setProperty("train", title)
                        .build()
                startActivity(WebActivity.createTwitterIntent(
                        requireContext(),
                        title,
                        R.string.tweet_search_title))
            }
        }
    }

    companion object {
        /**
         * Bundle keys shared by newInstance and the lazy properties.
         */
        val ARG_ARTICLE = "arg_article"
        val ARG_TAB_ID = "arg_tab_id"

        /**
         * Fragment arguments are kept across recreation, so the content and tab id survive
         * configuration changes.
         */
        fun newInstance(nativeAppContent: NativeAppContent, tabId: Int): TrainNativeAppContentFragment {
            return TrainNativeAppContentFragment()
                    .apply {
                        arguments = Bundle().apply {
                            putSerializable(ARG_ARTICLE, nativeAppContent)
                            putInt(ARG_TAB_ID, tabId)
                        }
                    }
        }
    }
}
