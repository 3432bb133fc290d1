/*
 * Turns image-search result pages into lists of GooglePhoto by parsing the HTML with Jsoup, and
 * also reads a status code out of a result page. Each parse method looks for its own page-specific
 * element and builds one GooglePhoto per match. It fills the photo's id, its URL, and for the
 * Google layout also the sizes, a GIF flag and inline thumbnail bytes. The caller passes an
 * excludeSet, and every method reads and adds to it, so the same set reused across calls stops a
 * photo that was already returned from coming back. doSearchByWeb fetches one Google page over
 * HTTP and parses it with a new, empty set.
 */
package com.galvalio.imagesearch.models

import android.text.TextUtils
import android.util.Base64
import com.galvalio.imagesearch.utils.HashUtils
import com.galvalio.imagesearch.utils.SearchConst
import com.orhanobut.logger.Logger
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import org.jsoup.Jsoup

object SearchGooglePhoto {

    /**
     * Runs in parallel with schemaType: the prefix at index i gives the media type at index i, so
     * both the jpeg and jpg prefixes map to MEDIA_TYPE_JPG.
     */
    val schemaArray = arrayListOf(
        "data:image/gif;base64,",
        "data:image/png;base64,",
        "data:image/jpeg;base64,",
        "data:image/jpg;base64,",
    )
    val schemaType = arrayListOf(
        SearchConst.MEDIA_TYPE_GIF,
        SearchConst.MEDIA_TYPE_PNG,
        SearchConst.MEDIA_TYPE_JPG,
        SearchConst.MEDIA_TYPE_JPG,
    )

    /**
     * Returns 3 as soon as any svg aria-label contains "pinterest", ignoring case. It returns 100
     * when there is no such label or when parsing throws.
     */
    fun getPinterestSearchStatus(html: String): Int {
        try {
            val doc = Jsoup.parse(html)
            val svgArray = doc.select("svg[aria-label]")

            for (item in svgArray) {
                val attrTitle = item.attr("aria-label")
                Logger.d("aria-label is ${item.attr("aria-label")}, role=${item.attr("role")}")
                if (attrTitle?.lowercase(Locale.getDefault())?.contains("pinterest") == true) {
                    return 3
                }
            }
        } catch (e: Exception) {
        }
        return 100
    }

    /**
     * The first loop can return 3 for a visible "more results" button. Failing that, the method
     * returns the first data-status value as an Int, and it returns 100 when there is none or when
     * that value is not a number, because the NumberFormatException is swallowed.
     */
    fun getGoogleSearchStatus(html: String): Int {
        try {
            val doc = Jsoup.parse(html)
            val buttonArray = doc.select("input[type='button']")

            for (item in buttonArray) {
                val valueAttr = item.attr("value")
                // The match runs backwards: it asks whether the phrase contains the button value,
                // so a value such as "more" or "results" also matches. The isNotEmpty guard is
                // needed because the phrase contains the empty string.
                if (valueAttr.isNotEmpty() && "Show more results".lowercase(Locale.getDefault())
                        .contains(valueAttr.lowercase(Locale.getDefault()))) {
                    val parent = item.parent()
                    // This is a plain substring test, so a parent style like "display:none" marks
                    // the button as hidden and the loop goes on to the next input.
                    val moreStrHidden = parent?.attr("style")?.contains("none") == true
                    if (moreStrHidden) {
                        // do nothing
                    } else {
                        return 3
                    }
                }
                Logger.d("value is ${item.attr("value")}")
            }

            for (item in doc.select("div[data-status]")) {
                Logger.d("data-status is ${item.attr("data-status")}")
                // The loop body returns straight away, so only the first data-status element is
                // ever read.
                return item.attr("data-status").toInt()
            }
        } catch (e: Exception) {
        }
        return 100
    }

    /**
     * Returns null when any exception escapes, for example when a data-id div has no anchor and
     * the `a!!` below throws. That drops the whole page, not just the one item.
     */
    fun parseGooglePhotoHtml(html: String, excludeSet: MutableSet<String>): List<GooglePhoto>? {
        try {
            val result = mutableListOf<GooglePhoto>()
            val doc = Jsoup.parse(html)

            val statusArray = doc.select("div[data-status]")
            for (item in statusArray) {
                Logger.d("data-status is ${item.attr("data-status")}")
            }

            var validCount = 0
            val photoArray = doc.select("div[data-id]")
            for (item in photoArray) {
                // This counts every data-id div, skipped duplicates included, so validCount can be
                // larger than result.size in the log line.
                validCount++

                var id = item.attr("data-id")
                // An empty id is never treated as a duplicate, so items with no data-id are all
                // kept, even though the empty string is added to the set.
                if (id.isNotEmpty() && excludeSet.contains(id)) {
                    continue
                }
                excludeSet.add(id)

                Logger.d("data-item is ${item.attr("data-ow")}, ${item.attr("data-oh")}, ${item.attr("data-id")}")
                val a = item.selectFirst("a")
                val imgDataSrcArray = a!!.select("[data-src]")
                val imgSrcArray = a.select("[src]")

                Logger.d("data-item real url is ${a.attr("href")}")

                val photo = GooglePhoto()
                for (itemText in item.select("div[aria-label]")) {
                    val textValue = itemText.attr("aria-label")
                    // If any nested aria-label mentions "gif", ignoring case, the photo is flagged
                    // as containing a GIF and the search stops at the first hit.
                    if (textValue?.lowercase(Locale.getDefault())?.contains("gif") == true) {
                        // for gif
                        photo.containGif = true
                        break
                    }
                }

                photo.pid = id

                val ow = item.attr("data-ow")
                // A missing or non-numeric size attribute becomes 0 rather than failing the item.
                // This applies to all four sizes.
                photo.ow = ow.toIntOrNull() ?: 0
                val oh = item.attr("data-oh")
                photo.oh = oh.toIntOrNull() ?: 0

                val tw = item.attr("data-tw")
                photo.tw = tw.toIntOrNull() ?: 0
                val th = item.attr("data-th")
                photo.th = th.toIntOrNull() ?: 0

                // When several elements carry data-src, the last one wins.
                for (item in imgDataSrcArray) {
                    photo.smallUrl = item.attr("data-src")
                }
                // For each src, a data URI whose prefix matches schemaArray is Base64-decoded into
                // thumbImageByteArray, with its type taken from the same index. For example,
                // "data:image/png;base64,…" matches index 1 and gives MEDIA_TYPE_PNG. A src that
                // was not decoded and starts with "http" replaces any smallUrl taken from
                // data-src.
                for (item in imgSrcArray) {
                    val src = item.attr("src")
                    var parseSuccess = false
                    for ((index, schema) in schemaArray.withIndex()) {
                        if (src.startsWith(schema)) {
                            try {
                                // Because of startsWith, indexOf here is always 0, so this cuts
                                // off exactly the prefix.
                                val base64Data = src.substring(src.indexOf(schema) + schema.length)
                                // Bad Base64 throws IllegalArgumentException, which the inner
                                // catch swallows, leaving parseSuccess false for this prefix.
                                val dataBytes: ByteArray = Base64.decode(base64Data, Base64.DEFAULT)
                                photo.thumbImageByteArray = dataBytes
                                photo.imageArrayType = schemaType[index]
                                parseSuccess = true
                            } catch (e: Exception) {
                            }
                        }
                    }
                    if (!parseSuccess && src?.lowercase(Locale.getDefault())?.startsWith("http") == true){
                        photo.smallUrl = src
                    }
                }
                Logger.d("photo url is ${photo.smallUrl}")
                // An item is kept only if it produced either decoded bytes or a URL.
                if (photo.thumbImageByteArray != null ||
                    !TextUtils.isEmpty(photo.smallUrl)) {
                    result.add(photo)
                } else {
                    Logger.d("photo ignore")
                }
            }
            Logger.d("photo count in page is ${result.size}, totalValidCount $validCount")
            return result
        } catch (e: Exception) {
            Logger.d("search by web exception!")
            e.printStackTrace()
        }
        return null
    }

    /**
     * Dedup is by image URL where one exists. When the first img has a non-empty src, the pin id
     * is replaced by the MD5 of that src, so the same image under two pin ids is returned once.
     */
    fun parsePinterestPhotoHtml(html: String, excludeSet: MutableSet<String>): List<GooglePhoto>? {
        try {
            val result = mutableListOf<GooglePhoto>()
            val doc = Jsoup.parse(html)

            var validCount = 0
            val photoArray = doc.select("div[data-test-pin-id]")

            for (item in doc.select("svg[aria-label]")) {
                Logger.d("data-status is ${item.attr("data-status")}")
            }

            for (item in photoArray) {
                validCount++

                var id = item.attr("data-test-pin-id")
                val img = item.selectFirst("img")
                val photo = GooglePhoto()
                if (img != null) {
                    val src = img.attr("src");
                    val srcSet = img.attr("srcset");
                    photo.smallUrl = src
                    if (srcSet != null) {
                        // Splitting srcset on single spaces takes the token before the last
                        // descriptor. For example, "a.jpg 1x, b.jpg 2x, c.jpg 3x" gives 6 tokens,
                        // and index 4 is "c.jpg". With 2 tokens or fewer, largeUrl stays unset.
                        val srcProps = srcSet.split(" ")
                        if (srcProps.size > 2) {
                            photo.largeUrl = srcProps[srcProps.size - 2]
                        }
                    }
                }
                val src = photo.smallUrl
                if (src != null && src.isNotEmpty()) {
                    id = HashUtils.getMD5(src)
                }
                // The id is checked and added to the set even when there was no img. An item with
                // no URL then still reserves its pin id and is dropped by the check below.
                if (id.isNotEmpty() && excludeSet.contains(id)) {
                    continue
                }
                photo.pid = id
                excludeSet.add(id)

                Logger.d("data-item is ${id}")
                Logger.d("photo url is ${photo.smallUrl}")
                if (photo.thumbImageByteArray != null ||
                    !TextUtils.isEmpty(photo.smallUrl)) {
                    result.add(photo)
                } else {
                    Logger.d("photo ignore")
                }
            }
            Logger.d("photo count in page is ${result.size}, totalValidCount $validCount")
            return result
        } catch (e: Exception) {
            Logger.d("search by web exception!")
            e.printStackTrace()
        }
        return null
    }

    /**
     * Each article's first img with a non-empty src becomes one photo, keyed by the MD5 of that
     * src. If getMD5 returns null, the `!!` throws, and the method logs the exception and returns
     * null. Unlike the Google and Pinterest parsers, it does not print the stack trace.
     */
    fun parsePexelsPhotoHtml(html: String, excludeSet: MutableSet<String>): List<GooglePhoto>? {
        try {
            val result = mutableListOf<GooglePhoto>()
            val doc = Jsoup.parse(html)
            val articleMods = doc.select("article")

            for (item in doc.select("svg[aria-label]")) {
                Logger.d("data-status is ${item.attr("data-status")}")
            }

            for (mod in articleMods) {
                val img = mod.selectFirst("img")
                if (img != null) {
                    val src = img.attr("src");
                    if (src.isNotEmpty()) {
                        val id = HashUtils.getMD5(src)!!
                        val photo = GooglePhoto()
                        if (id.isNotEmpty() && excludeSet.contains(id)) {
                            continue
                        }
                        photo.pid = id
                        excludeSet.add(id)

                        Logger.d("data-item is ${id}")

                        photo.smallUrl = src

                        Logger.d("photo url is ${photo.smallUrl}")
                        result.add(photo)
                    }
                }
            }
            return result
        } catch (e: Exception) {
            Logger.d("parser ex ${e}")
        }
        return null
    }

    /**
     * Works the same way as parsePexelsPhotoHtml, except that the items are picture elements.
     */
    fun parseGiphyPhotoHtml(html: String, excludeSet: MutableSet<String>): List<GooglePhoto>? {
        try {
            val result = mutableListOf<GooglePhoto>()
            val doc = Jsoup.parse(html)
            val articleMods = doc.select("picture")

            for (item in doc.select("svg[aria-label]")) {
                Logger.d("data-status is ${item.attr("data-status")}")
            }

            for (mod in articleMods) {
                val img = mod.selectFirst("img")
                if (img != null) {
                    val src = img.attr("src");
                    if (src.isNotEmpty()) {
                        val id = HashUtils.getMD5(src)!!
                        val photo = GooglePhoto()
                        if (id.isNotEmpty() && excludeSet.contains(id)) {
                            continue
                        }
                        photo.pid = id
                        excludeSet.add(id)

                        Logger.d("data-item is ${id}")

                        photo.smallUrl = src

                        Logger.d("photo url is ${photo.smallUrl}")
                        result.add(photo)
                    }
                }
            }
            return result
        } catch (e: Exception) {
            Logger.d("parser ex ${e}")
        }
        return null
    }

    /**
     * Works the same way as parsePexelsPhotoHtml, except that the items are figure elements that
     * carry an itemprop attribute.
     */
    fun parseUnsplashPhotoHtml(html: String, excludeSet: MutableSet<String>): List<GooglePhoto>? {
        try {
            val result = mutableListOf<GooglePhoto>()
            val doc = Jsoup.parse(html)
            val articleMods = doc.select("figure[itemprop]")

            for (item in doc.select("svg[aria-label]")) {
                Logger.d("data-status is ${item.attr("data-status")}")
            }

            for (mod in articleMods) {
                val img = mod.selectFirst("img")
                if (img != null) {
                    val src = img.attr("src");
                    if (src.isNotEmpty()) {
                        val id = HashUtils.getMD5(src)!!
                        val photo = GooglePhoto()
                        if (id.isNotEmpty() && excludeSet.contains(id)) {
                            continue
                        }
                        photo.pid = id
                        excludeSet.add(id)

                        Logger.d("data-item is ${id}")

                        photo.smallUrl = src

                        Logger.d("photo url is ${photo.smallUrl}")
                        result.add(photo)
                    }
                }
            }
            return result
        } catch (e: Exception) {
            Logger.d("parser ex ${e}")
        }
        return null
    }

    /**
     * The start parameter is fromCount + 1, so passing 0 requests start=1. Network and encoding
     * errors are rethrown to the caller. A parse failure inside parseGooglePhotoHtml comes back as
     * null instead of an exception.
     */
    @Throws(Exception::class)
    fun doSearchByWeb(keyWord: String, fromCount: Int): List<GooglePhoto>? {
        var fromCount = fromCount
        fromCount = fromCount + 1
        try {
            Logger.d("search from web, keyword=$keyWord, start=$fromCount")
            val keyWordUrl = "http://www.google.com/search?tbm=isch&gws_rd=cr,ssl&biw=4096&bih=4096&sa=X&start=$fromCount&q="
            val html = getStringContentFromURLByWeb(keyWordUrl + URLEncoder.encode(keyWord, "utf-8"))
            // A new set is made on every call, so duplicates are removed within one page but not
            // across pages.
            val set: MutableSet<String> = HashSet<String>()
            return parseGooglePhotoHtml(html, set)
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * Opens the URL with a mobile browser User-agent and a 10-second connect timeout, then reads
     * the whole body as UTF-8. No read timeout is set here.
     */
    @Throws(Exception::class)
    private fun getStringContentFromURLByWeb(queryString: String): String {
        val url = URL(queryString)
        val conn = url.openConnection()
        conn.setConnectTimeout(10000) // 10s
        conn.setRequestProperty(
            "User-agent",
            "Mozilla/5.0 (Linux; Android 4.0.4) AppleWebKit/535.19 (KHTML) Chrome Mobile"
        )
        val `is`: InputStream = conn.getInputStream()
        val isr = InputStreamReader(`is`, "UTF-8")
        val reader = BufferedReader(isr)
        val sb = StringBuffer()
        var line: String?
        try {
            // readLine removes line terminators and nothing adds them back, so the returned string
            // is the body with all line breaks gone. HTML parsing does not depend on them.
            while (reader.readLine().also { line = it } != null) {
                sb.append(line)
            }
        } finally {
            // Closing in finally releases the stream even if reading throws. The exception still
            // reaches the caller.
            reader.close()
            isr.close()
            `is`.close()
        }
        val queryResultString = sb.toString()
        return queryResultString
    }
}
