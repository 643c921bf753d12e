/*
 * Two image size choices: a large image or a square one.
 */
package jp.welverix.model.content

enum class ImageSize {
    Large, Square
}
