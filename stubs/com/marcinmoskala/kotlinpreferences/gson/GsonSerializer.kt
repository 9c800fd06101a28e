// Stand-in for KotlinPreferences' GsonSerializer (com.marcinmoskala.kotlinpreferences.gson): only the members this app calls.
package com.marcinmoskala.kotlinpreferences.gson

import com.google.gson.Gson
import com.marcinmoskala.kotlinpreferences.Serializer
import java.lang.reflect.Type

class GsonSerializer(private val gson: Gson) : Serializer {
    override fun serialize(value: Any): String = gson.toJson(value)
    override fun deserialize(text: String, type: Type): Any = gson.fromJson(text, type)
}
