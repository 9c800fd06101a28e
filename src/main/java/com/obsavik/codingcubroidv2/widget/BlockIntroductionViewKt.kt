package com.obsavik.codingcubroidv2.widget

import android.view.ViewManager
import com.obsavik.codingcubroidv2.model.Introduction
import org.jetbrains.anko.custom.ankoView

/**
 * Anko builder: adds a BlockIntroductionView with data and textColor to this parent and runs init
 * on it, with theme 0 meaning no theme override.
 */
inline fun ViewManager.introductionView(data: Introduction, textColor: Int, init: BlockIntroductionView.() -> Unit) = ankoView({ BlockIntroductionView(data, textColor, it) }, 0, init)
