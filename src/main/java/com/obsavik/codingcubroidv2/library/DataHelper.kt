/*
 * Loads the app's static catalog of BLE blocks, their actions, stages, notes and songs from
 * bundled JSON assets into one shared instance and answers lookups over it. The init block fills
 * the lists in a fixed order. BLE blocks come first, because the named block properties index into
 * them and prepareActions uses those names as JSON keys. Stages load before the song and animation
 * lists, which are read from two stage entries. Parse errors are caught and leave empty or partial
 * lists, so missing data shows up later as exceptions from indexed or first-based lookups.
 */
package com.obsavik.codingcubroidv2.library

import android.graphics.Color
import com.obsavik.codingcubroidv2.base.MainApplication
import com.obsavik.codingcubroidv2.extension.getString
import com.obsavik.codingcubroidv2.model.ActionNew
import com.obsavik.codingcubroidv2.model.Block
import com.obsavik.codingcubroidv2.model.Note
import com.obsavik.codingcubroidv2.model.Stage
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class DataHelper {
    private lateinit var actions: ArrayList<ArrayList<ActionNew>>
    private lateinit var bles: ArrayList<Block>
    private lateinit var stageModel: ArrayList<Stage>
    private lateinit var stages: ArrayList<String>
    /**
     * The action predicates below test membership in these arrays or in their concatenations.
     */
    private val motorActions = arrayOf("go", "back")
    private val secondMotorAction = arrayOf("go2", "back2")
    private val angleActions = arrayOf("left", "right")
    private val runActions = arrayOf("forward", "backward")
    private val allRunActionList = (motorActions + secondMotorAction + runActions)
    private val allMotorActions = allRunActionList + angleActions
    fun isMotorAction(actionName: String): Boolean {
        return allMotorActions.contains(actionName)
    }

    fun isFirstMotorAction(actionName: String): Boolean {
        return motorActions.contains(actionName)
    }

    fun isSecondMotorAction(actionName: String): Boolean {
        return secondMotorAction.contains(actionName)
    }

    fun isAngleMotorAction(actionName: String): Boolean {
        return angleActions.contains(actionName)
    }

    fun isRunAction(actionName: String): Boolean {
        return runActions.contains(actionName)
    }

    fun isAllRunAction(actionName: String): Boolean {
        return allRunActionList.contains(actionName)
    }

    fun isSong(actionName: String): Boolean {
        return songList.contains(actionName)
    }


    fun isAnimationMatrix(actionName: String): Boolean {
        return animationList.contains(actionName)
    }
    /**
     * An unknown name maps to null, and the string template writes the literal text null into the
     * resource name.
     */
    fun getReload(name: String): String {
        val reloadMap = mapOf<String, String>(
            master to "master",
            sound to "sound",
            dcMotor2 to "dcmotor",
            matrix to "led")
        val key = reloadMap[name]
        return "img_stage_${key}_reload"
    }
    /**
     * Has no backing field; every read flattens all per-block action lists again.
     */
    private var actionList: List<ActionNew>
        get()  = actions.flatten()
        set(_) {}

    fun bleNames(): List<String> = bles.map { it.name }

    // The setters ignore the value; names always come from the loaded BLE list.
    var lightSensor: String
        get() = bleNames()[0]
        set(_) {}
    /**
     * Positions 0 to 8 assume the ble array in cubroid.json lists its blocks in this fixed order;
     * with fewer entries these getters throw.
     */
    var proximitySensor: String
        get() = bleNames()[1]
        set(_) {}
    var sound: String
        get() = bleNames()[2]
        set(_) {}
    var dcMotor: String
        get() = bleNames()[3]
        set(_) {}
    var   dcMotor2: String
        get() = bleNames()[4]
        set(_) {}
    var   matrix: String
        get() = bleNames()[5]
        set(_) {}
    var   master: String
        get() = bleNames()[6]
        set(_) {}
    var   touchSensor: String
        get() = bleNames()[7]
        set(_) {}
    var   dcMotor3: String
        get() = bleNames()[8]
        set(_) {}
    /**
     * These lists are declared above the init block so that they exist before init fills them,
     * since property initializers and init blocks run in declaration order.
     */
    private var notes = ArrayList<Note>()
    private val songList = ArrayList<String>()
    private val animationList = ArrayList<String>()

    init {
        prepareBles()
        prepareActions()
        prepareStages()
        prepareNote()
        // getStage throws if either stage name is absent from stage_model.json, which makes
        // construction fail.
        getStage("sound_song").actionList.map { songList.add(it) }
        getStage("animation_matrix").actionList.map { animationList.add(it) }
    }

    val lightSensorUuid: String
        get() {
            // Assumes the first block is the light sensor, the same position the lightSensor
            // property reads.
            val characteristic = bles[0].characteristic
            return characteristic.toLowerCase()
        }

    fun getUuid(name: String): String {
        // Returns an empty string when no block has that name.
        return (bles.firstOrNull  { it.name == name })?.characteristic ?: ""
    }
    /**
     * Returns -1 for an unknown name, so the name-based overloads that call it then fail on the
     * list access.
     */
    fun getIndex(name: String): Int {
        return bles.map { it.name }.indexOf(name)
    }
    fun getFirmwareDate(index: Int): Int {
        return bles[index].firmware
    }
    fun getFirmwareDate(name: String): Int {
        return getFirmwareDate(getIndex(name))
    }




       fun getBleImage(name: String): String {
        return getBleImage(getIndex(name))
    }
    fun getBleImage(index: Int): String {
        return bles.map { it.image }[index]
    }

    fun getDisplayName(index: Int): String {
        return bles.map { it.displayName }[index]
    }


    fun getAction(name: String): ActionNew {
        // Searches the actions of every block and throws NoSuchElementException when no action has
        // that name.
        return actionList.first  { name == it.name }
    }


    fun isSensor(name: String): Boolean {
        return listOf(proximitySensor, lightSensor, touchSensor).contains(name)
    }
    fun getStage(name: String): Stage {
        return stageModel.first  { name == it.name }
    }
    /**
     * Each stages entry is a comma-separated list of names, so "sound_song, animation_matrix"
     * becomes two trimmed names looked up in stageModel. Names with no model are skipped, and page
     * is reset on the stored model itself.
     */
    fun getStage(stage: Int): ArrayList<Stage> {
        val names = stages[stage].split(",").map { it.trim() }
        val result = ArrayList<Stage>()
        for (stageName in names) {
            (stageModel.firstOrNull  { it.name == stageName })?.let { model ->
                model.page = 0
                if(model.cubroid == matrix) {
                    // Matrix stages get a copy extended with the user's saved commands
                    val custom = model.copy()
                    custom.page = 0
                    // Saved commands are appended after the stage's own actions, in the order
                    // loadCommands returns them.
                    AppPreference.loadCommands().forEach {
                        custom.actionList.add("custom|" + it)
                    }
                    result.add(custom)
                }else{
                    result.add(model)
                }
            }
        }
        return result
    }

    fun prepareBles() {
        bles = ArrayList()
        // A missing key throws and ends the loop at that entry, but the blocks already added are
        // kept.
        try {
            val data = JSONObject(loadJsonFromFile("cubroid.json"))
                .getJSONArray("ble")
            for (i in 0 until data.length()) {
                val name = data.getJSONObject(i).getString("name")
                val displayName = data.getJSONObject(i).getString("displayname")

                val characteristic = data.getJSONObject(i).getString("characteristic")
                val image = data.getJSONObject(i).getString("image")
                val firmware = data.getJSONObject(i).getInt("firmware")
                bles.add(Block(name, displayName, characteristic, firmware, image))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun prepareActions() {
        actions = ArrayList()

        // One list is appended per name in this order, so actions ends up with nine inner lists.
        // The property-based names require bles to be loaded first.
        for (cubroid in arrayOf(
            lightSensor,
            proximitySensor,
            sound,
            dcMotor,
            dcMotor2,
            matrix,
            master,
            "BnL Sensor.touch",
            "DC Motor3")
        ) {
            prepareActions(cubroid)
        }
    }

    fun prepareActions(cubroid: String) {
        val actions = ArrayList<ActionNew>()
        try {
            val data = JSONObject(loadJsonFromFile("cubroid.json"))
                .getJSONArray(cubroid)
            for (i in 0 until data.length()) {
                val actionName = data
                    .getJSONObject(i).getString("name")
                val actionImage = data
                    .getJSONObject(i).getString("image")
                val acc = data.getJSONObject(i)
                // Unlike the other fields, command is read with the imported two-argument
                // getString extension, with "" as its second argument.
                val command = acc.getString("command", "")

                actions.add(
                    ActionNew(
                        actionName, cubroid, actionImage, command
                    ))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The list is added even after a parse error, so a missing or malformed array contributes
        // an empty or partial list.
        this.actions.add(actions)
    }

    fun prepareStages() {
        stageModel = ArrayList()
        stages = ArrayList()

        try {
            val models = JSONObject(loadJsonFromFile("stage_model.json"))
                .getJSONArray("model")
            for (i in 0 until models.length()) {
                val actions = models.getJSONObject(i)
                stageModel.add(Stage(actions))
            }
        } catch (e: JSONException) {
        }
        // This separate try block lets stage.json still load when stage_model.json fails. Both
        // handlers swallow errors without logging.
        try {
            val stageValues = JSONObject(loadJsonFromFile("stage.json"))
                .getJSONArray("stage")
            for (i in 0 until stageValues.length()) {
                val value = stageValues.getJSONObject(i).getString("value")
                stages.add(value)
            }
        } catch (e: JSONException) {
        }
    }

    fun prepareNote() {

        try {
            // Builds the name-to-command table that getSong resolves against. Repeat calls append
            // duplicates, which getSong ignores because it takes the first match.
            val notes = JSONObject(loadJsonFromFile("song.json")).getJSONArray("note")
            for (i in 0 until notes.length()) {
                val name = notes.getJSONObject(i).getString("name")
                val command = notes.getJSONObject(i).getString("command")
                this.notes.add(Note(name, command))
            }
        } catch (e: JSONException) {
        }
    }


    /**
     * Re-reads the array named name from song.json on every call. "rest" passes through unchanged,
     * other strings become their note's command, and unknown or non-string elements are dropped;
     * for example, ["C4", "rest", "Z"] with only C4 defined yields [C4's command, "rest"]. An
     * unknown song gives an empty list.
     */
    fun getSong(name: String): ArrayList<String> {
        val commands = ArrayList<String>()

        try {
            val notes = JSONObject(loadJsonFromFile("song.json")).getJSONArray(name)
            for (i in 0 until notes.length()) {
                (notes[i] as? String)?.let { note ->
                    if(note == "rest"){
                        commands.add(note)
                    }else {
                        this.notes.filter  { it.name == note }.map { it.command }.firstOrNull()?.let {
                            commands.add(it)
                        }
                    }
                }

            }
        } catch (e: JSONException) {
        }

        return commands
    }

    private fun loadJsonFromFile(filename: String): String {
        var json: String
        try {
            // Reads the whole asset in a single read sized by available(). On IOException it
            // returns empty text, which fails to parse and is absorbed by the callers'
            // JSONException handlers.
            val `is` = MainApplication.applicationContext().assets.open(filename)
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            json = String(buffer, Charsets.UTF_8)
        } catch (e: IOException) {
            e.printStackTrace()
            json = ""
        }

        return json
    }

    fun getDummyJSON(): JSONObject {
        val json = JSONObject()
        for (s in listOf("name", "ble", "action")) {
            json.put(s, "")
        }
        return json
    }


    fun getSignatureColor(name: String): Int {
        // The nine colors follow the nine BLE positions, and the name's index in bleNames picks
        // one; an unknown name gives -1 and an out-of-bounds exception.
        return Color.parseColor(
            arrayOf(
                "#e44149",
                "#ff8d00",
                "#09c700",
                "#2094e5",
                "#2094e5",
                "#c070c9",
                "#6a6f75",
                "#e44149",
                "#00cbd7"
            )[bleNames().indexOf(name)]
        )
    }
    /**
     * Double-checked locking: the volatile field is checked once without the lock and again inside
     * it, so concurrent first calls create only one DataHelper.
     */
    companion object {
        @Volatile
        private var instance: DataHelper? = null

        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: DataHelper().also{ instance = it }
            }
    }
}
