/*
 * Variable names used by the query classes; each keyName must equal the variable name declared in
 * the query text, for example CITY_CODES maps to cities.
 */
package jp.welverix.model.graphql

enum class QueryKey(override val keyName: String) : Key {
    TABS("tabs"),
    PREFECTURES("prefectures"),
    TRAIN_CODES("trainCodes"),
    REMOVE_TRAIN_CODES("removeTrainCodes"),
    ZIP_CODES("zipCodes"),
    CITY_CODES("cities"),
    UIDS("uids"),
    TYPES("types"),
    TAB_IDS("tabIds"),
    CITY("city"),
    UID("uid"),
    LIMIT("limit"),
    OFFSET("offset"),
    PERIOD("period"),
    INSTANCE_ID("instanceId"),
    ID("id"),
    PATTERN("pattern"),
    TOPIC("topic")
}
