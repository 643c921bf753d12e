/*
 * Carries optional user attributes (uuid, age, gender) as a Serializable through the mediation
 * extras Bundle. MediationAssetMapper reads it back and passes it into the ad request.
 */
package jp.welverix.ads.mediation

import java.io.Serializable

import jp.welverix.ads.domain.Age
import jp.welverix.ads.domain.Gender

class MediationAttribute private constructor(
        val uuid: String?, 
        val age: Age?, 
        val gender: Gender?): Serializable {
    /**
     * Fields start null and each setter accepts null, so build succeeds with any subset of them
     * set.
     */
    class Builder() {
        private var uuid: String? = null
        private var age: Age? = null
        private var gender: Gender? = null
        
        fun build(): MediationAttribute 
                = MediationAttribute(uuid, age, gender)
        
        fun setAge(age: Age?): Builder {
            this.age = age
            return this
        }
        
        fun setGender(gender: Gender?): Builder {
            this.gender = gender
            return this
        }
        
        fun setUUID(uuid: String?): Builder {
            this.uuid = uuid
            return this
        }
    }
}
