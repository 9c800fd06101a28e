/*
 * Shows seven device cells, each built from the matching list entry and styled from the shared
 * bluetooth state. A connected cell gets the item's image and color, and any other cell gets its
 * disabled image and a grey outline. The cell whose index equals the connecting index shows a
 * loading indicator. An update icon appears when the device's firmware value differs from the
 * bundled one. Views come from ConnectedFragmentUI and are found by its id constants, so both
 * sides must use the same ids.
 */
package com.obsavik.codingcubroidv2.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsavik.codingcubroidv2.bluetooth.bluetooth
import com.obsavik.codingcubroidv2.extension.setCornerRadius
import com.obsavik.codingcubroidv2.extension.isHidden
import com.obsavik.codingcubroidv2.fragment.ui.ConnectedFragmentUI
import com.obsavik.codingcubroidv2.library.dataHelper
import com.obsavik.codingcubroidv2.model.ConnectData
import com.wang.avi.AVLoadingIndicatorView

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

class ConnectRecyclerViewAdapter(val list : List<ConnectData>): RecyclerView.Adapter<ConnectRecyclerViewAdapter.IconViewHolder>() {

    /**
     * Finds the four child views once per created item view, using the ids ConnectedFragmentUI
     * assigns, so binding does not search for them again.
     */
    inner class IconViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView
        var textView: TextView
        var updateIcon: ImageView
        var indicator: AVLoadingIndicatorView
        init {
            imageView = itemView.findViewById(ConnectedFragmentUI.kImgCubroid)
            updateIcon = itemView.findViewById(ConnectedFragmentUI.kUpdateIcon)
            textView = itemView.findViewById(ConnectedFragmentUI.kTextView)
            indicator = itemView.findViewById(ConnectedFragmentUI.kIndicator)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val ui = ConnectedFragmentUI()
        with(parent) {
            val itemView = ui.createView(AnkoContext.create(context, this))
            return IconViewHolder(itemView)
        }
    }

    /**
     * The count is fixed at 7 whatever the list size, so list must hold at least seven entries or
     * list[position] throws IndexOutOfBoundsException.
     */
    override fun getItemCount(): Int = 7

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        val connectable = bluetooth.isConnected(position)
        val item = list[position]
        with(holder) {
            imageView.setImageResource(if (connectable) item.image else item.disabledImage)

            // The spaces pad the name on both sides, widening the label the outline is drawn
            // around.
            textView.text = "    ${item.name}    "

            updateIcon.setImageResource(item.icon)

            indicator.setIndicatorColor(item.color)

            // Only the cell at bluetooth.connectingIndex animates its indicator in. Every other
            // cell hides it explicitly, so a recycled view does not keep a stale spinner.
            when (bluetooth.connectingIndex) {
                position -> {
                    indicator.smoothToShow()
                }
                else -> {
                    indicator.isHidden = true
                }
            }

            when (connectable) {
                true -> {
                    textView.textColor = item.color
                    textView.setCornerRadius(0,textView.context.dip(24),textView.context.dip(1), item.color)
                }
                false -> {
                    // Disconnected cells use this fixed light grey for both the text and the
                    // outline.
                    val disableColor = Color.parseColor("#cdcdcd")
                    textView.textColor = disableColor
                    textView.setCornerRadius(0,textView.context.dip(24),textView.context.dip(1), disableColor)
                }
            }

            // Show the update icon only when the device reports a firmware date that differs from the bundled one
            updateIcon.isHidden =
                when (bluetooth.getFirmwareDate(position) > 0 && bluetooth.getFirmwareDate(position) != dataHelper.getFirmwareDate(position)) {
                    // The when inverts the condition. For example, a device value of 5 against a
                    // bundled 7 unhides the icon, while a device value of 0 or less counts as
                    // unreported and keeps it hidden.
                    true -> false
                    false -> true
                }
        }
    }
}
