/*
 * Hosts TasksFragment in mainContainer. A screen restored without a loaded study is sent back to
 * LaunchActivity first.
 */
package com.lorvirix.axon.flask.ui.main

import android.os.Bundle
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.ui.StyledAppCompatActivity
import com.lorvirix.axon.flask.ui.extensions.willRedirectToLaunchActivity
import com.lorvirix.axon.flask.ui.tasks.TasksFragment

class MainActivity : StyledAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before setContentView, because the activity is already finishing.
        if (willRedirectToLaunchActivity(savedInstanceState)) return
        setContentView(R.layout.activity_main)
        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.mainContainer, TasksFragment()).commit()
        }
    }
}
