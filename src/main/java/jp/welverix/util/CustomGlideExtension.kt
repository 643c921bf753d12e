package jp.welverix.util

import android.content.Context

import g.b.a.l.s.c.i_2
import g.b.a.l.s.c.w
import g.b.a.p.a

import jp.welverix.R

object CustomGlideExtension {

    @JvmStatic
    fun roundedCorners(options: a<*>, context: Context): a<*> {
        // Dimension converted to whole pixels for the current screen density.
        val radiusPx = context.resources.getDimensionPixelSize(R.dimen.index_image_round)
        return options.transform(i_2(), w(radiusPx))
    }

}
