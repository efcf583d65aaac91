/*
 * An AppCompatEditText whose background tint can be set to one colour at runtime. The three
 * constructors only forward to the superclass, so the view can be built in code or inflated from
 * layouts.
 */
package com.lorvirix.axon.model.researchstack.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;

/**
 * Edit text of the step bodies, tinted with the study's colour.
 */
public class MDEditText extends AppCompatEditText {
    public MDEditText(Context context) {
        super(context);
    }

    public MDEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MDEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * ColorStateList.valueOf gives the same colour for every state, so focused and unfocused
     * fields are tinted alike.
     */
    public void styleView(int color) {
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color));
    }
}
