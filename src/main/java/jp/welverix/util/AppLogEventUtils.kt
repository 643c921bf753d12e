/*
 * Defines log event categories that expose a string name through BaseCategory, which by default is
 * the constant's name lowercased.
 */
package jp.welverix.util

class AppLogEventUtils {
    interface BaseCategory {
        val categoryName: String
    }

    enum class Category : BaseCategory {
        Ad,
        Area,
        Article,
        Campaign,
        Debug,
        Dialog,
        Feed,
        Gps,
        Launch,
        Media,
        OnBoarding,
        Push,
        Review,
        Screen,
        Setting,
        Share,
        Tab,
        Train,
        Ugc,
        EasterEgg {
            override val categoryName: String = "easter_egg"
        };

        /**
         * OnBoarding gives "onboarding", while EasterEgg overrides this with "easter_egg" instead
         * of "easteregg".
         */
        override val categoryName: String = name.lowercase()
    }
}
