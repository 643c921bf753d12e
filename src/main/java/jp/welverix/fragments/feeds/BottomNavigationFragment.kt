/*
 * Base class combining Fragment with the BottomNavigation contract for feed screens.
 */
package jp.welverix.fragments.feeds

import androidx.fragment.app.Fragment

abstract class BottomNavigationFragment : Fragment(), BottomNavigation
