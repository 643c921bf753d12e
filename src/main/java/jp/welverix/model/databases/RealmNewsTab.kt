/*
 * Stores a news tab in Realm as flat primitive fields and converts between it and the NewsTab
 * model. create flattens a NewsTab, turning its type into a string and its image and color objects
 * into URL and hex strings. convertNewsTab rebuilds those wrapper objects from the stored strings.
 * isPropertyChange compares a stored record with a fresh NewsTab so a caller can tell whether the
 * displayed content differs.
 */
package jp.welverix.model.databases

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import jp.welverix.model.ColorTheme
import jp.welverix.model.ImageInfo
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabType

open class RealmNewsTab(
  @PrimaryKey var id: Int = -1,
  var fullName: String = "",
  var shortName: String = "",
  var priority: Int = -1,
  var type: String = "",
  var iconURL: String = "",
  var logoURL: String = "",
  var backgroundURL: String = "",
  var hexColor: String = "",
  var description: String = "",
  var autoDisplay: Boolean = false,
  var isSubscribe: Boolean = false
) : RealmObject() {

  /**
   * The type string goes back through TabType.fromType, so a stored value that fromType does not
   * recognise yields whatever fromType returns for unknown input.
   */
  fun convertNewsTab(): NewsTab {
    return NewsTab(
      id = id,
      fullName = fullName,
      shortName = shortName,
      priority = priority,
      type = TabType.fromType(type),
      icon = ImageInfo(url = iconURL),
      logo = ImageInfo(url = logoURL),
      bg = ImageInfo(url = backgroundURL),
      color = ColorTheme(hex = hexColor),
      description = description,
      autoDisplay = autoDisplay,
      isSubscribe = isSubscribe
    )
  }

  /**
   * Only display fields are compared, so a NewsTab differing just in id, priority, type,
   * autoDisplay or isSubscribe returns false.
   */
  fun isPropertyChange(newsTab: NewsTab): Boolean {
    return when {
      fullName != newsTab.fullName -> true
      shortName != newsTab.shortName -> true
      iconURL != newsTab.icon.url -> true
      logoURL != newsTab.logo.url -> true
      backgroundURL != newsTab.bg.url -> true
      hexColor != newsTab.color.hex -> true
      description != newsTab.description -> true
      else -> false
    }
  }

  companion object {

    /**
     * Returns an unmanaged instance, which still has to be written inside a Realm transaction to
     * be stored.
     */
    fun create(newsTab: NewsTab): RealmNewsTab {
      return RealmNewsTab().apply {
        id = newsTab.id
        fullName = newsTab.fullName
        shortName = newsTab.shortName
        priority = newsTab.priority
        type = newsTab.type.type
        iconURL = newsTab.icon.url
        logoURL = newsTab.logo.url
        backgroundURL = newsTab.bg.url
        hexColor = newsTab.color.hex
        description = newsTab.description
        autoDisplay = newsTab.autoDisplay
        isSubscribe = newsTab.isSubscribe
      }
    }
  }
}
