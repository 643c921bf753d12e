/*
 * Rewrites stored train codes and patches train rows when the train Realm moves to a newer schema
 * version. migrate picks steps by oldVersion. The code-rewrite steps pass a retired-to-replacement
 * Pair to a TrainCodeManager built from the stored context. The row-patch steps use the dynamic
 * schema to change one field on the RealmTrain row whose code matches a fixed Train value. equals
 * treats this migration as equal to any RealmMigration.
 */
package jp.welverix.logic

import android.content.Context
import io.realm.DynamicRealm
import io.realm.RealmMigration
import jp.welverix.model.Train
import jp.welverix.util.Const

class TrainMigration(private val context: Context,): RealmMigration {
    //電車コードが変化していればここで変化させる
    val DEPRECATED_TRAIN_CODE_501 = 501
    /**
     * Each retired code pairs with the replacement named after it; 238 and 239 both map to 237.
     */
    val DEPRECATED_TRAIN_CODE_216 = 216
    val MIGRATE_TRAIN_CODE_216_TO_215 = 215
    val DEPRECATED_TRAIN_CODE_238 = 238
    val DEPRECATED_TRAIN_CODE_239 = 239
    val MIGRATE_TRAIN_CODE_238_239_TO_237 = 237
    val DEPRECATED_TRAIN_CODE_553 = 553
    val MIGRATE_TRAIN_CODE_553_TO_552 = 552
    val DEPRECATED_TRAIN_CODE_594 = 594
    val MIGRATE_TRAIN_CODE_594_TO_593 = 593
    val DEPRECATED_TRAIN_CODE_601 = 601
    val MIGRATE_TRAIN_CODE_601_TO_600 = 600

    /**
     * Runs only for oldVersion 0 and issues the 501 replacement without first checking whether 501
     * is present, unlike the 2019 spring step.
     */
    private fun updateMasterIn2018Spring(manager: TrainCodeManager) {
        // 501 をデフォルトの路線コードに置き換える
        manager.updateSettingTrainCode(
            DEPRECATED_TRAIN_CODE_501 to Const.DEFAULT_TRAIN_CODE
        )
    }

    private fun updateMasterIn2019Spring(manager: TrainCodeManager) {
        // The code set is read once before any replacement, so every check below sees the codes as
        // they were when this step began.
        val contains = manager.getTrainCodesFulfillWithCount()
        // 廃止された路線コードを移行先のコードに置き換える
        if (contains.contains(DEPRECATED_TRAIN_CODE_216)) {
            manager.updateSettingTrainCode(
                DEPRECATED_TRAIN_CODE_216 to MIGRATE_TRAIN_CODE_216_TO_215
            )
        }
        // If either retired code is present, both replacements are issued; with only 238 stored,
        // the 239 update is still called.
        if (contains.contains(DEPRECATED_TRAIN_CODE_238) || contains.contains(DEPRECATED_TRAIN_CODE_239)) {
            manager.updateSettingTrainCode(
                DEPRECATED_TRAIN_CODE_238 to MIGRATE_TRAIN_CODE_238_239_TO_237
            )
            manager.updateSettingTrainCode(
                DEPRECATED_TRAIN_CODE_239 to MIGRATE_TRAIN_CODE_238_239_TO_237
            )
        }
        if (contains.contains(DEPRECATED_TRAIN_CODE_553)) {
            manager.updateSettingTrainCode(
                DEPRECATED_TRAIN_CODE_553 to MIGRATE_TRAIN_CODE_553_TO_552
            )
        }

        if (contains.contains(DEPRECATED_TRAIN_CODE_594)) {
            manager.updateSettingTrainCode(
                DEPRECATED_TRAIN_CODE_594 to MIGRATE_TRAIN_CODE_594_TO_593
            )
        }

        if (contains.contains(DEPRECATED_TRAIN_CODE_601)) {
            manager.updateSettingTrainCode(
                DEPRECATED_TRAIN_CODE_601 to MIGRATE_TRAIN_CODE_601_TO_600
            )
        }
    }

    /**
     * Only its code 615 and its kana are read by the autumn step; name and areas are not written.
     */
    val kumagawaTrain = Train(
        name = "くま川鉄道線",
        kana = "くまがわてつどうせん",
        code = 615,
        areas = listOf(43)
    )

    /**
     * transform visits every RealmTrain row but sets kana only where code equals train.code; if no
     * row matches, nothing changes.
     */
    private fun updateMasterIn2019Autumn(realm: DynamicRealm, train: Train) {
        realm.schema.get("RealmTrain")
            .transform {
                if (it.getInt("code") == train.code) {
                    it.setString("kana", train.kana)
                }
            }
    }

    /**
     * Only its code 50 and its name are read by the second autumn step.
     */
    val saikyoTrain = Train(
        name = "埼京川越線[羽沢横浜国大〜川越]",
        kana = "さいきょうかわごえせん",
        code = 50,
        areas = listOf(11, 13)
    )

    private fun updateMasterIn2019Autumn2(realm: DynamicRealm, train: Train) {
        realm.schema.get("RealmTrain")
            .transform {
                if (it.getInt("code") == train.code) {
                    it.setString("name", train.name)
                }
            }
    }

    /**
     * The 2019 spring update runs for every oldVersion up to its number; the others run only when
     * oldVersion equals their number exactly. Every path then deletes all RealmTrain rows, so
     * createIfNeeded finds zero rows and reloads them from trains.json.
     */
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // A new manager is built for each migrate call from the constructor's context.
        val manager = TrainCodeManager(context)
        if (oldVersion == 0L) {
            this.updateMasterIn2018Spring(manager)
        }
        // Because this test includes 0, a version-0 database runs the 2018 step and then this one,
        // so 501 is replaced by the default code before the 2019 codes are checked.
        if (oldVersion <= 1L) {
            this.updateMasterIn2019Spring(manager)
        }
        // くま川鉄道線の読みを更新する
        if (oldVersion == 2L) {
            this.updateMasterIn2019Autumn(realm, kumagawaTrain)
        }
        // 埼京川越線の路線名を更新する
        if (oldVersion == 3L) {
            this.updateMasterIn2019Autumn2(realm, saikyoTrain)
        }
        //ここにマイグレーション処理を追記する

        // 路線データを全件削除する
        realm.delete("RealmTrain")
    }

    /**
     * Returns true for any RealmMigration, whatever its class, so two instances built with
     * different contexts also compare equal.
     */
    override fun equals(other: Any?): Boolean = other is RealmMigration
}
