package jp.welverix.logic

/**
 * A/B Test config without any running test
 */
class DummyABTestConfig : ABTestConfig {
    /**
     * Every user falls in segment "0" and no test is reported as running.
     */
    override fun segmentId(): String {
        return "0"
    }
    override fun isABTesting(): Boolean {
        return false
    }
}
