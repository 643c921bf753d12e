/*
 * Lists the app's dialog kinds and maps each one to string resources for its title, message,
 * positive label and negative label, plus whether it is cancelable. Every lookup is an exhaustive
 * `when` without `else`, so a new constant will not compile until all five functions cover it.
 * Negative labels are nullable: three kinds return null, and UpdateInformation takes both labels
 * from VersionUpDialog instead of a fixed resource. For example, ForceVersionUp yields
 * force_update_title, force_update_message, force_update_ok, no negative label and cancelable
 * false.
 */
package jp.welverix.model

import androidx.annotation.StringRes
import jp.welverix.R
import jp.welverix.views.VersionUpDialog

enum class Dialog {
    UpdateInformation,
    TabExchange,
    TabAppend,
    TabTransitionAnnounce,
    NotificationSuggest,
    NotificationSuggestEarthquake,
    NotificationSuggestSchedule,
    LocationEnabledToSetting,
    LocationUseRationale,
    ForceVersionUp,
    VersionUpSuggest,
    UnFollowConfirm,
    SaveImageToStorage,
    StorageEnabledToSetting,
    StorageUseRationale;

    /**
     * Body text resource. TabAppend reads the missing_transition strings here and in every other
     * lookup, not strings named after the tab.
     */
    @StringRes
    @Suppress("ComplexMethod")
    fun messageRes(): Int = when (this) {
        Dialog.UpdateInformation -> R.string.app_update_info_message
        Dialog.TabExchange -> R.string.tab_exchange_message
        Dialog.TabAppend -> R.string.missing_transition_message
        Dialog.TabTransitionAnnounce -> R.string.tab_transition_announce_message
        Dialog.NotificationSuggest -> R.string.notification_suggest_message
        Dialog.NotificationSuggestEarthquake -> R.string.notification_suggest_earthquake_message
        Dialog.NotificationSuggestSchedule -> R.string.notification_suggest_schedule_message
        Dialog.LocationEnabledToSetting -> R.string.location_enabled_to_setting_message
        Dialog.LocationUseRationale -> R.string.location_use_rationale_message
        Dialog.ForceVersionUp -> R.string.force_update_message
        Dialog.VersionUpSuggest -> R.string.update_suggest_message
        Dialog.UnFollowConfirm -> R.string.media_unfollow_confirm_message
        Dialog.SaveImageToStorage -> R.string.save_image_to_storage_message
        Dialog.StorageEnabledToSetting -> R.string.storage_enabled_to_setting_message
        Dialog.StorageUseRationale -> R.string.storage_use_rationale_message
    }

    /**
     * Title resource; every constant maps to a fixed resource, so the result is never null.
     */
    @StringRes
    fun titleRes(): Int = when (this) {
        Dialog.UpdateInformation -> R.string.app_update_info_title
        Dialog.TabExchange -> R.string.tab_exchange_title
        Dialog.TabAppend -> R.string.missing_transition_title
        Dialog.TabTransitionAnnounce -> R.string.tab_transition_announce_title
        Dialog.NotificationSuggest -> R.string.notification_suggest_title
        Dialog.NotificationSuggestEarthquake -> R.string.notification_suggest_earthquake_title
        Dialog.NotificationSuggestSchedule -> R.string.notification_suggest_schedule_title
        Dialog.LocationEnabledToSetting -> R.string.location_enabled_to_setting_title
        Dialog.LocationUseRationale -> R.string.location_use_rationale_title
        Dialog.ForceVersionUp -> R.string.force_update_title
        Dialog.VersionUpSuggest -> R.string.update_suggest_title
        Dialog.UnFollowConfirm -> R.string.media_unfollow_confirm_title
        Dialog.SaveImageToStorage -> R.string.save_image_to_storage_title
        Dialog.StorageEnabledToSetting -> R.string.storage_enabled_to_setting_title
        Dialog.StorageUseRationale -> R.string.storage_use_rationale_title
    }

    /**
     * Positive label resource. Every branch but UpdateInformation gives a fixed resource, so a
     * null result can only come from VersionUpDialog.
     */
    @StringRes
    fun positiveRes(): Int? = when (this) {
        Dialog.UpdateInformation -> VersionUpDialog.getPositiveTextResource()
        Dialog.TabExchange -> R.string.tab_exchange_ok
        Dialog.TabAppend -> R.string.missing_transition_ok
        Dialog.TabTransitionAnnounce -> R.string.tab_transition_announce_ok
        Dialog.NotificationSuggest -> R.string.notification_suggest_ok
        Dialog.NotificationSuggestEarthquake -> R.string.notification_suggest_earthquake_ok
        Dialog.NotificationSuggestSchedule -> R.string.notification_suggest_schedule_ok
        Dialog.LocationEnabledToSetting -> R.string.location_enabled_to_setting_ok
        Dialog.LocationUseRationale -> R.string.location_use_rationale_ok
        Dialog.ForceVersionUp -> R.string.force_update_ok
        Dialog.VersionUpSuggest -> R.string.update_suggest_ok
        Dialog.UnFollowConfirm -> R.string.media_unfollow_confirm_ok
        Dialog.SaveImageToStorage -> R.string.save_image_to_storage_ok
        Dialog.StorageEnabledToSetting -> R.string.storage_enabled_to_setting_ok
        Dialog.StorageUseRationale -> R.string.storage_use_rationale_ok
    }

    /**
     * Negative label resource; a null result means that dialog kind has no negative label at all.
     */
    @StringRes
    @Suppress("ComplexMethod")
    fun negativeRes(): Int? = when (this) {
        Dialog.UpdateInformation -> VersionUpDialog.getNegativeTextResource()
        Dialog.TabExchange -> R.string.tab_exchange_ng
        Dialog.TabAppend -> R.string.missing_transition_ng
        // TabTransitionAnnounce has no negative label yet stays cancelable, unlike ForceVersionUp
        // and UnFollowConfirm below, which are neither.
        Dialog.TabTransitionAnnounce -> null
        Dialog.NotificationSuggest -> R.string.notification_suggest_ng
        Dialog.NotificationSuggestEarthquake -> R.string.notification_suggest_earthquake_ng
        Dialog.NotificationSuggestSchedule -> R.string.notification_suggest_schedule_ng
        Dialog.LocationEnabledToSetting -> R.string.location_enabled_to_setting_ng
        Dialog.LocationUseRationale -> R.string.location_use_rationale_ng
        // ForceVersionUp returns null here and false from cancelable, so the positive label is the
        // only choice it lists.
        Dialog.ForceVersionUp -> null
        Dialog.VersionUpSuggest -> R.string.update_suggest_ng
        Dialog.UnFollowConfirm -> null
        Dialog.SaveImageToStorage -> R.string.save_image_to_storage_ng
        Dialog.StorageEnabledToSetting -> R.string.storage_enabled_to_setting_ng
        Dialog.StorageUseRationale -> R.string.storage_use_rationale_ng
    }

    /**
     * Reports the cancelable flag for each kind: ten kinds return false and five return true.
     */
    fun cancelable(): Boolean = when (this) {
        // The location, storage, tab, forced-update, unfollow, save-image and update-information
        // kinds are all non-cancelable.
        Dialog.UpdateInformation, Dialog.TabExchange, Dialog.TabAppend, Dialog.LocationEnabledToSetting,
        Dialog.LocationUseRationale, Dialog.ForceVersionUp, Dialog.UnFollowConfirm, Dialog.SaveImageToStorage,
        Dialog.StorageEnabledToSetting, Dialog.StorageUseRationale -> false
        // Only the announcement, the three notification suggestions and VersionUpSuggest are
        // cancelable.
        Dialog.TabTransitionAnnounce, Dialog.NotificationSuggest, Dialog.NotificationSuggestEarthquake,
        Dialog.NotificationSuggestSchedule, Dialog.VersionUpSuggest -> true
    }
}
