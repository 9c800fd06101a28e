/*
 * Keeps the app's settings as persisted fields of one singleton, plus a list of command strings
 * that is stored as a single field. Each command operation rebuilds a list from that string
 * through toList, changes it, and joins it back with "|".
 */
package com.obsavik.codingcubroidv2.library

import com.google.gson.Gson
import com.marcinmoskala.kotlinpreferences.PreferenceHolder
import com.marcinmoskala.kotlinpreferences.gson.GsonSerializer
import com.obsavik.codingcubroidv2.activity.ConfigData

object AppPreference : PreferenceHolder() {

    // Serializer must be set before the preference fields below are bound
    init {
        PreferenceHolder.serializer = GsonSerializer(Gson())
    }

    var configData = ConfigData()

    var tutorial by bindToPreferenceField(false)
    var group by bindToPreferenceField(0)
    /**
     * These defaults come from a freshly built ConfigData and apply only while nothing has been
     * saved for the field.
     */
    var delay by bindToPreferenceField(configData.delay)
    var firstMotor by bindToPreferenceField(configData.firstMotor)
    var secondMotor by bindToPreferenceField(configData.secondMotor)
    var angle by bindToPreferenceField(configData.angle)
    var light by bindToPreferenceField(configData.light)
    var commands by bindToPreferenceField<String>("")
    var enableMotor by bindToPreferenceField(false)
    var enableAngle by bindToPreferenceField(true)

    fun saveCommand(command: String) {
        val list = toList()
        list.add(command)
        commands = list.joinToString("|")
    }

    fun removeCommand(index: Int) {
        val list = toList()
        // An out-of-range index leaves the list alone, but the string is still rewritten: with
        // "a|b", index 5 keeps "a|b" and index 0 gives "b".
        if (list.getOrNull(index) != null) {
            list.removeAt(index)
        }
        commands = list.joinToString("|")
    }

    /**
     * Returns a new list on each call, so changing it does not touch the stored string.
     */
    fun loadCommands() = toList()

    // Commands are stored as a single "|"-separated string
    private fun toList(): ArrayList<String> {
        val list = ArrayList<String>()
        // Without this check, splitting an empty string would yield one empty command.
        if (commands.isNotEmpty()) {
            val array = commands.split("|")
            array.forEach {
                list.add(it)
            }
        }
        return list
    }
}
