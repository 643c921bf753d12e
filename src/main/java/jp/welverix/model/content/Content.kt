/*
 * Empty marker interface that gives unrelated content classes one shared type.
 */
package jp.welverix.model.content

interface Content
