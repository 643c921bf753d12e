/*
 * Train content variant; createLifeline also maps it to ":Train".
 */
package jp.welverix.model.content

class SubscribeTrainContent : TrainContent()
