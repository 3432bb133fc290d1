/*
 * Numeric media-type codes in a companion object: the image formats use 1 to 5, and MP4 and OGG
 * use 10 and 11.
 */
package com.galvalio.imagesearch.utils

class SearchConst{
    companion object{
        val MEDIA_TYPE_JPG=1
        val MEDIA_TYPE_PNG=2
        val MEDIA_TYPE_GIF=3
        val MEDIA_TYPE_WEBP=4
        val MEDIA_TYPE_BMP=5
        val MEDIA_TYPE_MP4=10
        val MEDIA_TYPE_OGG=11
    }
}
