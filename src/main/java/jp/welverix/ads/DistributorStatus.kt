/*
 * The type-level stages of a Distributor, and only Inquiring holds mutable state.
 */
package jp.welverix.ads

sealed class DistributorStatus {
    class Initial : DistributorStatus()
    class Inquiring : DistributorStatus() {
        var command: DistributeCommand = DistributeCommand.NONE
        var state: InquireState = InquireState.Initial()
    }
}
