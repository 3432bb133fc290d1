package com.galvalio.imagesearch.ui.search

import com.galvalio.imagesearch.utils.safeResume
import com.galvalio.imagesearcmime.utils.getExtNameFromMediaType
import com.galvalio.imagesearcmime.utils.getFileTypeFromMimeType
import com.github.kittinunf.fuel.Fuel
import com.orhanobut.logger.Logger
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 *
 * Downloads the file
 *
 * @param url -  image download URL
 * @param fileName -  destination file of the download
 * @return Triple([Int] success/failure, [String] file name,[Int] file type}
 * return.first = 0, if success, return.second - filename, return.third - file type
 * return.first = 1 for result.component2() not null, or when the response is no image or video
 * return.first = 2 if starting the download threw an exception
 */
internal class DownloadFileFunction(val url: String, val fileName: String) :
    Function2<CoroutineContext, Continuation<Triple<Int, String, Int>>, Unit> {
    /**
     * The caller is resumed once per path: 2 if starting the download throws, otherwise from the
     * response callback with 1 on error or 0 on success.
     */
    override fun invoke(
        context: CoroutineContext,
        cont: Continuation<Triple<Int, String, Int>>
    ) {
        try {
            Logger.d("downloadFile from $url")
            Fuel.download(url)
                .fileDestination { response, request ->
                    File(fileName)
                }
                .response { request, response, result ->
                    val (bytes, error) = result
                    Logger.d("error: $error")
                    // Defaults: the file keeps its given name and type stays 0 unless an image/ or
                    // video/ Content-Type is found.
                    var file = fileName
                    var found = false
                    var type = 0
                    // Take the media type from the Content-Type header
                    if (response.headers.containsKey("content-type") && (response.headers["content-type"]?.size
                            ?: 0) > 0
                    ) {
                        response.headers["content-type"]?.let {
                            // Every matching header value overwrites type, so the last image/ or
                            // video/ value wins.
                            it.forEach { contentType ->
                                if (contentType.startsWith("image/") || contentType.startsWith("video/")) {
                                    type = getFileTypeFromMimeType(contentType)
                                    found = true
                                }
                            }
                        }

                    }
                    if (!found) {
                        // Unknown file type, delete
                        try {
                            File(fileName).delete()
                        } catch (ex: Exception) {
                        }
                    } else {
                        // Give the file the extension that matches its media type
                        val ext = type.getExtNameFromMediaType()
                        if (ext.isNotEmpty()) {
                            // For example, "pic.tmp" with ext "jpg" becomes "pic.jpg", and a name
                            // with no dot, "pic", also becomes "pic.jpg".
                            val withExt =
                                "${fileName.substringBeforeLast(".")}.$ext"
                            try {
                                if (withExt != fileName) {
                                    // Overwrites any existing target. If the copy throws, file
                                    // keeps the original name while type stays set.
                                    File(fileName).copyTo(File(withExt), true)
                                    try {
                                        File(fileName).delete()
                                    } catch (ex: Exception) {
                                    }
                                    file = withExt
                                }
                            } catch (ex: java.lang.Exception) {
                            }
                        }
                    }
                    // The renaming above runs even on error, but an error, like a file of unknown
                    // type, always reports (1, "", 0).
                    if (error != null || !found) {
                        cont.safeResume(Triple(1, "", 0))
                    } else {
                        cont.safeResume(
                            Triple(
                                0,
                                file,
                                type
                            )
                        )
                    }
                }
        } catch (ex: Exception) {
            // Return failure
            Logger.d("downloadFile ex $ex")
            cont.safeResume(Triple(2, "", 0))
        }
    }
}
