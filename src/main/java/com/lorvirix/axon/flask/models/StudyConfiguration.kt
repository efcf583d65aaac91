/*
 * Reads a study's theme colours and asset names from its server object and derives Android drawing
 * objects from them. Every colour property is parsed eagerly through color() during construction,
 * so a malformed colour string makes the constructor throw. The drawable and the colour state list
 * are rebuilt on each read from the parsed colours. getContrastColor picks a text colour for any
 * background.
 */
package com.lorvirix.axon.flask.models

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.lorvirix.cortex.model.contextobjects.ObjectInstance
import com.lorvirix.cortex.model.primitives.ObjectId

/**
 * The study's theme, read from the c_study object; colours are "#RRGGBB" strings.
 */
class StudyConfiguration(val instance: ObjectInstance) {

    val id: ObjectId = instance.id
    val gradientPrincipal = color("c_gradient_principal")
    val gradientSecondary = color("c_gradient_secondary")
    val colorPrimary = color("c_color_primary")
    val colorPrimaryDark = color("c_color_primary_dark")
    val colorSecondary = color("c_color_secondary")
    val principalTextColor = color("c_principal_text_color")
    val secondaryTextColor = color("c_secondary_text_color")
    val actionFailedColor = color("c_action_failed_color")
    /**
     * A missing c_assets array gives an empty list; each element is read as a string.
     */
    val assets: List<String> = instance.json.getAsJsonArray("c_assets")?.map { it.asString } ?: emptyList()

    private fun color(name: String): Int = Color.parseColor(instance.stringValueWithPropertyName(name))

    /**
     * Black on light colours, white on dark ones.
     */
    fun getContrastColor(color: Int): Int {
        // Weighted luminance scaled to 0..1. Red (255,0,0) gives 0.299, so white is returned;
        // yellow (255,255,0) gives 0.886, so black is returned.
        val luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        return if (luminance > 0.5) Color.BLACK else Color.WHITE
    }

    /**
     * A new drawable on each read, so views do not share its state.
     */
    val principalColorButtonDrawable: Drawable
        get() {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            // 8dp is converted with the system density, for example 16 px at density 2.
            drawable.cornerRadius = 8 * Resources.getSystem().displayMetrics.density
            drawable.setColor(colorPrimary)
            return drawable
        }

    /**
     * The first matching state wins, so pressed or disabled gives colorSecondary and any other
     * state gives white; a new list is built on each read.
     */
    val whiteToSecondaryColorStateList: ColorStateList
        get() = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
            intArrayOf(colorSecondary, colorSecondary, Color.WHITE))
}
