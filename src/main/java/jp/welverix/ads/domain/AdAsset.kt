/*
 * Marker type shared by the image, link and text assets, made Serializable.
 */
package jp.welverix.ads.domain

import java.io.Serializable

interface AdAsset : Serializable
