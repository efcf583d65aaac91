// Stand-in for the ParallaxPager library (com.prolificinteractive:parallaxpager): a small local replacement, own code written from its callers.
package com.prolificinteractive.parallaxpager;

import android.content.Context;
import android.content.ContextWrapper;

/** Passes everything through; the pages here have no parallax attributes to read. */
public class ParallaxContextWrapper extends ContextWrapper {
    public ParallaxContextWrapper(Context base) {
        super(base);
    }
}
