/*
 * Drives the intro pager: the view model posts the page layouts, the skip permission and the
 * completion state, and this fragment observes them to build the parallax pages, the page
 * indicator and the action button. A button tap asks the view model for confirmation. The
 * confirmation event marks the intro done, and that done state finishes the activity with
 * RESULT_OK.
 */
package com.lorvirix.axon.flask.ui.intro

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.utils.observe
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import kotlinx.android.synthetic.main.fragment_intro.*
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class IntroFragment : Fragment(), ViewPager.OnPageChangeListener {

    private val viewModel: IntroViewModel by viewModel()
    private val preferences: PatientAppPreferences by inject()
    /**
     * Caches the last canSkipIntro value so onPageSelected can restore the Skip button's
     * visibility when the user moves back from the last page.
     */
    private var canSkipIntro: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_intro, container, false)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
    }

    /**
     * The last index is count - 1. With four pages, page 3 shows Done and the button always
     * appears. Pages 0 to 2 show Skip only when skipping is allowed. With no adapter the count is
     * 0, so the target index is -1 and never matches.
     */
    override fun onPageSelected(position: Int) {
        if (position == (parallaxContainer.viewPager.adapter?.count ?: 0) - 1) {
            introActionButton.text = getString(R.string.intro_done_button_label)
            introActionButton.visibility = View.VISIBLE
        } else {
            introActionButton.text = getString(R.string.intro_skip_button_text)
            showActionButton(canSkipIntro)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backgroundFader.setColors(viewModel.studyConfiguration.gradientPrincipal, viewModel.studyConfiguration.gradientSecondary)
        // The click only asks for confirmation. Completion happens through the askForConfirmation
        // observer below.
        introActionButton.setOnClickListener { viewModel.checkCompleted() }

        if (preferences.isBackgroundFaderAnimationEnabled) backgroundFader.startImageLoadingAnimation()

        observe(viewModel.hasBeenIntroduced) {
            if (it) {
                // Reports success to the caller before finishing. This also fires at start when
                // preferences already record the intro as seen.
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        }

        observe(viewModel.canSkipIntro) {
            canSkipIntro = it
            // On the last page the Done button stays shown, whatever the flag.
            if (parallaxContainer.viewPager.currentItem != (parallaxContainer.viewPager.adapter?.count ?: 0) - 1) showActionButton(it)
        }

        observe(viewModel.introPages, this::setupIntroPages)

        // The confirmation is accepted at once with no prompt, so tapping Skip or Done both
        // complete the intro.
        observe(viewModel.askForConfirmation) {
            finishIntroduction()
        }
    }

    private fun finishIntroduction() {
        viewModel.introductionCompleted()
    }

    /**
     * Runs each time introPages emits. The listener is attached so page changes reach
     * onPageSelected, and the indicator is bound to the pager only after setupChildren has filled
     * it.
     */
    private fun setupIntroPages(list: IntArray) {
        parallaxContainer.setLooping(false)
        parallaxContainer.setOnPageChangeListener(this)
        parallaxContainer.setupChildren(*list)
        pagerIndicator.configureIndicator(16, 16, 10, Gravity.CENTER)
        pagerIndicator.setViewPager(parallaxContainer.viewPager)
        pagerIndicator.setIndicatorColor(ContextCompat.getColor(pagerIndicator.context, R.color.white))
        pagerIndicator.setUnselectedIndicatorColor(ContextCompat.getColor(pagerIndicator.context, R.color.secondary_button_white))
    }

    /**
     * INVISIBLE, not GONE, keeps the button's space in the layout, so nothing shifts when it
     * toggles.
     */
    private fun showActionButton(show: Boolean) {
        if (show) introActionButton.visibility = View.VISIBLE
        else introActionButton.visibility = View.INVISIBLE
    }
}
