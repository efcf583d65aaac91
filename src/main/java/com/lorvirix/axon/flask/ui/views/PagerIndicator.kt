package com.lorvirix.axon.flask.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.lorvirix.axon.flask.utils.AppUtils

/**
 * One round dot per page of a ViewPager; the selected page's dot has the indicator colour.
 */
class PagerIndicator(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var dotWidth = 0
    private var dotHeight = 0
    private var dotMargin = 0
    private var selectedColor = Color.WHITE
    private var unselectedColor = Color.GRAY
    private var selectedPage = 0

    fun configureIndicator(widthDp: Int, heightDp: Int, marginDp: Int, gravity: Int) {
        dotWidth = AppUtils.convertDpToPixel(widthDp.toFloat(), context).toInt()
        dotHeight = AppUtils.convertDpToPixel(heightDp.toFloat(), context).toInt()
        dotMargin = AppUtils.convertDpToPixel(marginDp.toFloat(), context).toInt()
        setGravity(gravity)
    }

    fun setViewPager(viewPager: ViewPager) {
        removeAllViews()
        repeat(viewPager.adapter?.count ?: 0) {
            val dot = View(context)
            dot.background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
            val params = LayoutParams(dotWidth, dotHeight)
            params.setMargins(dotMargin, 0, dotMargin, 0)
            addView(dot, params)
        }
        selectedPage = viewPager.currentItem
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectedPage = position
                updateDots()
            }
        })
        updateDots()
    }

    fun setIndicatorColor(color: Int) {
        selectedColor = color
        updateDots()
    }

    fun setUnselectedIndicatorColor(color: Int) {
        unselectedColor = color
        updateDots()
    }

    private fun updateDots() {
        for (i in 0 until childCount) {
            (getChildAt(i).background as GradientDrawable).setColor(if (i == selectedPage) selectedColor else unselectedColor)
        }
    }
}
