/*
 * Holds one view ID for the play button, generated on first access.
 */
package com.obsavik.codingcubroidv2.library

import android.view.View

object Constants {

    val playButton = View.generateViewId()
}
