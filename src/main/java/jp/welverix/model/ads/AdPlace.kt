package jp.welverix.model.ads

/**
 * Where an ad is shown. The app log records it in lower case, e.g. "native_body".
 */
enum class AdPlace {
    INFEED,
    LIFELINE,
    TRAIN,
    TRAIN_DETAIL,
    NATIVE_BODY,
    NATIVE_DETAIL,
    RELATED,
    TWEET_DETAIL,
    PREMIUM_BREAKING,
    PREMIUM_CORONA,
    PREMIUM_HEADLINE,
    PREMIUM_LOCAL,
    PREMIUM_TOPIC;

    fun getLowerCase(): String = name.lowercase()
}
