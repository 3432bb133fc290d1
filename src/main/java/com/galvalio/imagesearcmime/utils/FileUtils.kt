/*
 * Converts between SearchConst media type codes, extension names and MIME strings; the code from
 * getFileTypeFromMimeType can be passed to getExtNameFromMediaType, while isGifFile checks a path
 * directly.
 */
package com.galvalio.imagesearcmime.utils

import android.text.TextUtils
import com.galvalio.imagesearch.utils.SearchConst

/**
 * Only the lowercased suffix is checked, so "clip.GIF" and "nogif" both pass; an empty path gives
 * false.
 */
fun isGifFile(path: String): Boolean {
    return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith("gif");
}

/**
 * Codes not listed here, including the 0 from an unmatched MIME string, give an empty name.
 */
fun Int.getExtNameFromMediaType(): String {
    return when (this) {
        SearchConst.MEDIA_TYPE_GIF -> {
            "gif"
        }
        SearchConst.MEDIA_TYPE_JPG -> {
            "jpg"
        }
        SearchConst.MEDIA_TYPE_PNG -> {
            "png"
        }
        SearchConst.MEDIA_TYPE_BMP -> {
            "bmp"
        }
        SearchConst.MEDIA_TYPE_WEBP -> {
            "webp"
        }
        SearchConst.MEDIA_TYPE_MP4 -> {
            "mp4"
        }
        SearchConst.MEDIA_TYPE_OGG -> {
            "ogg"
        }
        else -> ""
    }
}

// Later matches override earlier ones; 0 when nothing matches.
fun getFileTypeFromMimeType(mime: String): Int {
    var mimeType = 0
    if (mime.toLowerCase().contains("image/gif")) {
        mimeType = SearchConst.MEDIA_TYPE_GIF
    }
    if (mime.toLowerCase().contains("image/jpg")) {
        mimeType = SearchConst.MEDIA_TYPE_JPG
    }
    if (mime.toLowerCase().contains("image/png")) {
        mimeType = SearchConst.MEDIA_TYPE_PNG
    }
    // Both image/jpg and image/jpeg map to MEDIA_TYPE_JPG.
    if (mime.toLowerCase().contains("image/jpeg")) {
        mimeType = SearchConst.MEDIA_TYPE_JPG
    }
    if (mime.toLowerCase().contains("image/bmp")) {
        mimeType = SearchConst.MEDIA_TYPE_BMP
    }
    if (mime.toLowerCase().contains("image/webp")) {
        mimeType = SearchConst.MEDIA_TYPE_WEBP
    }
    // These two checks have no type prefix, so video/mp4 or audio/ogg also match.
    if (mime.toLowerCase().contains("mp4")) {
        mimeType = SearchConst.MEDIA_TYPE_MP4
    }
    if (mime.toLowerCase().contains("ogg")) {
        mimeType = SearchConst.MEDIA_TYPE_OGG
    }
    return mimeType
}
