// noImpl is internal to kotlinx.coroutines
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")
@file:JvmName("TextHelpers")

package app.text

import android.content.Context
import android.graphics.Canvas
import android.os.Bundle
import android.os.Parcel
import android.os.RemoteException
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.asm.MethodWriter
import com.alibaba.fastjson.parser.JSONLexerBase
import com.alibaba.fastjson.parser.JSONScanner
import com.alibaba.fastjson.parser.deserializer.ASMDeserializerFactory
import com.applovin.exoplayer2.l.q
import com.applovin.impl.mediation.g
import com.applovin.impl.sdk.c.b_2
import com.applovin.impl.sdk.y
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter
import com.applovin.mediation.adapters.GoogleMediationAdapter
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.internal.ads.zzcho
import com.google.android.gms.internal.ads.zzdw
import com.google.android.gms.internal.measurement.zzbl
import com.google.android.gms.internal.measurement.zzh
import com.google.android.gms.measurement.internal.zzgi
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.proto.AtProtobuf
import com.inmobi.media.gm
import com.inmobi.media.hn
import com.lzy.okgo.db.ColumnEntity
import com.lzy.okgo.db.TableEntity
import com.lzy.okgo.utils.OkLogger

import java.util.LinkedList
import java.util.concurrent.TimeUnit

import kotlin.UByte
import kotlin.UByteArray
import kotlin.UInt
import kotlin.UIntArray
import kotlin.ULong
import kotlin.ULongArray
import kotlin.UShort
import kotlin.UShortArray
import kotlin.jvm.functions.Function1
import kotlin.sequences.Sequence

import kotlinx.coroutines.flow.noImpl

import org.cyvirix.instafilter.filter.gpu.father.GPUImageFilter
import org.cyvirix.instafilter.filter.gpu.GPUImageFilterCreator
import org.cyvirix.instafilter.filter.gpu.adjust.GPUImageSaturationFilter
import org.cyvirix.instafilter.filter.gpu.father.GPUImageFilterGroup
import org.json.JSONException

fun concat2(a: String, b: String): String = a + b

fun concatStrings(a: String, b: String): String = a + b

/**
 * Both strings are appended after whatever the builder already holds, and the builder's full
 * contents, not just first plus second, are passed to context.var. The Int that call returns is
 * the result, and the builder keeps the appended text.
 */
fun appendAndBindVar(builder: StringBuilder, first: String, second: String, context: ASMDeserializerFactory.Context): Int {
    builder.append(first)
    builder.append(second)
    return context.`var`(builder.toString())
}

fun concat3(a: String, b: String, c: String): String = a + b + c

/**
 * Wraps e in a new hn and hands it to callback.a; reportException below does the same for any
 * Exception.
 */
fun reportJsonError(e: JSONException, callback: gm) {
    callback.a(hn(e))
}

fun concat4(a: String, b: String, c: String, d: String): String = a + b + c + d

/**
 * A negative i converts by two's complement and the sum wraps modulo 2^32, so 5u plus -1 gives 4u,
 * and 4294967295u plus 1 gives 0u.
 */
fun addToUInt(value: UInt, i: Int): UInt = value + i.toUInt()

fun concat5(a: String, b: String, c: String, d: String, e: String): String = a + b + c + d + e

/**
 * Like the other build helpers, this appends to the caller's builder without clearing it and
 * returns its whole contents, so a builder holding "x=" with 3 and ';' yields "x=3;".
 */
fun buildIntChar(builder: StringBuilder, value: Int, c: Char): String {
    builder.append(value)
    builder.append(c)
    return builder.toString()
}

fun buildIntString(builder: StringBuilder, value: Int, text: String): String {
    builder.append(value)
    builder.append(text)
    return builder.toString()
}

fun buildLongString(builder: StringBuilder, value: Long, text: String): String {
    builder.append(value)
    builder.append(text)
    return builder.toString()
}

fun buildTwoStrings(builder: StringBuilder, a: String, b: String): String {
    builder.append(a)
    builder.append(b)
    return builder.toString()
}

/**
 * Maps value linearly from a range that begins at start: value 5, start 2, factor 3 and offset 1
 * give (5 - 2) * 3 + 1 = 10.
 */
fun scaleAndOffset(value: Float, start: Float, factor: Float, offset: Float): Float =
    (value - start) * factor + offset

fun buildThreeStrings(builder: StringBuilder, a: String, b: String, c: String): String {
    builder.append(a)
    builder.append(b)
    builder.append(c)
    return builder.toString()
}

fun buildFourStrings(builder: StringBuilder, a: String, b: String, c: String, d: String): String {
    builder.append(a)
    builder.append(b)
    builder.append(c)
    builder.append(d)
    return builder.toString()
}

fun charToBuilder(c: Char): StringBuilder = StringBuilder().append(c)

/**
 * The instruction goes to writer; the returned StringBuilder is new and empty and has no link to
 * the writer or its arguments.
 */
fun emitMethodInsn(writer: MethodWriter, opcode: Int, owner: String, name: String, descriptor: String): StringBuilder {
    writer.visitMethodInsn(opcode, owner, name, descriptor)
    return StringBuilder()
}

fun startBuilder(s: String): StringBuilder = StringBuilder().append(s)

/**
 * Numbers are appended in decimal, so ("a", 12, "b") gives a builder holding "a12b" that the
 * caller can keep extending.
 */
fun buildStringIntString(a: String, value: Int, b: String): StringBuilder =
    StringBuilder().append(a).append(value).append(b)

fun buildMixedFive(a: String, first: Int, b: String, second: Int, c: String): StringBuilder =
    StringBuilder().append(a).append(first).append(b).append(second).append(c)

fun buildStringLongString(a: String, value: Long, b: String): StringBuilder =
    StringBuilder().append(a).append(value).append(b)

fun startBuilderTwo(a: String, b: String): StringBuilder = StringBuilder().append(a).append(b)

fun joinWithSeparator(a: String, separator: String): StringBuilder = StringBuilder().append(a).append(separator)

fun startBuilderThree(a: String, b: String, c: String): StringBuilder =
    StringBuilder().append(a).append(b).append(c)

/**
 * All arithmetic is Int: the multiplication runs before the truncating division and can overflow
 * silently. Value 7, multiplier 3, divisor 2 and offset 1 give 21 / 2 + 1 = 11, and a divisor of 0
 * throws ArithmeticException.
 */
fun scaleIntegers(value: Int, multiplier: Int, divisor: Int, offset: Int): Int =
    value * multiplier / divisor + offset

fun startBuilderFive(a: String, b: String, c: String, d: String, e: String): StringBuilder =
    StringBuilder().append(a).append(b).append(c).append(d).append(e)

/**
 * Any list already stored under key is replaced. The map holds the same list instance that is
 * returned, so items the caller adds show up in the map. Replacing an existing key keeps that
 * key's original position in iteration order.
 */
fun putNewListInLinkedMap(map: LinkedHashMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    map.put(key, list)
    return list
}

fun putNewListInMap(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    map.put(key, list)
    return list
}

fun singletonHashMap(key: String, value: String): HashMap<String, String> {
    val map = HashMap<String, String>()
    map.put(key, value)
    return map
}

fun iterableIterator(iterable: Iterable<*>, iterableName: String, function: Function1<*, *>, functionName: String): Iterator<*> =
    iterable.iterator()

fun sequenceIterator(sequence: Sequence<*>, sequenceName: String, function: Function1<*, *>, functionName: String): Iterator<*> =
    sequence.iterator()

/**
 * The three offsets are summed into one index before the read, so 10, 2 and 1 read position 13.
 */
fun lexerCharAt(first: Int, second: Int, third: Int, lexer: JSONLexerBase): Char =
    lexer.charAt(first + second + third)

/**
 * Returns Nothing, so a call never completes normally and code after it at the call site is
 * unreachable.
 */
fun throwNoImpl(): Nothing {
    noImpl()
}

fun scannerCharAt(first: Int, second: Int, third: Int, scanner: JSONScanner): Char =
    scanner.charAt(first + second + third)

/**
 * Adds a saturation filter and then an ACV curve filter, in that order, to filters. The group is
 * built from outputFilters, so the new filters belong to it only when both arguments are the same
 * list.
 */
fun buildSaturationGroup(saturation: Float, filters: LinkedList<GPUImageFilter>, context: Context, curveName: String, outputFilters: LinkedList<GPUImageFilter>): GPUImageFilterGroup {
    filters.add(GPUImageSaturationFilter(saturation))
    filters.add(GPUImageFilterCreator.createACVCurveFilter(context, curveName))
    return GPUImageFilterGroup(outputFilters)
}

/**
 * The message and cause go only to zzcho.zzh. The returned RemoteException carries neither and is
 * not thrown here, so the caller must throw it.
 */
fun logRemoteException(message: String, e: Throwable): RemoteException {
    zzcho.zzh(message, e)
    return RemoteException()
}

/**
 * As in buildSaturationGroup, the blend filter is added to filters while the group is made from
 * outputFilters.
 */
fun buildBlendGroup(context: Context, blendClass: Class<*>, blendName: String, filters: LinkedList<GPUImageFilter>, outputFilters: LinkedList<GPUImageFilter>): GPUImageFilterGroup {
    filters.add(GPUImageFilterCreator.createBlendFilter(context, blendClass, blendName))
    return GPUImageFilterGroup(outputFilters)
}

/**
 * The timeout is converted to milliseconds before it is passed with key to b_2.a, so 30 SECONDS
 * becomes 30000. TimeUnit.toMillis saturates at the Long bounds rather than overflowing.
 */
fun timeoutEntry(unit: TimeUnit, timeout: Long, key: String): b_2 =
    b_2.a(key, unit.toMillis(timeout))

fun buildTwoInputGroup(context: Context, name: String, filterClass: Class<*>, filters: LinkedList<GPUImageFilter>, outputFilters: LinkedList<GPUImageFilter>): GPUImageFilterGroup {
    filters.add(GPUImageFilterCreator.createFilterForTwoInputFilter(context, name, filterClass))
    return GPUImageFilterGroup(outputFilters)
}

/**
 * The binder is read before the parcel is recycled, and the caller must not touch the parcel after
 * this call.
 */
fun readWrapper(parcel: Parcel): IObjectWrapper {
    val wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
    parcel.recycle()
    return wrapper
}

fun charSequenceLength(sequence: CharSequence, sequenceName: String, function: Function1<*, *>, functionName: String): Int =
    sequence.length

/**
 * The protobuf tag is attached as a property on the caller's builder, which is then built, so the
 * builder keeps that property afterwards.
 */
fun withTagDescriptor(tag: Int, builder: FieldDescriptor.Builder): FieldDescriptor =
    builder.withProperty(AtProtobuf.builder().tag(tag).build()).build()

fun buildCurveGroup(context: Context, curveName: String, filters: LinkedList<GPUImageFilter>, outputFilters: LinkedList<GPUImageFilter>): GPUImageFilterGroup {
    filters.add(GPUImageFilterCreator.createACVCurveFilter(context, curveName))
    return GPUImageFilterGroup(outputFilters)
}

fun addTableColumn(columnName: String, columnType: String, entity: TableEntity): TableEntity =
    entity.addColumn(ColumnEntity(columnName, columnType))

/**
 * Pops the canvas save stack back to count, which undoes the saves made after it; Canvas rejects a
 * count below 1.
 */
fun restoreCanvas(startMarker: Int, canvas: Canvas, count: Int, endMarker: Int) {
    canvas.restoreToCount(count)
}

/**
 * event.name, code and the whole list are logged before indexing. An out-of-range index therefore
 * throws IndexOutOfBoundsException only after the log call has run.
 */
fun logAndGetItem(event: zzbl, code: Int, list: List<*>, index: Int): Any? {
    zzh.zzh(event.name, code, list)
    return list[index]
}

/**
 * Entries are put in order from first to fourth, so if keys repeat, the later value replaces the
 * earlier one. Each value comes before its key in the parameter list.
 */
fun putFourEntries(
    firstValue: Int,
    map: HashMap<String, Int>,
    firstKey: String,
    secondValue: Int,
    secondKey: String,
    thirdValue: Int,
    thirdKey: String,
    fourthValue: Int,
    fourthKey: String
) {
    map.put(firstKey, firstValue)
    map.put(secondKey, secondValue)
    map.put(thirdKey, thirdValue)
    map.put(fourthKey, fourthValue)
}

/**
 * The function runs once with the character at index. An index outside 0 until length throws
 * before the function is called.
 */
fun mapCharAt(sequence: CharSequence, index: Int, function: Function1<Char, Any?>): Any? =
    function.invoke(sequence[index])

/**
 * Elapsed time is now minus startTime in milliseconds, so startTime must come from
 * System.currentTimeMillis. A start of 1000 read at time 1250 appends 250, then suffix, after
 * anything the builder already holds.
 */
fun logElapsedTime(startTime: Long, builder: StringBuilder, suffix: String, tag: String) {
    builder.append(System.currentTimeMillis() - startTime)
    builder.append(suffix)
    OkLogger.v(tag, builder.toString())
}

/**
 * As with mapCharAt, the index is checked against the array before the function runs, and the
 * unsigned element is passed unchanged.
 */
fun mapUByte(bytes: UByteArray, index: Int, function: Function1<UByte, Any?>): Any? =
    function.invoke(bytes[index])

/**
 * The message is built as g.b(mediator), then prefix, then the bundle's toString, all after any
 * existing builder content. It is then sent with tag to logger.c.
 */
fun logBundleMessage(mediator: g, builder: StringBuilder, prefix: String, bundle: Bundle, logger: y, tag: String) {
    builder.append(g.b(mediator))
    builder.append(prefix)
    builder.append(bundle)
    logger.c(tag, builder.toString())
}

fun mapUInt(values: UIntArray, index: Int, function: Function1<UInt, Any?>): Any? =
    function.invoke(values[index])

/**
 * The three zzgi helpers run the same chain and differ only in the middle call: zzd, zzj or zzk.
 */
fun logInfoEvent(logger: zzgi, message: String) {
    logger.zzaz().zzd().zza(message)
}

fun mapULong(values: ULongArray, index: Int, function: Function1<ULong, Any?>): Any? =
    function.invoke(values[index])

fun logWarnEvent(logger: zzgi, message: String) {
    logger.zzaz().zzj().zza(message)
}

/**
 * angle is in radians: angle 0, scale 2 and offset 5 give 5 - 2 = 3.
 */
fun cosineSubtract(angle: Double, scale: Double, offset: Double): Double =
    offset - Math.cos(angle) * scale

fun logErrorEvent(logger: zzgi, message: String) {
    logger.zzaz().zzk().zza(message)
}

fun mapUShort(values: UShortArray, index: Int, function: Function1<UShort, Any?>): Any? =
    function.invoke(values[index])

fun reportException(e: Exception, callback: gm) {
    callback.a(hn(e))
}

/**
 * Appends the view's exception label after the builder's existing contents and returns the whole
 * string.
 */
fun appendExceptionLabel(view: RecyclerView, builder: StringBuilder): String {
    builder.append(view.exceptionLabel())
    return builder.toString()
}

fun logDebugInt(prefix: String, value: Int, tag: String) {
    Log.d(tag, prefix + value)
}

/**
 * Anonymous classes have an empty simpleName, so for them only suffix is added.
 */
fun appendSimpleName(type: Class<*>, builder: StringBuilder, suffix: String): String {
    builder.append(type.simpleName)
    builder.append(suffix)
    return builder.toString()
}

/**
 * The hash, the seed addition and the multiplication all wrap on Int overflow. The result for a
 * given text is stable because String.hashCode depends only on its characters.
 */
fun hashCodeMix(text: String, seed: Int, multiplier: Int): Int =
    (text.hashCode() + seed) * multiplier

fun concatStringInt(s: String, i: Int): String = s + i

fun logStringInt(prefix: String, value: Int, tag: String) {
    q.c(tag, prefix + value)
}

fun concatStringIntString(a: String, value: Int, b: String): String = a + value + b

fun logIntMessage(prefix: String, value: Int, tag: String) {
    zzdw.zze(tag, prefix + value)
}

fun concatMixedFour(a: String, first: Int, b: String, second: Int): String = a + first + b + second

fun logConcatPair(a: String, b: String, logger: y, tag: String) {
    logger.b(tag, a + b)
}

fun concatMixedFive(a: String, first: Int, b: String, second: Int, c: String): String =
    a + first + b + second + c

fun logTwoStrings(a: String, b: String, tag: String) {
    q.c(tag, a + b)
}

fun concatStringLong(a: String, b: Long): String = a + b

/**
 * Returns nothing, so the caller reads the result from builder; 1, "x", 2, "y" appends "1x2y".
 */
fun buildIntStrIntStr(builder: StringBuilder, firstInt: Int, firstText: String, secondInt: Int, secondText: String) {
    builder.append(firstInt)
    builder.append(firstText)
    builder.append(secondInt)
    builder.append(secondText)
}

fun concatStringLongString(a: String, b: Long, c: String): String = a + b + c

/**
 * The listener is appended through its toString before the builder's full contents are logged.
 */
fun logListener(builder: StringBuilder, listener: MaxAdListener, logger: y, tag: String) {
    builder.append(listener)
    logger.b(tag, builder.toString())
}

fun concatFragment(a: String, fragment: Fragment, b: String): String = a + fragment + b

fun buildStringCharString(builder: StringBuilder, text: String, c: Char, suffix: String) {
    builder.append(text)
    builder.append(c)
    builder.append(suffix)
}

/**
 * angle is in radians: pi/2 with scale 3 and offset 1 gives 3 * 1 + 1 = 4.
 */
fun sineScaleOffset(angle: Double, scale: Double, offset: Double): Double =
    Math.sin(angle) * scale + offset

/**
 * The adapter's log receives the builder's whole contents, including anything appended before this
 * call; logMediationAdapter does the same.
 */
fun logAdManagerAdapter(builder: StringBuilder, message: String, adapter: GoogleAdManagerMediationAdapter) {
    builder.append(message)
    adapter.log(builder.toString())
}

/**
 * A null b is rendered as the text "null", so ("v=", null) gives "v=null".
 */
fun concatObject(a: String, b: Any?): String = a + b

fun logMediationAdapter(builder: StringBuilder, message: String, adapter: GoogleMediationAdapter) {
    builder.append(message)
    adapter.log(builder.toString())
}

/**
 * The toString call gives the same text as a + b, and a null b again renders as "null".
 */
fun toStringConcat(a: String, b: Any?): String = (a + b).toString()

/**
 * Appends a through d in order and returns nothing, so unlike buildFourStrings the caller must
 * read the builder itself.
 */
fun appendFourStrings(builder: StringBuilder, a: String, b: String, c: String, d: String) {
    builder.append(a)
    builder.append(b)
    builder.append(c)
    builder.append(d)
}
