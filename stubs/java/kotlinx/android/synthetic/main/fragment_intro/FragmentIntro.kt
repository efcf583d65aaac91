// Stand-in for the views that the kotlin-android-extensions compiler plugin generated for layout fragment_intro
// (the plugin fails under kotlin-maven-plugin): a small local replacement, own code written from its callers.
package kotlinx.android.synthetic.main.fragment_intro

import android.widget.Button
import androidx.fragment.app.Fragment
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.ui.views.GradientFaderView
import com.lorvirix.axon.flask.ui.views.PagerIndicator
import com.prolificinteractive.parallaxpager.ParallaxContainer

val Fragment.parallaxContainer: ParallaxContainer get() = view!!.findViewById(R.id.parallaxContainer)
val Fragment.introActionButton: Button get() = view!!.findViewById(R.id.introActionButton)
val Fragment.backgroundFader: GradientFaderView get() = view!!.findViewById(R.id.backgroundFader)
val Fragment.pagerIndicator: PagerIndicator get() = view!!.findViewById(R.id.pagerIndicator)
