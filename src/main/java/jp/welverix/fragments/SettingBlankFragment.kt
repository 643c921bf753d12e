/*
 * Shows the fragment_setting_top layout as a plain view and has no behaviour of its own.
 */
package jp.welverix.fragments

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import jp.welverix.R

class SettingBlankFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_setting_top, container, false)
}
