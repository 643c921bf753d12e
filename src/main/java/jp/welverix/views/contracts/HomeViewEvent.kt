package jp.welverix.views.contracts

/**
 * Events of the home screen's looping pager and tab layout (WelveRixViewPager, WelveRixTabLayout).
 */
interface HomeViewEvent {

    interface ViewPager {
        /**
         * The pager reached an outer loop; the listener moves it to this position.
         */
        fun onPageLooped(previousPosition: Int)

        fun onPageSelected(currentIndex: Int, previousIndex: Int)
    }

    interface TabLayout {
        fun onInitialized()
        fun onTabLongPress()
        fun onTabReselected(currentTab: com.google.android.material.tabs.TabLayout.Tab)
        fun onTabSelected(position: Int)
    }
}
