/*
 * Base screen for live search over Realm records. Subclasses provide the module manager, the title
 * and hint, the prefecture code, how the adapter is built, and what cancelling does. onCreate runs
 * toolbar, adapter, search view and list setup in that order, because both the query listener and
 * the RecyclerView use detailAdapter, which initAdapter must assign first. Each change to the
 * query reruns instantSearch on the shared Realm and pushes the results into the adapter. The
 * Realm is opened lazily on first use and closed in onDestroy. Back and the home button both pass
 * the current query to setCancelResult and then finish.
 */
package jp.welverix.activity

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.realm.Realm
import io.realm.RealmObject
import jp.welverix.R
import jp.welverix.adapter.InstantSearchAdapter
import jp.welverix.logic.RealmBuiltInModuleManager
import jp.welverix.model.logs.AppLog
import jp.welverix.util.AppLogEventUtils

abstract class InstantSearchActivity<T: RealmObject> : AppCompatActivity() {

    /**
     * Opened on first access, normally during initAdapter; it is shared by every query and closed
     * in onDestroy.
     */
    internal val realm: Realm by lazy {
        realmManager.getRealm()
    }

    abstract val realmManager: RealmBuiltInModuleManager<T>

    abstract val toolBarTitleResource: Int

    private val toolbar: Toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar)!!
    }
    private val searchView: SearchView by lazy {
        toolbar.findViewById<SearchView>(R.id.search_view)!!
    }

    /**
     * Must be assigned by the subclass's initAdapter before initRecyclerView or any text change
     * touches it, or an UninitializedPropertyAccessException is thrown.
     */
    lateinit var detailAdapter: InstantSearchAdapter<T>

    abstract val searchHintResource: Int
    abstract val prefectureCode: Int

    internal abstract fun initAdapter()
    abstract fun setCancelResult(text: String)
    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.list_train)!!
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = detailAdapter
    }

    private fun initSearchView() {
        // Gravity.RIGHT pins the search field to the end of the toolbar.
        searchView.layoutParams = Toolbar.LayoutParams(Gravity.RIGHT)
        searchView.queryHint = getString(searchHintResource)
        // Keeps the field expanded instead of collapsing it to an icon.
        searchView.setIconifiedByDefault(false)
        // Clearing the search plate's background removes the default underline behind the text.
        searchView.findViewById<View>(R.id.search_plate)!!
                .setBackgroundColor(this.getColor(R.color.transparent))
        searchView.setOnQueryTextListener(
                object : SearchView.OnQueryTextListener {
                    // Runs a new query for every change to the text, including an empty string
                    // after clearing; returning true marks the change as handled.
                    override fun onQueryTextChange(newText: String): Boolean {
                        val results = realmManager.instantSearch(realm, prefectureCode, newText)
                        detailAdapter.updateList(results)
                        return true
                    }

                    // Submitting only hides the keyboard, because the results already follow the
                    // text.
                    override fun onQueryTextSubmit(query: String): Boolean {
                        val inputMethodManager: InputMethodManager =
                            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(
                                            searchView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                        return true
                    }
                })
    }

    private fun initToolbar() {
        val drawable = getDrawable(R.drawable.ic_arrow_back)
        toolbar.navigationIcon = drawable
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setTitle(toolBarTitleResource)
        }
    }

    /**
     * super is not called; the cancel result is set from the current query and the activity
     * finishes directly.
     */
    override fun onBackPressed() {
        setCancelResult(searchView.query.toString())
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_detail_setting)

        initToolbar()
        initAdapter()
        initSearchView()
        initRecyclerView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closed after super.onDestroy; the Realm is not used after this point.
        realm.close()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setCancelResult(searchView.query.toString())
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // this::class resolves to the runtime subclass, so a CitySearchActivity is logged under
        // its own name.
        AppLog.create(this)
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", this::class.java.simpleName)
                .build()
    }

    /**
     * The adapter calls onClick with the tapped record; CitySearchActivity implements this to save
     * its selection.
     */
    interface ListCallback<T> {
        fun onClick(item: T)
    }
}
