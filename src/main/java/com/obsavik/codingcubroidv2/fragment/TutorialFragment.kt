/*
 * Shows one of three tutorial pages: newInstance stores the page index and a color in the
 * arguments, and onCreateView builds the layout with TutorialFragmentUI using that color, then
 * fills its views from three arrays at that page index.
 */
package com.obsavik.codingcubroidv2.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obsavik.codingcubroidv2.R
import com.obsavik.codingcubroidv2.extension.locale
import com.obsavik.codingcubroidv2.fragment.ui.TutorialFragmentUI
import org.jetbrains.anko.AnkoContext

class TutorialFragment : Fragment() {
    /**
     * These ids are generated when the fragment is constructed, so each instance has its own set,
     * and onCreateView finds the page's views by them.
     */
    val kImage: Int = View.generateViewId()
    val kCharacters: Int = View.generateViewId()
    val kTextView: Int = View.generateViewId()
    val kPage: Int = View.generateViewId()

    /**
     * images, imgCharacters and texts are read at the same page index, so all three must keep the
     * same length and order.
     */
    private val images = arrayOf(
            R.drawable.img_info1,
            R.drawable.img_info2,
            R.drawable.img_info3
    )
    private val imgCharacters = arrayOf(
            R.drawable.img_info1_char,
            R.drawable.img_info2_char,
            R.drawable.img_info3_char
    )
    private val texts = arrayOf(
            R.string.test_tutorial1.locale,
            R.string.test_tutorial2.locale,
            R.string.test_tutorial3.locale
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return TutorialFragmentUI(
                arguments?.getInt("color") ?: 0
        ).createView(AnkoContext.create(requireContext(), this)).also {
            // A missing page argument falls back to 0, and a page outside 0..2 throws when the
            // arrays are indexed.
            val page = arguments?.getInt("page") ?: 0
            it.findViewById<ImageView>(kImage).setImageResource(images[page])
            it.findViewById<ImageView>(kCharacters).setImageResource(imgCharacters[page])
            it.findViewById<TextView>(kTextView).text = texts[page]
            // The counter is one-based against a fixed total; for example, page 0 shows "1 / 3".
            it.findViewById<TextView>(kPage).text = "${page + 1} / 3"
        }
    }

    companion object {
        fun newInstance(
                color: Int,
                page: Int
        ): TutorialFragment {
            val b = Bundle()
            b.putInt("page", page)
            b.putInt("color", color)
            return TutorialFragment().apply {
                arguments = b
            }
        }
    }
}
