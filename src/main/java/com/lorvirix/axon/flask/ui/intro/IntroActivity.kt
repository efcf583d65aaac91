/*
 * Hosts the intro layout in a context wrapped by ParallaxContextWrapper, and makes the back key
 * send the task to the background.
 */
package com.lorvirix.axon.flask.ui.intro

import android.content.Context
import android.os.Bundle
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.ui.StyledAppCompatActivity
import com.lorvirix.axon.flask.ui.extensions.willRedirectToLaunchActivity
import com.prolificinteractive.parallaxpager.ParallaxContextWrapper

class IntroActivity : StyledAppCompatActivity() {


    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ParallaxContextWrapper(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before inflating the layout when the helper reports a redirect to the launch
        // activity.
        if (willRedirectToLaunchActivity(savedInstanceState)) return
        setContentView(R.layout.activity_intro)
    }


    override fun onBackPressed() {
        moveTaskToBack(true)
    }
}
