/*
 * Keeps Firebase Cloud Messaging topic subscriptions in line with the push settings saved in
 * shared preferences. On construction the saved settings become originalTopicMap, the baseline
 * each later step reads. confirmSubscription fetches the server's list of subscribed topics and
 * diffs it against that baseline for plain topics, area, city, train and schedule code topics,
 * groups and news tabs. ensureSubscribe applies a changed settings map in the same way, treating
 * the baseline as what is currently subscribed. The ensure* helpers only compute a Subscribe pair,
 * commitList sends it to FirebaseMessaging, and most public paths then log the state and update
 * the ParseRegister installation.
 */
package jp.welverix.logic.topics

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonElement
import androidx.core.content.ContextCompat
import jp.welverix.R
import jp.welverix.api.ApiClient
import jp.welverix.api.SubscriptionService
import jp.welverix.logic.ParseRegister
import jp.welverix.logic.TrainModuleManager
import jp.welverix.logic.tab.NewsTabManager
import jp.welverix.model.graphql.SubscriptionQuery
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabType
import jp.welverix.model.topics.FCMTopic
import jp.welverix.model.topics.Group
import jp.welverix.model.topics.KeyType
import jp.welverix.model.topics.SubscribeCode
import jp.welverix.model.topics.SubscribeType
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Const
import jp.welverix.util.NotificationUtils
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.TrainCodeUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PushSubscribeManager(val context: Context) {
    /**
     * Any topic string containing this marker is treated as a group subscription:
     * ensureSubscribeGroup diffs it, and the area, city, train and schedule filters skip it even
     * when it shares their prefix.
     */
    private val GROUP_TOPIC = "-group-"

    /**
     * ローカルのpreferenceから読み込んだ各トピックの購読状態
     */
    private val originalTopicMap: HashMap<FCMTopic, Boolean> = initializeTopicMap()

    /**
     * Pair of diffs for commitList. Items to subscribe keep their type T (String, FCMTopic or
     * NewsTab), and commit dispatches on it. Items to unsubscribe are always raw topic strings.
     */
    data class Subscribe<out T>(
        private val toSubscribeList: List<T>,
        private val toUnsubscribeList: List<String>
    ) {
        fun subscribeList(): List<T> = toSubscribeList
        fun unsubscribeList(): List<String> = toUnsubscribeList
    }

    /**
     * 旧トレンド・防災の設定がOFFだった場合、該当グループのトピックを無効にする
     */
    private fun topicBackwardCompatibility() {
        // One-shot migration. Each old key is removed right after it is read, so a second call
        // finds nothing and changes nothing. Only an OFF value carries over: if the old switch was
        // ON, the group's topics keep their own saved values.
        val oldExistsTrendPreference =
            PreferenceUtils.contains(context, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_TREND)
        val newExistsDisasterPreference =
            PreferenceUtils.contains(context, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_DISASTER)
        if (oldExistsTrendPreference) {
            // トレンド配信をOFFにしていた場合のみTrendグループのトピックを無効に設定する
            val trendEnable =
                PreferenceUtils.loadBoolean(context, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_TREND)
            // Removed before any group keys are written, so the migration cannot run again even if
            // it stops partway.
            PreferenceUtils.remove(context, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_TREND)
            if (!trendEnable) {
                val trendingTopics = FCMTopic.values()
                    .filter { it.group() == Group.Trend }
                trendingTopics.forEach {
                    // The in-memory baseline is set along with the preference, so diffs later in
                    // this same run already see the topic as off.
                    originalTopicMap[it] = false
                    PreferenceUtils.saveBoolean(context, it.keyName, false)
                }
            }
        }

        if (newExistsDisasterPreference) {
            // 防災配信をOFFにしていた場合のみDisasterグループのトピックを無効に設定する
            val disasterEnable =
                PreferenceUtils.loadBoolean(context, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_DISASTER)
            PreferenceUtils.remove(context, Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_DISASTER)
            if (!disasterEnable) {
                val disasterTopics = FCMTopic.values()
                    .filter { it.group() == Group.Disaster }
                disasterTopics.forEach {
                    originalTopicMap[it] = false
                    PreferenceUtils.saveBoolean(context, it.keyName, false)
                }
            }
        }
    }

    /**
     * 時間帯別のスケジュール通知設定が無い場合に初期値を保存する
     */
    private fun topicForwardCompatibility() {
        // Writes defaults only. If the schedule key is missing, all four slots are enabled with
        // their default hours. If it exists and is on but the afternoon key is missing, only the
        // afternoon and evening slots are added. If schedules are off, nothing is written.
        val existsScheduleNotification =
            PreferenceUtils.contains(context, Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS)
        if (existsScheduleNotification) {
            val enableSchedule =
                PreferenceUtils.loadBoolean(context, Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS)
            if (!enableSchedule) {
                return
            }
            val existsMorning =
                PreferenceUtils.contains(context, Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS_AFTERNOON)
            if (!existsMorning) {
                PreferenceUtils.saveBoolean(context, Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS_AFTERNOON, true)
                PreferenceUtils.saveBoolean(context, Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS_EVENING, true)
                PreferenceUtils.saveInt(context, Const.IntegerKeys.AFTERNOON_HOUR, Const.AFTERNOON_SCHEDULE_HOUR)
                PreferenceUtils.saveInt(context, Const.IntegerKeys.EVENING_HOUR, Const.EVENING_SCHEDULE_HOUR)
            }
        } else {
            PreferenceUtils.saveBoolean(context, Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS, true)
            PreferenceUtils.saveBoolean(context, Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS_MORNING, true)
            PreferenceUtils.saveBoolean(context, Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS_AFTERNOON, true)
            PreferenceUtils.saveBoolean(context, Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS_EVENING, true)
            PreferenceUtils.saveBoolean(context, Const.BooleanKeys.PREFERENCE_SCHEDULE_NOTIFICATIONS_NIGHT, true)

            PreferenceUtils.saveInt(context, Const.IntegerKeys.MORNING_HOUR, Const.MORNING_SCHEDULE_HOUR)
            PreferenceUtils.saveInt(context, Const.IntegerKeys.AFTERNOON_HOUR, Const.AFTERNOON_SCHEDULE_HOUR)
            PreferenceUtils.saveInt(context, Const.IntegerKeys.EVENING_HOUR, Const.EVENING_SCHEDULE_HOUR)
            PreferenceUtils.saveInt(context, Const.IntegerKeys.NIGHT_HOUR, Const.NIGHT_SCHEDULE_HOUR)
        }
    }

    /**
     * Preferenceから各トピックの購読状態を読み込む
     * 通知OFFの場合はすべてのトピックをfalseにする
     */
    private fun initializeTopicMap(): HashMap<FCMTopic, Boolean> {
        // Both the master push flag and each topic default to true when their key is missing. With
        // push off, every topic maps to false and each Boolean-keyed preference is rewritten to
        // false. With push on, only Boolean-keyed topics and the earthquake intensity topics get
        // entries. Callers that use `?: true` treat any other topic as enabled.
        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)
        val topicMap = HashMap<FCMTopic, Boolean>()
        val enablePush =
            sharedPreference.getBoolean(Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH, true)
        if (!enablePush) {
            // push通知オフの場合はすべてのトピックをoffにする
            for (fcmTopic in FCMTopic.values()) {
                topicMap[fcmTopic] = false
                if (fcmTopic.keyType() == KeyType.Boolean) {
                    sharedPreference.edit().putBoolean(fcmTopic.keyName, false).apply()
                }
            }
        } else {
            for (fcmTopic in FCMTopic.values()) {
                if (fcmTopic.keyType() == KeyType.Boolean) {
                    topicMap[fcmTopic] = sharedPreference.getBoolean(fcmTopic.keyName, true)
                }
            }
            // ーーーー地震トピックーーーーー
            val earthquakeTopicNameSaved = sharedPreference.getString(Const.StringKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE_INTENSITY, FCMTopic.Earthquake_S.topic)
            // The stored intensity string defaults to Earthquake_S's topic. A name with no
            // matching FCMTopic gives null, which createEarthquakeMap turns into every earthquake
            // topic being false.
            val savedFCMTopic = FCMTopic.fromTopicName(earthquakeTopicNameSaved)
            // enablePush is always true on this branch, so a missing earthquake switch counts as
            // on.
            topicMap.putAll(shouldSubscribeEarthquakes(context, savedFCMTopic, enablePush))
        }
        return topicMap
    }

    /**
     * Diff for several codes at once, using only each code's newTopic. Example: current [a, b] and
     * new topics [b, c] give subscribe [c] and unsubscribe [a]. Duplicated entries in the current
     * list are all unsubscribed.
     */
    internal fun <T> ensureSubscribeCodes(
        currentSubscribeCodesList: List<String>,
        subscribeCodes: List<SubscribeCode<T>>
    ): Subscribe<String> {
        val newCodeTopics = subscribeCodes.map { it.newTopic }
        val subscribedCodeTopics = currentSubscribeCodesList.filter { it !in newCodeTopics }
        val shouldSubscribedCodeTopics = newCodeTopics.filter { currentSubscribeCodesList.none { s -> s == it } }
        return Subscribe(shouldSubscribedCodeTopics, subscribedCodeTopics)
    }

    /**
     * Diff for a single code: every current entry other than newTopic is unsubscribed, and
     * newTopic is subscribed only if it is absent. The code's oldTopic is never read. Example:
     * current [a, b] with new b gives subscribe [] and unsubscribe [a]; an empty current list
     * gives subscribe [new].
     */
    internal fun <T> ensureSubscribeCode(
        currentSubscribeCodesList: List<String>,
        subscribeCode: SubscribeCode<T>
    ): Subscribe<String> {
        val subscribedCodeTopics = mutableListOf<String>()
        val shouldSubscribedCodeTopics = mutableListOf<String>()
        subscribedCodeTopics += currentSubscribeCodesList.filter { it != subscribeCode.newTopic }
        if (!currentSubscribeCodesList.any { it == subscribeCode.newTopic }) {
            shouldSubscribedCodeTopics += subscribeCode.newTopic
        }
        return Subscribe(
            toSubscribeList = shouldSubscribedCodeTopics,
            toUnsubscribeList = subscribedCodeTopics
        )
    }

    /**
     * Subscribes are sent before unsubscribes, one topic per call. Nothing waits for the Firebase
     * calls to finish.
     */
    fun <T> commitList(subscribe: Subscribe<T>) {
        for (topic in subscribe.subscribeList()) {
            commit(topic, true)
        }
        for (topic in subscribe.unsubscribeList()) {
            commit(topic, false)
        }
    }

    /**
     * Does nothing without a stored FCM token. The preference migrations run only on a successful
     * response. Each failure path still logs status and syncs the installation. A successful
     * response with a null body runs the migrations and nothing else.
     */
    fun confirmSubscription() {
        val token = PreferenceUtils.loadString(context, Const.StringKeys.FCM_TOKEN)
        if (token.isNullOrBlank()) {
            return
        }

        val subscriptionService = ApiClient.build("https://api.app.example/", SubscriptionService::class.java)
        val query = SubscriptionQuery().createRequest(token)
        subscriptionService.fetch(query).enqueue(object : Callback<JsonElement> {
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                sendSubscribeStatus()
                ParseRegister(context).ifNeedSyncInstallation(currentSubscribesTopicName())
            }

            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                if (response.isSuccessful) {
                    // Must run before ensureSubscribes, because the migrations switch topics off
                    // in originalTopicMap, which is then passed in as the expected state.
                    topicBackwardCompatibility()
                    topicForwardCompatibility()
                    val body = response.body()
                    body?.let {
                        val subscriptions = parseSubscriptions(it)
                        // The server list is treated as what is subscribed now, and the preference
                        // baseline as what should be subscribed.
                        ensureSubscribes(subscriptions, originalTopicMap)
                        ensureNewsTabSubscribes(subscriptions)
                        sendSubscribeStatus()
                        ParseRegister(context).ifNeedSyncInstallation(currentSubscribesTopicName())
                    }
                } else {
                    sendSubscribeStatus()
                    ParseRegister(context).ifNeedSyncInstallation(currentSubscribesTopicName())
                }
            }
        })
    }

    /**
     * Built from a copy of the baseline. Only entries that are explicitly true count, so a topic
     * missing from the map is not reported here, even though the diff helpers treat a missing
     * topic as enabled.
     */
    fun currentSubscribes(): List<FCMTopic> {
        return pushMap().filter { it.value }.keys.toList()
    }

    /**
     * Reports topicName values, while Firebase calls use topic. Subscribed news tabs count only
     * when their type is MEDIA or CAMPAIGN.
     */
    fun currentSubscribesTopicName(): List<String> {
        val fcmTopics = currentSubscribes().map { it.topicName }.toList()
        val mediaTopics = NewsTabManager(context).find { it.isSubscribe && (it.type == TabType.MEDIA || it.type == TabType.CAMPAIGN) }.map { it.topicName }
        return fcmTopics + mediaTopics
    }

    /**
     * Moves each code from its old topic to its new one directly, without consulting the server
     * list, then reports the full set of topic names.
     */
    fun <T> ensureCodeChange(codes: List<SubscribeCode<T>>) {
        codes.forEach {
            commit(it.oldTopic, false)
            commit(it.newTopic, true)
        }
        ParseRegister(context).updateInstallation(currentSubscribesTopicName())
    }

    /**
     * afterPushMapと初期状態の差分に応じてトピックの購読を更新する
     */
    fun ensureSubscribe(afterPushMap: HashMap<FCMTopic, Boolean>, enablePush: Boolean, withMediaTopics: Boolean = false) {
        // Compared before the migrations below run. A disabled push forces every entry to false
        // below, so an unchanged map is initial only when the baseline is already all false.
        val isInitialState = afterPushMap == originalTopicMap && (enablePush || originalTopicMap.values.none { it })
        // These migrations may switch group topics off in originalTopicMap, and the non-media
        // branch below reads that changed baseline.
        topicBackwardCompatibility()
        topicForwardCompatibility()
        // Changes the caller's map in place, so after this call the caller's map shows every topic
        // as false.
        if (!enablePush) {
            val sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)

            for (topic in FCMTopic.values()) {
                afterPushMap[topic] = false
                if (topic.keyType() == KeyType.Boolean) {
                    sharedPreference.edit().putBoolean(topic.keyName, false).apply()
                }
            }
        }

        // Three outcomes. No change and no media request returns without any Firebase calls. A
        // changed map diffs against the baseline. withMediaTopics diffs against an empty list, so
        // every expected topic, group and new code topic is subscribed again and nothing is
        // unsubscribed. Only that last branch also sends the status log.
        if (isInitialState && !withMediaTopics) {
            return
        } else if (!isInitialState && !withMediaTopics) {
            // 初期状態で購読中のトピックとグループを現在の購読とみなして差分を反映する
            val origin =
                originalTopicMap.filter { it.value && it.key.group() != Group.None }
                    .keys.map { it.group().group }.toList()
            // The assumed current state is the topic string of each true baseline entry plus the
            // group name of each of those entries. The group names let ensureSubscribeGroup see
            // which groups are already active.
            val originBooleanTopics = originalTopicMap.filter { it.value }
                .keys.map { it.topic }
            ensureSubscribes(originBooleanTopics + origin, afterPushMap)
            subscribeStatusUpdate(afterPushMap)
        } else {
            ensureSubscribes(map = afterPushMap)
            subscribeStatusUpdate(afterPushMap)
            sendSubscribeStatus()
        }
    }

    /**
     * Expects the shape {"data":{"subscriptions":[...strings]}}. A non-object result, or an
     * IllegalStateException while reading, gives an empty list. The caller then treats nothing as
     * subscribed and subscribes every expected topic.
     */
    private fun parseSubscriptions(result: JsonElement): List<String> {
        if (!result.isJsonObject) {
            return listOf()
        }
        return try {
            result.asJsonObject.getAsJsonObject("data").getAsJsonArray("subscriptions").map { it.asString }
        } catch (ise: IllegalStateException) {
            listOf()
        }
    }

    /**
     * Logs the settings and updates the installation through the overload that takes no topic
     * list.
     */
    private fun subscribeStatusUpdate(afterPushMap: HashMap<FCMTopic, Boolean>) {
        val pushAllow = isPushAllow(afterPushMap)
        saveLog(afterPushMap, pushAllow)
        ParseRegister(context).updateInstallation()
    }

    /**
     * Returns true if any topic maps to true or has no entry. It is false only when every FCMTopic
     * maps explicitly to false, as happens after push is turned off.
     */
    private fun isPushAllow(map: Map<FCMTopic, Boolean>): Boolean {
        for (tpoic in FCMTopic.values()) {
            if (map[tpoic] ?: true) {
                return true
            }
        }
        return false
    }

    /**
     * Writes one property per FCMTopic, recording a topic that has no entry as true, the same
     * default the diff uses.
     */
    private fun saveLog(map: Map<FCMTopic, Boolean>, pushAllow: Boolean) {
        val appLog = AppLog.create(context)
            .setCategory(AppLogEventUtils.Category.Push)
            .setName("setting")
        for (fcmTopic in FCMTopic.values()) {
            appLog.setProperty(fcmTopic.topicName, map[fcmTopic] ?: true)
        }
        appLog.build()
    }

    /**
     * The subscription snapshot, area and cities are read now, but the log is built in the tab
     * callback. Any settings read inside the callback reflect the state when it runs.
     */
    private fun sendSubscribeStatus() {
        val currentSubscribes = currentSubscribes()
        val areaCode = PreferenceUtils.loadInt(context, Const.IntegerKeys.AREA_CODE)
        val areaName = AreaUtils.getPrefecture(areaCode).name
        val cityCodeNames = CityCodeUtils.currentCityCodeNames(context)
        NewsTabManager(context).get(TabType.all()) { tabs ->
            val appLog = AppLog.create(
                context
            ).setCategory(AppLogEventUtils.Category.Setting)
                .setName("active")
                .setProperty("area", areaName)
                .setProperty("cities", cityCodeNames)

            for (fcmTopic in FCMTopic.values()) {
                appLog.setProperty(
                    fcmTopic.topicName,
                    currentSubscribes.contains(fcmTopic)
                )
            }
            val trains = TrainCodeUtils.currentTrainCodes(context)
            // If the default train code is among the saved codes, the whole list is replaced by
            // the single "nothing" label.
            val trainNames = if (trains.contains(Const.DEFAULT_TRAIN_CODE)) {
                listOf(context.getString(R.string.nothing_train))
            } else {
                trains.map {
                    TrainModuleManager(context).getTrainWithCode(it).name
                }
            }
            val hasPermission =
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED

            appLog.setProperty("train", trainNames)
                .setProperty("tabs", tabs.filter { it.autoDisplay }.map { it.id })
                .setProperty("instance_id", PreferenceUtils.loadString(context, Const.StringKeys.FCM_TOKEN))
                .setProperty("sound", NotificationUtils.currentRingtoneStyle(context))
                .setProperty("gps", hasPermission)
                .setProperty("installation_status", PreferenceUtils.loadString(context, Const.StringKeys.INSTALLATION_STATUS))
                .build()
        }
    }

    /**
     * Returns a shallow copy, so callers can edit it and pass it back to ensureSubscribe.
     * Comparing it with the untouched baseline is what detects "no change".
     */
    fun pushMap(): HashMap<FCMTopic, Boolean> {
        return HashMap(originalTopicMap)
    }

    /**
     * The earthquake switch defaults to enablePush when it is missing. When the switch is off, the
     * chosen intensity is ignored and every earthquake topic is false.
     */
    fun shouldSubscribeEarthquakes(context: Context, fcmTopic: FCMTopic?, enablePush: Boolean): Map<FCMTopic, Boolean> {
        val enableEarthquake = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE, enablePush)
        return if (enableEarthquake) {
            createEarthquakeMap(fcmTopic)
        } else {
            createEarthquakeMap(null)
        }
    }

    /**
     * 選択された震度に基づいて、各震度のサブスクライブ状態を設定するメソッド
     * @param fcmTopic ユーザーが選択した震度
     * @return 各震度のキーとなる FCMTopic と、そのサブスクライブ状態の真偽値マップ
     */
    private fun createEarthquakeMap(fcmTopic: FCMTopic?): Map<FCMTopic, Boolean> {
        // 地震に関連するFCMTopicのリストを取得
        val earthquakeTopics = FCMTopic.values().filter { it.keyName == Const.StringKeys.PREFERENCE_NOTIFICATIONS_PUSH_EARTHQUAKE_INTENSITY }

        // Only topics whose keyName is the intensity string key are included. A null fcmTopic, or
        // one outside the four listed levels, falls to the else branch.
        return when (fcmTopic) {
            // 全て購読
            FCMTopic.Earthquake_S -> earthquakeTopics.associateWith { true }
            // Earthquake_S以外を購読
            FCMTopic.Earthquake_3 -> earthquakeTopics.associateWith { FCMTopic.Earthquake_S != it }
            // Earthquake_4とEarthquake_Lのみ購読
            FCMTopic.Earthquake_4 -> earthquakeTopics.associateWith { FCMTopic.Earthquake_4 == it || FCMTopic.Earthquake_L == it }
            // Earthquake_Lのみ購読
            FCMTopic.Earthquake_L -> earthquakeTopics.associateWith { FCMTopic.Earthquake_L == it }
            // 地震が無効の場合は全て購読しない
            else -> earthquakeTopics.associateWith { false }
        }
    }

    /**
     * Current strings that map to no FCMTopic are unsubscribed outright. Each FCMTopic is then
     * compared, with a missing expected entry meaning true and a missing current entry meaning
     * false. Example: expected {X=false}, current [X.topic, "q"], where q is unknown, gives
     * unsubscribe [q, X.topic]. Every topic absent from both is subscribed.
     */
    internal fun ensureSubscribeExcludeCode(
        currentSubscribeTopicsExcludeCode: List<String>,
        expectedMap: Map<FCMTopic, Boolean>
    ): Subscribe<FCMTopic> {
        val subscribeList = mutableListOf<FCMTopic>()
        val unsubscribeList = mutableListOf<String>()
        val originalBooleanMap = HashMap<FCMTopic, Boolean>()
        for (it in currentSubscribeTopicsExcludeCode) {
            val fcmTopic = FCMTopic.fromTopicName(it)
            if (fcmTopic == null) {
                unsubscribeList += it
            } else {
                originalBooleanMap[fcmTopic] = true
            }
        }
        // 差分を出す
        for (fcmTopic in FCMTopic.values()) {
            val new = expectedMap[fcmTopic] ?: true
            val old = originalBooleanMap[fcmTopic] ?: false
            if (new != old) {
                if (new) {
                    subscribeList += fcmTopic
                } else {
                    unsubscribeList += fcmTopic.topic
                }
            }
        }
        return Subscribe(subscribeList, unsubscribeList)
    }

    /**
     * A group is expected when at least one true entry belongs to it. Here a missing entry does
     * not count, unlike the per-topic diff. Group.None is never subscribed or unsubscribed.
     * Example: expected {A(Trend)=false, B(Trend)=true} keeps Trend, and subscribes it if it is
     * not in the current list.
     */
    internal fun ensureSubscribeGroup(
        currentSubscribeGroup: List<String>,
        expectedMap: Map<FCMTopic, Boolean>
    ): Subscribe<String> {
        val subscribedGroups = mutableListOf<String>()
        val unsubscribedGroups = mutableListOf<String>()
        val newTypes = expectedMap.filter { it.value && it.key.group() != Group.None }
            .keys.map { it.group() }.toSet()

        for (group in Group.values().filter { it != Group.None }) {
            val new = newTypes.contains(group)
            val old = currentSubscribeGroup.contains(group.group)
            if (new != old) {
                if (new) {
                    subscribedGroups += group.group
                } else {
                    unsubscribedGroups += group.group
                }
            }
        }
        return Subscribe(subscribedGroups, unsubscribedGroups)
    }

    /**
     * Splits the current list by prefix and diffs each part separately: plain topics, area, city,
     * train, schedule, then groups. Media and campaign topics are left to ensureNewsTabSubscribes.
     * With the default empty list, every expected topic and code topic is subscribed.
     */
    private fun ensureSubscribes(currentSubscribes: List<String> = listOf(), map: Map<FCMTopic, Boolean>) {
        // コード付き・グループ・メディア・キャンペーン以外のトピック
        val nonCodesTopics = currentSubscribes.filter {
            it.startsWith(SubscribeType.AREA.topic).not() && it.startsWith(SubscribeType.TRAIN.topic).not() &&
                it.startsWith(SubscribeType.SCHEDULE.topic).not() && it.startsWith(SubscribeType.CITY.topic).not() &&
                it.contains(GROUP_TOPIC).not() && it.startsWith(SubscribeType.MEDIA.topic).not() &&
                it.startsWith(SubscribeType.CAMPAIGN.topic).not()
        }
        commitList(ensureSubscribeExcludeCode(nonCodesTopics, map))

        val oldAreaCode = PreferenceUtils.loadInt(context, Const.IntegerKeys.OLD_AREA_CODE)
        val newAreaCode = PreferenceUtils.loadInt(context, Const.IntegerKeys.AREA_CODE)
        // The old area code is passed but unused: every current area topic other than the new one
        // is unsubscribed.
        commitList(ensureSubscribeCode(
            currentSubscribes.filter { it.startsWith(SubscribeType.AREA.topic) && !it.contains(GROUP_TOPIC) },
            SubscribeCode(oldAreaCode, newAreaCode, SubscribeType.AREA)
        ))

        val oldCityCode = PreferenceUtils.loadString(context, Const.StringKeys.OLD_CITY_CODE)
        val newCityCode = PreferenceUtils.loadString(context, Const.StringKeys.CITY_CODE)
        commitList(ensureSubscribeCode(
            currentSubscribes.filter { it.startsWith(SubscribeType.CITY.topic) && !it.contains(GROUP_TOPIC) },
            SubscribeCode(oldCityCode, newCityCode, SubscribeType.CITY)
        ))

        val commutingTrainCodes =
            TrainCodeUtils.currentTrainCodes(context).map {
                // DEFAULT_TRAIN_CODE fills the old-code slot, which ensureSubscribeCodes does not
                // read.
                SubscribeCode(Const.DEFAULT_TRAIN_CODE, it, SubscribeType.TRAIN)
            }
        commitList(ensureSubscribeCodes(
            currentSubscribes.filter { it.startsWith(SubscribeType.TRAIN.topic) && !it.contains(GROUP_TOPIC) },
            commutingTrainCodes
        ))

        val oldMorningDigestHour = PreferenceUtils.loadInt(context, Const.IntegerKeys.OLD_MORNING_HOUR)
        val newMorningDigestHour = PreferenceUtils.loadInt(context, Const.IntegerKeys.MORNING_HOUR)

        val oldAfternoonDigestHour = PreferenceUtils.loadInt(context, Const.IntegerKeys.OLD_AFTERNOON_HOUR)
        val newAfternoonDigestHour = PreferenceUtils.loadInt(context, Const.IntegerKeys.AFTERNOON_HOUR)

        val oldEveningDigestHour = PreferenceUtils.loadInt(context, Const.IntegerKeys.OLD_EVENING_HOUR)
        val newEveningDigestHour = PreferenceUtils.loadInt(context, Const.IntegerKeys.EVENING_HOUR)

        val oldNightDigestHour = PreferenceUtils.loadInt(context, Const.IntegerKeys.OLD_NIGHT_HOUR)
        val newNightDigestHour = PreferenceUtils.loadInt(context, Const.IntegerKeys.NIGHT_HOUR)

        val scheduleSubscribeCodes = listOf(
            SubscribeCode(oldMorningDigestHour, newMorningDigestHour, SubscribeType.SCHEDULE),
            SubscribeCode(oldAfternoonDigestHour, newAfternoonDigestHour, SubscribeType.SCHEDULE),
            SubscribeCode(oldEveningDigestHour, newEveningDigestHour, SubscribeType.SCHEDULE),
            SubscribeCode(oldNightDigestHour, newNightDigestHour, SubscribeType.SCHEDULE)
        )
        // The four time slots are diffed as a single set, so an hour shared by two slots yields
        // one topic, and removing an hour unsubscribes its topic.
        commitList(ensureSubscribeCodes(
            currentSubscribes.filter { it.startsWith(SubscribeType.SCHEDULE.topic) && !it.contains(GROUP_TOPIC) },
            scheduleSubscribeCodes
        ))

        commitList(ensureSubscribeGroup(currentSubscribes.filter { it.contains(GROUP_TOPIC) }, map))
    }

    /**
     * Reconciliation happens in the tab callback, after this method returns.
     */
    private fun ensureNewsTabSubscribes(currentSubscribes: List<String>) {
        val primitiveTopics = currentSubscribes.filter {
            it.startsWith(SubscribeType.MEDIA.topic) || it.startsWith(SubscribeType.CAMPAIGN.topic)
        }
        NewsTabManager(context).get(listOf(TabType.CAMPAIGN, TabType.MEDIA)) { tabs ->
            commitList(ensureSubscribeNewsTabTopics(primitiveTopics, tabs))
        }
    }

    /**
     * Enabled tabs missing from the current list are subscribed. Any current media or campaign
     * topic that matches no enabled tab is unsubscribed, including topics of tabs that were not
     * returned at all. Example: current [m1, m2] with enabled tab m2 and enabled tab m3 gives
     * subscribe [m3-tab] and unsubscribe [m1].
     */
    internal fun ensureSubscribeNewsTabTopics(
        currentSubscribeTopics: List<String>,
        expectedTopics: List<NewsTab>
    ): Subscribe<NewsTab> = run {
        val enableTopics = expectedTopics.filter { it.isSubscribe }
        val shouldSubscribedTopics = enableTopics.filter { !currentSubscribeTopics.contains(it.getTopic()) }

        val unsubscribeTopics = currentSubscribeTopics.filter { s -> enableTopics.firstOrNull { it.getTopic() == s } == null }
        Subscribe(shouldSubscribedTopics, unsubscribeTopics)
    }

    /**
     * Any type other than FCMTopic or NewsTab is cast to String, so any other type throws
     * ClassCastException here.
     */
    private fun <T> commit(topic: T, shouldSubscribe: Boolean) {
        when (topic) {
            is FCMTopic -> commitTopic(topic, shouldSubscribe)
            is NewsTab -> commitTopicNewsTab(topic, shouldSubscribe)
            else -> commitString(topic as String, shouldSubscribe)
        }
    }

    private fun commitString(stringTopic: String, shouldSubscribe: Boolean) {
        if (shouldSubscribe) {
            // The returned Firebase task is ignored, so failures are not seen here.
            FirebaseMessaging.getInstance().subscribeToTopic(stringTopic)
        } else if (!shouldSubscribe) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(stringTopic)
        }
    }

    private fun commitTopic(fcmTopic: FCMTopic, shouldSubscribe: Boolean) = commitString(fcmTopic.topic, shouldSubscribe)

    private fun commitTopicNewsTab(newsTab: NewsTab, shouldSubscribe: Boolean) = commitString(newsTab.getTopic(), shouldSubscribe)

    /**
     * Sets each tab's subscription straight from isSubscribe, with no diff against the server and
     * no installation update.
     */
    fun subscribeControlMediaTopics(newsTabs: List<NewsTab>) {
        newsTabs.forEach {
            commit(it.getTopic(), it.isSubscribe)
        }
    }

    /**
     * The topic is sent as a raw string, and the reported names are then rebuilt from preferences
     * and tabs.
     */
    fun subscribeTopic(topicName: String) {
        commitList(Subscribe(listOf(topicName), emptyList()))
        ParseRegister(context).updateInstallation(currentSubscribesTopicName())
    }

    fun unsubscribeTopic(topicName: String) {
        commitList(Subscribe(emptyList<String>(), listOf(topicName)))
        ParseRegister(context).updateInstallation(currentSubscribesTopicName())
    }
}
