package com.lorvirix.axon.flask.utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

object AppUtils {

    fun convertDpToPixel(dp: Float, context: Context?): Float {
        // Without a context the system metrics are used.
        val metrics = (context?.resources ?: Resources.getSystem()).displayMetrics
        return dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }
}
