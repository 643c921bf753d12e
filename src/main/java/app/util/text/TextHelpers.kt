/*
 * Gathers small stateless helpers that each do one step: append or join values into text, compute
 * simple integer or float formulas, put entries into maps, and wrap a few library calls such as
 * reading a binder from a Parcel or starting a Format builder. No state is kept. Each method works
 * only on its arguments, and those taking a StringBuilder change the caller's builder in place.
 * Where a String? argument is null, StringBuilder.append and Kotlin's String? plus both write the
 * four letters "null" instead of failing. Capacity arguments only size a new builder's first
 * buffer and never cut the result.
 */
package app.util.text

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.RemoteException
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Format
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.internal.ads.zzaza
import com.google.android.libraries.maps.lv.zzau
import com.google.maps.android.R
import io.realm.RealmFieldType
import io.realm.internal.Table
import jp.welverix.cell.index.ItemStatus
import jp.welverix.model.content.Content
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils
import kotlin.jvm.internal.Ref
import l.a.b0
import org.xmlpull.v1.XmlPullParser

object TextHelpers {
    /**
     * Reads the native type of column index from table, converts it with
     * RealmFieldType.fromNativeValue and stores it under columnName. A HashMap accepts a null name
     * as a key, and a repeated name replaces the old type. The returned sum of the two index
     * arguments does not depend on the lookup.
     */
    fun putRealmColumnType(table: Table, index: Long, map: HashMap<String?, RealmFieldType>, columnName: String?, nextIndex: Long, mutableNextIndex: Long): Long {
        map.put(columnName, RealmFieldType.fromNativeValue(table.nativeGetColumnType(table.a_4, index)))
        return nextIndex + mutableNextIndex
    }

    /**
     * Writes into the caller's builder, so any earlier content stays at the front. The returned
     * String is a snapshot of the whole builder, not just the two new parts.
     */
    fun appendIntAndString(builder: StringBuilder, value: Int, suffix: String?): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    fun appendLongAndString(builder: StringBuilder, value: Long, suffix: String?): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    fun appendTwoStrings(builder: StringBuilder, prefix: String?, suffix: String?): String {
        builder.append(prefix)
        builder.append(suffix)
        return builder.toString()
    }

    fun appendThreeStrings(builder: StringBuilder, prefix: String?, middle: String?, suffix: String?): String {
        builder.append(prefix)
        builder.append(middle)
        builder.append(suffix)
        return builder.toString()
    }

    fun appendPositionDescription(parser: XmlPullParser, builder: StringBuilder, suffix: String?): String {
        builder.append(parser.positionDescription)
        builder.append(suffix)
        return builder.toString()
    }

    fun newBuilderFromChar(value: Char): StringBuilder {
        return StringBuilder().append(value)
    }

    /**
     * StringBuilder(capacity) throws NegativeArraySizeException for a negative capacity. A
     * capacity that is too small just grows: capacity 2 with "id", 7, "/", 9 still gives "id7/9".
     */
    fun createSizedBuilderMixed(capacity: Int, first: String?, second: Int, third: String?, fourth: Int): StringBuilder {
        return StringBuilder(capacity).append(first).append(second).append(third).append(fourth)
    }

    fun createSizedBuilderStrings(capacity: Int, first: String?, second: String?, third: String?, fourth: String?): StringBuilder {
        return StringBuilder(capacity).append(first).append(second).append(third).append(fourth)
    }

    /**
     * A null value becomes "null" before it is measured, so lengthOffset(null, 2) returns 4 + 2 =
     * 6.
     */
    fun lengthOffset(value: String?, offset: Int): Int {
        return value.toString().length + offset
    }

    fun newBuilderFromString(value: String?): StringBuilder {
        return StringBuilder().append(value)
    }

    fun newBuilderStringIntString(prefix: String?, value: Int, suffix: String?): StringBuilder {
        return StringBuilder().append(prefix).append(value).append(suffix)
    }

    fun newBuilderMixedFive(first: String?, second: Int, third: String?, fourth: Int, fifth: String?): StringBuilder {
        return StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth)
    }

    fun newBuilderWithInitial(initial: String, suffix: String?): StringBuilder {
        return StringBuilder(initial).append(suffix)
    }

    fun newBuilderConcat(prefix: String?, suffix: String?): StringBuilder {
        return StringBuilder().append(prefix).append(suffix)
    }

    fun configureAppLog(builder: AppLog.Builder, category: AppLogEventUtils.Category, action: String, key: String, value: String): AppLog.Builder {
        return builder.setCategory(category).setName(action).setProperty(key, value)
    }

    /**
     * R.layout.t1 is called with host before the ref is made. The new IntRef holds 0, and the
     * ObjectRef from the next helper holds null.
     */
    fun newIntRefChecked(host: Any?): Ref.IntRef {
        R.layout.t1(host)
        return Ref.IntRef()
    }

    fun newObjectRefChecked(host: Any?): Ref.ObjectRef<Any?> {
        R.layout.t1(host)
        return Ref.ObjectRef()
    }

    /**
     * Builds the three parts in a separate builder of the given capacity and appends its text.
     * Capacity therefore sizes only that temporary builder, never the caller's.
     */
    fun appendMixedFour(capacity: Int, first: String?, second: Int, third: String?, builder: StringBuilder) {
        builder.append(StringBuilder(capacity).append(first).append(second).append(third).toString())
    }

    fun appendConcatenated(capacity: Int, prefix: String?, category: String?, suffix: String?, builder: StringBuilder) {
        builder.append(StringBuilder(capacity).append(prefix).append(category).append(suffix).toString())
    }

    /**
     * Int arithmetic wraps on overflow without error, so the sum can turn negative before the
     * multiply: a hash of Int.MAX_VALUE plus 1 gives Int.MIN_VALUE.
     */
    fun hashWithFactor(component: String, remainingScore: Int, multiplier: Int): Int {
        return (component.hashCode() + remainingScore) * multiplier
    }

    /**
     * The puts run in argument order, so when two keys are equal the later value wins. With
     * component and date both "a", "a" ends up mapped to hourScore. A null key is kept like any
     * other key.
     */
    fun putIntEntries(remainingScore: Int, map: HashMap<String?, Int>, component: String?, hourScore: Int, date: String?, remainingStars: Int, time: String?, screenHeight: Int, keyword: String?) {
        map.put(component, remainingScore)
        map.put(date, hourScore)
        map.put(time, remainingStars)
        map.put(keyword, screenHeight)
    }

    // The non-null object parameters are checked on entry.
    fun requireNonNullParams(context: Context, host: String?, content: Content, guest: String?, tabId: TabId, category: String?, status: ItemStatus, viewState: String?) {
    }

    /**
     * Keys are Class.name values such as "java.lang.String". When host and remainingScore are the
     * same class, hourScore replaces component.
     */
    fun putClassNameMappings(host: Class<*>, keyword: HashMap<String, String?>, component: String?, remainingScore: Class<*>, hourScore: String?) {
        keyword.put(host.name, component)
        keyword.put(remainingScore.name, hourScore)
    }

    fun appendStringLongString(builder: StringBuilder, prefix: String?, value: Long, middle: String?) {
        builder.append(prefix)
        builder.append(value)
        builder.append(middle)
    }

    fun appendFourStrings(builder: StringBuilder, prefix: String?, middle: String?, suffix: String?, component: String?) {
        builder.append(prefix)
        builder.append(middle)
        builder.append(suffix)
        builder.append(component)
    }

    /**
     * Takes exactly one element. An exhausted iterator throws NoSuchElementException before the
     * list changes. The element is passed to component.zza, and its result, null included, is
     * added at the end of the list.
     */
    fun addConvertedNext(remainingScore: Iterator<*>, component: zzau.zzg, hourScore: ArrayList<Any?>) {
        hourScore.add(component.zza(remainingScore.next()))
    }

    /**
     * Subtracts before scaling: (5 - 2) * 3 + 1 = 10.
     */
    fun scaleAndOffset(middle: Float, point: Float, start: Float, offset: Float): Float {
        return (middle - point) * start + offset
    }

    fun appendListSize(date: List<*>, time: StringBuilder) {
        time.append(date.size)
        time.toString()
    }

    /**
     * Multiplies before the integer division, so 10 * 3 / 4 + 1 = 30 / 4 + 1 = 8. An offset of 0
     * throws ArithmeticException.
     */
    fun scaleIntAndOffset(middle: Int, start: Int, offset: Int, point: Int): Int {
        return middle * start / offset + point
    }

    /**
     * The simple name comes from the runtime class of remainingStars. The Class argument is
     * appended through its toString, for example "class java.lang.String", or "null".
     */
    fun appendSimpleName(remainingStars: b0, screenHeight: StringBuilder, middle: String?, remainingScore: Class<*>?, keyword: String?) {
        screenHeight.append(remainingStars.javaClass.simpleName)
        screenHeight.append(middle)
        screenHeight.append(remainingScore)
        screenHeight.append(keyword)
    }

    fun buildStringWithInt(capacity: Int, component: String?, remainingScore: Int): String {
        return StringBuilder(capacity).append(component).append(remainingScore).toString()
    }

    fun buildTwoPartString(capacity: Int, prefix: String?, value: Int, suffix: String?): String {
        return StringBuilder(capacity).append(prefix).append(value).append(suffix).toString()
    }

    /**
     * The returned RemoteException carries neither message nor e. Both reach only zzaza.zzc, so a
     * caller that throws the result does not pass them on.
     */
    fun logRemoteException(message: String?, e: Throwable): RemoteException {
        zzaza.zzc(message, e)
        return RemoteException()
    }

    fun buildFiveString(capacity: Int, part1: String?, part2: Int, part3: String?, part4: Int): String {
        return StringBuilder(capacity).append(part1).append(part2).append(part3).append(part4).toString()
    }

    fun newFormatBuilderWithId(value: Int): Format.Builder {
        val builder = Format.Builder()
        builder.setId(value)
        return builder
    }

    fun buildStringWithLong(capacity: Int, component: String?, remainingScore: Long): String {
        return StringBuilder(capacity).append(component).append(remainingScore).toString()
    }

    /**
     * The binder must be read before recycle, which hands the parcel back to the pool, so the
     * caller must not touch parcel afterwards. A null binder gives a null wrapper.
     */
    fun readObjectWrapper(parcel: Parcel): IObjectWrapper? {
        val wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
        parcel.recycle()
        return wrapper
    }

    fun buildStringLongAndSuffix(capacity: Int, component: String?, remainingScore: Long, hourScore: String?): String {
        return StringBuilder(capacity).append(component).append(remainingScore).append(hourScore).toString()
    }

    fun buildConcatenatedString(capacity: Int, prefix: String?, middle: String?): String {
        return StringBuilder(capacity).append(prefix).append(middle).toString()
    }

    fun buildThreePartString(capacity: Int, first: String?, second: String?, third: String?): String {
        return StringBuilder(capacity).append(first).append(second).append(third).toString()
    }

    fun buildFourPartString(capacity: Int, prefix: String?, middle: String?, suffix: String?, component: String?): String {
        return StringBuilder(capacity).append(prefix).append(middle).append(suffix).append(component).toString()
    }

    fun appendExceptionLabel(builder: RecyclerView, component: StringBuilder): String {
        component.append(builder.exceptionLabel())
        return component.toString()
    }

    fun appendTableColumnName(table: Table, component: StringBuilder, remainingScore: String?): String {
        component.append(table.m(table.q()))
        component.append(remainingScore)
        return component.toString()
    }

    /**
     * Divides first with integer division: 10 / 3 * 4 + 1 = 3 * 4 + 1 = 13. A middle of 0 throws
     * ArithmeticException.
     */
    fun computeScaledIndex(capacity: Int, middle: Int, value: Int, point: Int): Int {
        return capacity / middle * value + point
    }

    fun concatStringInt(middle: String?, value: Int): String {
        return middle + value
    }

    /**
     * The end index is length plus middle, so middle is normally zero or negative. ("abcdef", -2,
     * 1) gives substring(1, 4) = "bcd". An end past the length or below point throws
     * StringIndexOutOfBoundsException.
     */
    fun substringFrom(value: String, middle: Int, point: Int): String {
        return value.substring(point, value.length + middle)
    }

    /**
     * Drops middle characters from the end and point characters from the start: ("abcdef", 2, 1)
     * gives "bcd". A middle larger than length - point throws StringIndexOutOfBoundsException.
     */
    fun substringTrimEnd(value: String, middle: Int, point: Int): String {
        return value.substring(point, value.length - middle)
    }

    fun concatWithInt(prefix: String?, value: Int, suffix: String?): String {
        return prefix + value + suffix
    }

    fun concatMixedFour(first: String?, second: Int, third: String?, fourth: Int): String {
        return first + second + third + fourth
    }

    fun concatLong(first: String?, second: Long): String {
        return first + second
    }

    /**
     * Null operands print as "null", and the Uri is turned into text by its toString.
     */
    fun concatUri(first: String?, second: Uri?): String {
        return first + second
    }

    fun concatFragment(first: String?, second: Fragment?, third: String?): String {
        return first + second + third
    }

    fun concatObject(first: String?, second: Any?): String {
        return first + second
    }

    fun concatStrings(first: String?, second: String?): String {
        return first + second
    }

    /**
     * The returned count + increment does not depend on what was appended. The appended text is
     * built in its own builder of the given capacity.
     */
    fun appendFormattedAndSum(capacity: Int, first: String?, second: String?, third: String?, builder: StringBuilder, count: Int, increment: Int): Int {
        builder.append(StringBuilder(capacity).append(first).append(second).append(third).toString())
        return count + increment
    }

    fun concatThreeStrings(first: String?, second: String?, third: String?): String {
        return first + second + third
    }

    fun appendToString(component: String, remainingScore: StringBuilder, hourScore: String?): String {
        remainingScore.append(component.toString())
        remainingScore.append(hourScore)
        return remainingScore.toString()
    }
}
