/*
 * Carries a single session id string and holds no other state.
 */
package jp.welverix.model.events

class UpdateSessionEvent(val sessionId: String)
