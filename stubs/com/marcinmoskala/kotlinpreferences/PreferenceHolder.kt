// Stand-in for KotlinPreferences' PreferenceHolder (com.marcinmoskala.kotlinpreferences): only the members this app calls.
package com.marcinmoskala.kotlinpreferences

import android.content.Context
import android.content.SharedPreferences
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlin.reflect.KType
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/** Turns values SharedPreferences can't hold into strings and back. */
interface Serializer {
    fun serialize(value: Any): String
    fun deserialize(text: String, type: Type): Any
}

/** Subclasses bind properties to SharedPreferences entries keyed by the property's name. */
abstract class PreferenceHolder {
    companion object {
        @PublishedApi internal var preferences: SharedPreferences? = null
        var serializer: Serializer? = null

        fun setContext(context: Context) {
            preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        }
    }

    /**
     * Entries are always keyed by the property's name here, because this stub takes no key
     * argument; KotlinPreferences' bindToPreferenceField also accepts an optional key that
     * replaces the name when given.
     */
    inline fun <reified T : Any> bindToPreferenceField(default: T): ReadWriteProperty<PreferenceHolder, T> =
        PreferenceField(default, typeOf<T>())
}

@PublishedApi
internal class PreferenceField<T : Any>(private val default: T, private val type: KType) : ReadWriteProperty<PreferenceHolder, T> {
    @OptIn(ExperimentalStdlibApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: PreferenceHolder, property: KProperty<*>): T {
        val prefs = PreferenceHolder.preferences!!
        val key = property.name
        if (!prefs.contains(key)) return default
        return when (default) {
            is Int -> prefs.getInt(key, default)
            is Long -> prefs.getLong(key, default)
            is Float -> prefs.getFloat(key, default)
            is Boolean -> prefs.getBoolean(key, default)
            is String -> prefs.getString(key, default)
            else -> PreferenceHolder.serializer!!.deserialize(prefs.getString(key, null)!!, type.javaType)
        } as T
    }

    override fun setValue(thisRef: PreferenceHolder, property: KProperty<*>, value: T) {
        val key = property.name
        PreferenceHolder.preferences!!.edit().apply {
            when (value) {
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                is Boolean -> putBoolean(key, value)
                is String -> putString(key, value)
                else -> putString(key, PreferenceHolder.serializer!!.serialize(value))
            }
        }.apply()
    }
}
