/*
 * Empty app Glide module whose annotation makes Glide generate the app's API.
 */
package jp.welverix.util

import com.bumptech.glide.annotation.GlideModule

import com.bumptech.glide.module.AppGlideModule

@GlideModule
class CustomAppGlideModule : AppGlideModule()
