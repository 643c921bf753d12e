/*
 * A marker class with no fields, so its type alone is the whole message.
 */
package jp.welverix.model.events

class OverallRefreshUnRegisterEvent
