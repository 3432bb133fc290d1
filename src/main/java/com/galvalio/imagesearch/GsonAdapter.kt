package com.galvalio.imagesearch

import com.google.gson.Gson
import java.lang.reflect.Type

class GsonAdapter<T> : JsonAdapter<T> {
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

        val type: Type = object : com.google.gson.reflect.TypeToken<T>() {}.type
        // Parse failures return null rather than throwing.
        return try {
            Gson().fromJson<T>(json, type)
        } catch (e: Exception) {
            null
        }
    }


}
