/*
 * Lets a feed hold its selected train codes and replace them.
 */
package jp.welverix.model.tabs

interface TrainChange {
    var currentTrainCodes: List<Int>

    fun trainChange(trainCodes: List<Int>)
}
