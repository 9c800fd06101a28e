/*
 * Base for screens with navigation buttons: handleNavigationButton calls sound.toggle(), then
 * opens activityClass, passing the status colour only from MainActivity and calling stop() first
 * when leaving StageActivity.
 */
package com.obsavik.codingcubroidv2.base

import com.obsavik.codingcubroidv2.activity.MainActivity
import com.obsavik.codingcubroidv2.activity.StageActivity
import com.obsavik.codingcubroidv2.library.sound

abstract class NavigationActivity: BaseActivity() {
    fun handleNavigationButton(activityClass: Class<*>) {
        sound.toggle()
        when (this) {
            is MainActivity -> startActivity(
                activityClass,
                false,
                getColorOfStatus()
            )
            is StageActivity -> {
                stop()
                startActivity(activityClass, false)
            }
            else -> startActivity(activityClass, false)
        }
    }
}
