/*
 * Gson serializer that writes each Date as a string in Const.DATE_FORMAT_ISO_8601. It formats in
 * UTC whatever the device time zone is, and logs every date it formats.
 */
package jp.welverix.api

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import jp.welverix.util.Const
import jp.welverix.util.L
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Request時のDateのフォーマットを統一
 */
internal class DateSerializer : JsonSerializer<Date> {
  val dateformat = SimpleDateFormat(Const.DATE_FORMAT_ISO_8601).apply {
    timeZone = TimeZone.getTimeZone("UTC")
  }

  override fun serialize(date: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
    L.d("rest serialize: $date")
    return JsonPrimitive(dateformat.format(date))
  }
}
