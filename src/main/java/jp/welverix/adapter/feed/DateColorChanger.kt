/*
 * An empty marker interface; implementing it adds no members.
 */
package jp.welverix.adapter.feed

interface DateColorChanger
