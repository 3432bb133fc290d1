package com.galvalio.imagesearch

import com.google.gson.Gson
import java.lang.reflect.Type

/** [itemClass] is T's class: Gson reads json into it, as T itself is erased at runtime. */
class GsonAdapter<T>(private val itemClass: Class<T>) : JsonAdapter<T> {
    override fun serial(item: T): String {
        val type: Type = object : com.google.gson.reflect.TypeToken<T>() {}.type
        // Serialization failures return an empty string instead of throwing.
        return try {
            Gson().toJson(item, type)
        } catch (e: Exception) {
            ""
        }
    }

    override fun deSerial(json: String): T? {

        val type: Type = itemClass
        // Parse failures return null rather than throwing.
        return try {
            Gson().fromJson<T>(json, type)
        } catch (e: Exception) {
            null
        }
    }


}
