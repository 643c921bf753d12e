/*
 * The outcomes passed to the distribute callback, and only Success carries an ad queue.
 */
package jp.welverix.ads

import jp.welverix.ads.domain.AdQueue

sealed class DistributeResult {
    class Success(val adQueue: AdQueue) : DistributeResult()
    class Failure(val error: Error) : DistributeResult()
    class Cancel : DistributeResult()
}
