/*
 * Extension functions drive a Distributor through its typed stages. inquire turns an Initial
 * distributor into an Inquiring one, the setters attach targeting, and distribute acts on the
 * command the translator chose. Only EXECUTE with a non-Ready state reaches the network, through
 * fetchAds, whose Retrofit callback hands the body to createDistributeResult. Every path reports
 * through the completion callback except NONE, which throws.
 */
@file:JvmName("DistributorKt")

package jp.welverix.ads

import jp.welverix.ads.domain.Age
import jp.welverix.ads.domain.Gender
import jp.welverix.ads.infrastructure.apirequests.AdCollectionService
import jp.welverix.ads.infrastructure.apirequests.WelveRixAdsClient
import jp.welverix.ads.infrastructure.realm.entites.AdCollectionEntity
import jp.welverix.ads.modules.Helper
import jp.welverix.ads.services.AdFrequencyService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Builds a client with the given timeout and sends the placement with helper-formatted segment,
 * age and gender. Completion runs from the enqueue callback, not from this method.
 */
private fun Distributor<DistributorStatus.Inquiring>.fetchAds(
        completion: (DistributeResult) -> Unit,
        timeoutInterval: Long
) {
    val client = WelveRixAdsClient(timeout = timeoutInterval)
            .build(AdCollectionService::class.java)
    client.fetch(placementId, Helper.segment(uuid), Helper.age(age), Helper.gender(gender)).also { response ->
        //非同期処理
        response.enqueue(object : Callback<AdCollectionEntity> {
            override fun onResponse(call: Call<AdCollectionEntity>?, response: Response<AdCollectionEntity>) {
                if (response.isSuccessful) {
                    // Expired frequency events are purged against the server timestamp before caps
                    // are checked, and the collection is tagged with this request's placementId so
                    // each Ad carries it.
                    response.body()?.let { adCollection ->
                        AdFrequencyService.deleteExpiredFrequencyEvent(adCollection.timeStamp)
                        adCollection.placementId = placementId
                        completion(createDistributeResult(adCollection))
                    } ?: completion(DistributeResult.Failure(Error(response.message())))
                } else {
                    // A non-2xx status, like an empty body, becomes a Failure carrying the HTTP
                    // status message.
                    completion(DistributeResult.Failure(Error(response.message())))
                }
            }

            override fun onFailure(call: Call<AdCollectionEntity>?, throwable: Throwable?) {
                // A null throwable or message still gives a Failure, with the text null.
                completion(DistributeResult.Failure(Error(throwable?.localizedMessage.toString())))
            }
        })
    }
}

/**
 * 広告のフェッチを開始するメソッド
 * DistributeCommandを設定後に起動するようにする。
 *
 * @param timeoutInterval 通信のタイムアウト時間(ms)。デフォルトは10000。
 * @param completion DistributeResultを回答するコールバック
 */
fun Distributor<DistributorStatus.Inquiring>.distribute(
        timeoutInterval: Long = 10000,
        completion: (DistributeResult) -> Unit
) {
    when (status.command) {
        DistributeCommand.NONE -> {
            throw IllegalStateException("Invalid distribute status is none")
        }
        // A Ready state reuses the queue found during inquire and completes synchronously, while
        // any other state fetches again.
        DistributeCommand.EXECUTE -> status.state.apply {
            when (this) {
                is InquireState.Initial, is InquireState.Fill, is InquireState.NotReady -> fetchAds(completion, timeoutInterval)
                is InquireState.Ready -> completion(DistributeResult.Success(this.adQueue))
            }
        }
        DistributeCommand.CANCEL -> completion(DistributeResult.Cancel())
    }
}

/**
 * 事前配信チェック。即時広告に必要な情報を予め取得可能にしておくためのインターフェイス。
 *
 * ユーザーの行動で決定する広告枠(リストの終わりなど)を事前に取得した上でbuildを開始する。
 *
 * @return Distributor<DistributorStatus.Inquiring>の状態を返す
 */
fun Distributor<DistributorStatus.Initial>.inquire(translator: (InquireState) -> DistributeCommand)
        : Distributor<DistributorStatus.Inquiring> = Distributor<DistributorStatus.Inquiring>(placementId, realmInterface).apply {
    // Creates a new instance that carries over only placementId and realmInterface. The state is
    // scanned first so the translator can pick the command from it.
    status = DistributorStatus.Inquiring().apply {
        state = this@inquire.scanInquireState(this@inquire.placementId)
        command = translator(state)
    }
}

/**
 * ユーザーの年齢設定
 *
 * @param age ユーザーの年齢をEnumで設定
 */
fun Distributor<DistributorStatus.Inquiring>.setAge(age: Age?) {
    this.age = age
}

/**
 * ユーザーの性別設定
 *
 * @param gender ユーザーの性別をEnumで設定
 */
fun Distributor<DistributorStatus.Inquiring>.setGender(gender: Gender?) {
    this.gender = gender
}

/**
 * ユーザーの設定
 *
 * @param uuid ユーザーを判別するのに必要なユニークな文字列
 */
fun Distributor<DistributorStatus.Inquiring>.setUUID(uuid: String?) {
    this.uuid = uuid
}

/**
 * ユーザーの設定
 *
 * @param age: ユーザーの年齢 整数で設定
 */
fun Distributor<DistributorStatus.Inquiring>.setAge(age: Int?) {
    // Maps an age to its bracket, so 37 gives UNDER_39 and 50 gives OVER_50. Null, negatives and
    // values above 100 match no range and clear the age.
    this.age = age.let { a ->
        when {
            a in 0..19 -> Age.UNDER_19
            a in 20..24 -> Age.UNDER_24
            a in 25..29 -> Age.UNDER_29
            a in 30..34 -> Age.UNDER_34
            a in 35..39 -> Age.UNDER_39
            a in 40..44 -> Age.UNDER_44
            a in 45..49 -> Age.UNDER_49
            a in 50..100 -> Age.OVER_50
            else -> null
        }
    }
}
