/*
 * Shows a maintenance banner in its own window above the bottom navigation, driven by Firebase
 * Remote Config values. The constructor inflates the layout, fills in the text and builds the
 * window layout params. update() then re-reads the maintenance flag and text and adds or removes
 * the view through the WindowManager; removeIfNeeded() takes the view down. update() does nothing
 * unless the view's context is an Activity. Tapping the banner opens the configured maintenance
 * URL as a web article, but only when that URL starts with http.
 */
package jp.welverix.views

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.util.AttributeSet
import android.view.Gravity
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.view.ViewGroup
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import jp.welverix.R
import jp.welverix.logic.content.ContentOpenDispatcher
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.Web
import jp.welverix.model.content.WebAppContent
import jp.welverix.model.tabs.Tab
import jp.welverix.util.Const
import jp.welverix.util.HttpUtils

class MaintenanceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var windowManager: WindowManager
    private lateinit var maintenanceTextView: TextView
    /**
     * Holds the WindowManager.LayoutParams built in initialize(), typed as the base class; addView
     * receives them as they are.
     */
    private lateinit var params: ViewGroup.LayoutParams

    init {
        inflate(context, R.layout.view_maintenance, this)
        initialize()
    }

    private fun initialize() {
        maintenanceTextView = findViewById<TextView>(R.id.maintenance_text)!!
        maintenanceTextView.text = FirebaseRemoteConfig.getInstance().getString(Const.RemoteConfigKeys.MAINTENANCE_TEXT)
        windowManager = getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val params = WindowManager.LayoutParams()
        params.gravity = Gravity.BOTTOM
        params.format = PixelFormat.TRANSLUCENT
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        // With bottom gravity, y is an offset up from the bottom edge; using the bottom navigation
        // height places the banner just above that bar.
        params.y = context.resources.getDimensionPixelSize(R.dimen.bottom_navigation_height)
        // フォーカスしないフラグと画面内レイアウトのフラグをセット
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        this.params = params
    }

    fun removeIfNeeded() {
        // isShown is true only while the view is attached and it and its ancestors are visible, so
        // removeView is called only for a view the window holds.
        if (isShown) {
            windowManager.removeView(this)
        }
    }

    fun update() {
        val activity = getContext() as? Activity ?: return
        val isMaintenance = FirebaseRemoteConfig.getInstance()
                .getBoolean(Const.RemoteConfigKeys.IS_MAINTENANCE)
        maintenanceTextView.text = FirebaseRemoteConfig.getInstance()
                .getString(Const.RemoteConfigKeys.MAINTENANCE_TEXT)

        // No window is added or removed while the activity is finishing, but the text above has
        // already been refreshed.
        if (activity.isFinishing) {
            return
        }
        if (isMaintenance && !isShown) {
            windowManager.addView(this, params)
        } else if (!isMaintenance && isShown) {
            windowManager.removeView(this)
        }

        // The listener is replaced on each update() call; it reads the URL at tap time, so a later
        // Remote Config value is used without another update().
        setOnClickListener {
            val content = WebAppContent(
                commonContent = CommonContent(),
                url = FirebaseRemoteConfig.getInstance().getString(Const.RemoteConfigKeys.MAINTENANCE_URL),
                type = Web.ContentType.Article)
            if (HttpUtils.startsWithHttp(content.contentUrl())) {
                ContentOpenDispatcher(context).open(content, Tab.None.id)
            }
        }
    }
}
