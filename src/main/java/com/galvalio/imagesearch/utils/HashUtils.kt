/*
 * Turns data into hexadecimal text. getMD5 hashes a string with MD5 and returns 32 lowercase hex
 * digits, while byte2hex renders any byte array as uppercase hex with two digits per byte.
 */
package com.galvalio.imagesearch.utils

import java.security.MessageDigest
import java.util.Locale

object HashUtils {

    fun getMD5(str: String): String {
        return try {
            val md5 = MessageDigest.getInstance("MD5")
            val chars = str.toCharArray()
            val bytes = ByteArray(chars.size)
            for (i in bytes.indices) {
                // Each char is narrowed to its low eight bits, so the string is hashed as one byte
                // per char rather than through a charset encoding.
                bytes[i] = chars[i].code.toByte()
            }
            val md = md5.digest(bytes)
            val buf = StringBuffer()
            for (byteTmp in md) {
                val value: Int = byteTmp.toInt() and 0xff
                // Pads to two digits per byte: 0x0a gives "0a".
                if (value < 16) {
                    buf.append("0")
                }
                buf.append(Integer.toHexString(value))
            }
            buf.toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * convert byte to hexString
     */
    fun byte2hex(b: ByteArray): String {
        var sign = ""
        var hex = ""
        for (i in b.indices) {
            // The 0xFF mask stops a negative byte such as -1 from printing as "ffffffff"; it
            // prints as "ff".
            hex = Integer.toHexString(b[i].toInt() and 0xFF)
            if (hex.length == 1) {
                sign += "0"
            }
            sign += hex
        }
        return sign.uppercase(Locale.getDefault())
    }
}
