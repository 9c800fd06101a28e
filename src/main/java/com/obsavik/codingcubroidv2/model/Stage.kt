package com.obsavik.codingcubroidv2.model

import com.obsavik.codingcubroidv2.extension.getInt
import com.obsavik.codingcubroidv2.extension.getString
import org.json.JSONObject

/**
 * A toolbox model of stage_model.json: {name, ble, action: "a, b, c", spanCount}. The toolbox
 * shows spanCount actions per row; with more actions than two rows hold, the last cell of the
 * second row is a reload cell that turns the page.
 */
class Stage(
    val name: String,
    val cubroid: String,
    val actionList: ArrayList<String>,
    val spanCount: Int
) {
    var page = 0

    constructor(json: JSONObject) : this(
        json.getString("name", ""),
        json.getString("ble", ""),
        toActionList(json.getString("action", "")),
        json.getInt("spanCount", 3)
    )

    /**
     * A new stage holding the models' actions in order after the JSON's own. Name, block and span
     * the JSON leaves empty come from the first model.
     */
    constructor(stages: Array<Stage>, json: JSONObject) : this(
        json.getString("name", "").ifEmpty { stages.firstOrNull()?.name ?: "" },
        json.getString("ble", "").ifEmpty { stages.firstOrNull()?.cubroid ?: "" },
        toActionList(json.getString("action", "")).apply { stages.forEach { addAll(it.actionList) } },
        json.getInt("spanCount", stages.firstOrNull()?.spanCount ?: 3)
    )

    // The action list is copied too, so adding to the copy leaves the model as it is
    fun copy(): Stage {
        return Stage(name, cubroid, ArrayList(actionList), spanCount).also { it.page = page }
    }

    // Each page shows two rows less the reload cell
    fun currentIndex(): Int = page * (spanCount * 2 - 1)

    fun hasReload(): Boolean = actionList.size > spanCount * 2

    fun multiLine(): Boolean = actionList.size > spanCount

    companion object {
        private fun toActionList(action: String): ArrayList<String> {
            return ArrayList(action.split(",").map { it.trim() }.filter { it.isNotEmpty() })
        }
    }
}
