package com.galvalio.imagesearch.models

import com.galvalio.imagesearch.utils.SearchConst

class GooglePhoto {
    var pid: String? = null
    var smallUrl: String? = null // This is smaller version of the image
    var largeUrl: String? = null // This is the image we want
    /**
     * All four size fields start at 0 until set.
     */
    var tw: Int = 0 // smallUrl thumbNailWidth
    var th: Int = 0 // smallUrl thumbNailHeight
    var ow: Int = 0 // largeUrl Original Width
    var oh: Int = 0 // largeUrl Original Height
    var title: String? = null
    var estCount: Int = 0 // estimated result count
    var containGif: Boolean = false
    /**
     * Defaults to JPG unless another SearchConst media type is assigned.
     */
    var imageArrayType: Int = SearchConst.MEDIA_TYPE_JPG

    var thumbImageByteArray : ByteArray? = null
}
