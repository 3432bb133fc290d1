/*
 * Extension helpers for pixel and dp conversion, null and Boolean checks that run blocks, Gson
 * decoding, lazy intent extras, decimal formatting and BigDecimal arithmetic, typed Bundle writes,
 * numeric map accumulation, clamped byte slicing and timing a block. The functions share no state
 * and can be called in any order. The display helpers read Resources.getSystem(), so they follow
 * the device metrics rather than any context's configuration.
 */
package com.galvalio.imagesearch.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable
import java.math.BigDecimal
import java.math.MathContext
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope

/**
 * Treats the receiver as pixels and truncates: 300 at density 3.0 gives 100.
 */
val Int.dp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()


val displayHeight: Int
    get() {
        val dm=Resources.getSystem().displayMetrics
        return dm.heightPixels
    }

fun Any?.isNull(block: () -> Unit): Any? {
    if (this == null) {
        block()
    }
    return this
}

fun Any?.notNull(block: () -> Unit): Any? {
    if (this != null) {
        block()
    }
    return this
}

inline fun <reified R : Any> String?.deSerial(): R? {
    if (this == null) return null
    // The anonymous TypeToken keeps the reified R, so generic targets such as List<T> keep their
    // element type.
    val type = object : TypeToken<R>() {}.type
    return try {
        Gson().fromJson(this, type)
    } catch (e: Error) {
        null
    }
}

/**
 * The extra is read once, on first access; a default other than String, Boolean or Int throws.
 */
fun <T> Activity.lazyExtra(name: String, default: T) = lazy {
    when (default) {
        is String -> intent.getStringExtra(name) ?: default
        is Boolean -> intent.getBooleanExtra(name, default)
        is Int -> intent.getIntExtra(name, default)
        else -> throw RuntimeException()
    } as T
}

fun Context.safeStartActivity(intent: Intent): Boolean {
    return try {
        startActivity(intent)
        true
    } catch (e: Exception) {
        false
    }
}


fun Float.toStringEx(p: Int): String {
    // Going through toString keeps the short decimal form, and toPlainString avoids exponent
    // notation. Digits past p are cut, not rounded: 1.2399 with p = 2 gives 1.23.
    var dd = BigDecimal(this.toString()).toPlainString()
    // 保留 p 位小数，多余的小数位直接截断
    if (dd.indexOf(".") > 0) {
        if ((dd.length - dd.indexOf(".") - 1) > p) {
            dd = dd.substring(0, dd.indexOf(".") + p + 1)
        }
    }
    return dd
}

fun Double.toPlainString(): String {
    return BigDecimal(this.toString()).toPlainString()
}

fun Double.toStringEx(p: Int): String {
    var dd = this.toPlainString()
    if (dd.indexOf(".") > 0) {
        if ((dd.length - dd.indexOf(".") - 1) > p) {
            dd = dd.substring(0, dd.indexOf(".") + p + 1)
        }
    }
    return dd
}

fun Double.multiply(m: Double): Double {
    val dd = BigDecimal(this)
    val dm = BigDecimal(m)
    return dd.multiply(dm).toDouble()
}

fun Double.divide(m: Double): Double {
    val dd = BigDecimal(this)
    val dm = BigDecimal(m)
    // Rounded to 34 significant digits, so 1 / 3 gives a quotient. Throws ArithmeticException when
    // m is zero.
    return dd.divide(dm, MathContext.DECIMAL128).toDouble()
}

/**
 * Both strings must be valid decimals, or BigDecimal throws NumberFormatException; the result is
 * exact and in plain notation.
 */
fun String.multiply(m: String): String {
    val dd = BigDecimal(this)
    val dm = BigDecimal(m)
    return dd.multiply(dm).toPlainString()
}

fun String.divide(m: String): String {
    val dd = BigDecimal(this)
    val dm = BigDecimal(m)
    return dd.divide(dm, MathContext.DECIMAL128).toPlainString()
}

fun <T : Any?> Bundle.put(key: String, value: T) {
    // Order matters: String is matched before CharSequence, and Bundle before Parcelable. A null
    // value or any other type throws.
    when (value) {
        is Boolean -> putBoolean(key, value)
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Short -> putShort(key, value)
        is Long -> putLong(key, value)
        is Byte -> putByte(key, value)
        is ByteArray -> putByteArray(key, value)
        is Char -> putChar(key, value)
        is CharArray -> putCharArray(key, value)
        is CharSequence -> putCharSequence(key, value)
        is Float -> putFloat(key, value)
        is Bundle -> putBundle(key, value)
        is Parcelable -> putParcelable(key, value)
        is Serializable -> putSerializable(key, value)
        else -> throw IllegalStateException("Type of property $key is not supported")
    }
}

inline fun <K, reified T> HashMap<K, T>.plusOrDefault(key: K, plus: T, default: T) {
    run {
        // A missing key is seeded with default, then plus is added: with an empty map, plus 1 and
        // default 0 give 1, and an existing 5 becomes 6. Non-numeric values are left unchanged.
        if (!containsKey(key))
            put(key, default)
        when (get(key)) {
            is Int ->
                (get(key) as? Int)?.plus(plus as Int) ?: put(key, default)
            is Long -> (get(key) as? Long)?.plus(plus as Long) ?: put(key, default)
            is Float -> (get(key) as? Float)?.plus(plus as Float) ?: put(key, default)
            is Double -> (get(key) as? Double)?.plus(plus as Double) ?: put(key, default)
            else -> null
        }?.let { einx -> put(key, einx as T) }
    }
}

/**
 * A null resource id yields an empty string.
 */
fun Int?.toResourceStr(context: Context) =
        if (this != null) context.resources.getString(this) else ""

/**
 * Null counts as false here and as true in no().
 */
inline fun Boolean?.yes(): Boolean {
    return this ?: false
}

inline fun Boolean?.no(): Boolean {
    return this?.not() ?: true
}

inline fun Boolean?.yes(block: (Boolean) -> Unit) {
    // The block versions do nothing on null.
    if (this != null && this) block(this)
}

inline fun Boolean?.no(block: (Boolean) -> Unit) {
    if (this != null && !this) block(this)
}

/**
 * 保证截取是安全的
 */
fun byteArraySlice(data: ByteArray, start: Int, end: Int): ByteArray {
    // end is inclusive and clamped to the last index: size 10, start 2 and end 20 give indices 2
    // to 9. If the clamped end is not past start, the whole array is returned.
    val endSafe = Math.max(0, Math.min(data.size - 1, end))
    return if (endSafe <= start) data else data.sliceArray(IntRange(start, endSafe))
}


val Any?.notNull: Boolean
    get() = this != null

val Any?.isNull: Boolean
    get() = this == null

/**
 * coroutine耗时计算
 */
inline fun CoroutineScope.measureExec(block: CoroutineScope.() -> Unit): Long {
    // Wall-clock milliseconds. block is not suspending, so coroutines it launches are not waited
    // for.
    var cost = System.currentTimeMillis()
    this.block()
    return System.currentTimeMillis() - cost
}
