package jp.welverix.util

import com.bumptech.glide.annotation.GlideModule

import g.b.a.n.a

@GlideModule
class CustomAppGlideModule : a()
