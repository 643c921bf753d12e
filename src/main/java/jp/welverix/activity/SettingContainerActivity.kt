/*
 * Hosts one framework fragment, named by class in the launching intent, below a toolbar whose
 * title also comes from the intent. createIntent packs the title, fragment name and argument
 * bundle that onCreate reads back. The fragment is created only on first creation, never on
 * recreation.
 */
package jp.welverix.activity

import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import jp.welverix.R

class SettingContainerActivity : AppCompatActivity() {

    companion object {
        const val ARGS_NAME = "args_name"
        const val ARGS_BUNDLE = "args_bundle"
        const val ARGS_TITLE = "args_title"

        /**
         * title is a string resource id, and name must be a fragment class name
         * Fragment.instantiate can load; args may be null and reaches the fragment unchanged.
         */
        fun createIntent(context: Context, title: Int, name: String, args: Bundle?): Intent {
            val intent = Intent(context, SettingContainerActivity::class.java)
            intent.putExtra(ARGS_TITLE, title)
            intent.putExtra(ARGS_NAME, name)
            intent.putExtra(ARGS_BUNDLE, args)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_container)

        val title = intent.getIntExtra(ARGS_TITLE, 0)

        // The !! throws at once if activity_setting_container has no toolbar view.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setTitle(title)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setHomeButtonEnabled(true)

        // the framework restores the existing fragment on recreation
        if (savedInstanceState != null) return

        // create new fragment
        val name = intent.getStringExtra(ARGS_NAME)
        val bundle = intent.getBundleExtra(ARGS_BUNDLE)
        // Fragment.instantiate loads the class by name and sets the bundle as its arguments.
        val fragment = Fragment.instantiate(this, name, bundle)

        // replace empty layout
        fragmentManager.beginTransaction().replace(R.id.layout_container, fragment).commit()
    }
}
