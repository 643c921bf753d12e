package jp.welverix.util

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import androidx.annotation.XmlRes
import org.xmlpull.v1.XmlPullParser

object FileUtils {

    /**
     * assets配下のファイルをUTF-8の文字列で読み込む.
     * Throws IOException when the asset does not exist.
     */
    fun loadAssetsFile(context: Context, fileName: String): String {
        return context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
    }

    /**
     * `<extras>` をルートに持つXMLリソースの `<extra android:name android:value>` をBundleにする.
     */
    fun getResourcesExtras(resources: Resources, @XmlRes id: Int): Bundle {
        val bundle = Bundle()
        val parser = resources.getXml(id)
        try {
            // parseBundleExtras reads the children of the tag the parser stands on.
            var type = parser.next()
            while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                type = parser.next()
            }
            if (type == XmlPullParser.START_TAG) {
                resources.parseBundleExtras(parser, bundle)
            }
        } finally {
            parser.close()
        }
        return bundle
    }
}
