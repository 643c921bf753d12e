/*
 * Shows NativeContentActivity as a modal. createIntent stores a tab id and an optional
 * ScheduleTopic under the parent's extra keys, and every finish plays the modal close animation.
 */
package jp.welverix.activity

import android.content.Context
import android.content.Intent

import jp.welverix.R
import jp.welverix.model.topics.ScheduleTopic

class ModalNativeContentActivity : NativeContentActivity() {

    override fun finish() {
        super.finish()
        // This runs after super.finish so the close animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.modal_close_enter, R.anim.modal_close_exit)
    }

    companion object {
        fun createIntent(context: Context, tabId: Int, topic: ScheduleTopic? = null): Intent {
            val intent = Intent(context, ModalNativeContentActivity::class.java)
            intent.putExtra(NativeContentActivity.ARG_TAB_ID, tabId)
            // A null topic is still put, as a null extra.
            intent.putExtra(NativeContentActivity.ARG_TOPIC, topic)
            return intent
        }
    }
}
