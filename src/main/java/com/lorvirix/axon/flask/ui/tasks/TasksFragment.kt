/*
 * Shows the study's tasks as a themed list and turns events from the activity-scoped
 * TasksViewModel into screen changes, dialogs and activity launches. onViewCreated themes the
 * views first and only then registers the LiveData observers, because every observer handler
 * reaches into the inflated view. Taps and retries build an intent through MDAxon, apply the study
 * colours to it and start it for a result. onActivityResult hands every result back to the view
 * model, which then drives the next round of observer callbacks. The upload progress dialog is
 * shared by many handlers, and most of them dismiss it before they show anything else.
 */
package com.lorvirix.axon.flask.ui.tasks

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lorvirix.axon.MDAxon
import com.lorvirix.axon.flask.R
import com.lorvirix.axon.flask.dialogs.FlaskUploadProgressDialog
import com.lorvirix.axon.flask.ui.error.FormErrorActivity
import com.lorvirix.axon.flask.ui.error.ServerErrorActivity
import com.lorvirix.axon.flask.ui.login.LoginActivity
import com.lorvirix.axon.flask.ui.main.MainActivity
import com.lorvirix.axon.flask.ui.tasks.consent.ConsentCompleteActivity
import com.lorvirix.axon.flask.ui.views.GradientFaderView
import com.lorvirix.axon.flask.utils.AppUtils
import com.lorvirix.axon.flask.utils.getLocalizedString
import com.lorvirix.axon.flask.utils.navigateToLogin
import com.lorvirix.axon.flask.utils.observe
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.axon.model.task.Task
import com.lorvirix.axon.model.task.TaskType
import com.lorvirix.cortex.model.primitives.ObjectId

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Also acts as the swipe-to-refresh listener, so a pull gesture and the refresh button both end up
 * in viewModel.refreshTasks().
 */
class TasksFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    // ----------------------------------------------
    // region Private Properties
    // ----------------------------------------------

    private val axon: MDAxon by inject()

    /**
     * Koin's sharedViewModel scopes this instance to the host activity, so other fragments of that
     * activity see the same state, including lastTask and lastTaskResult.
     */
    private val viewModel: TasksViewModel by sharedViewModel()

    /**
     * Supplies preferredLocale, which every getLocalizedString call here uses in place of the
     * system locale.
     */
    private val preferences: PatientAppPreferences by inject()

    // ----------------------------------------------
    // endregion
    //
    //
    // ----------------------------------------------
    // region Private Methods
    // ----------------------------------------------

    private fun addObservers() {
        // The view model's refresh state drives the swipe spinner in both directions.
        observe(viewModel.reloading) { reload(it) }
        observe(viewModel.message) { showToast(it) }
        // The payload is ignored; any unexpected error shows a toast and then closes the host
        // activity.
        observe(viewModel.unexpectedError) { showUnexpectedError() }
        // The Int is a source value that is passed through unchanged to ServerErrorActivity.
        observe(viewModel.serverError) { launchServerErrorNotification(it) }
        observe(viewModel.studyNotFound) { showStudyNotFound() }
        observe(viewModel.showUploadProgress) { showUploadProgressDialog(it) }
        // Carries the study id that ConsentCompleteActivity needs.
        observe(viewModel.consentLauncher) { launchConsentComplete(it) }
        // TaskLauncher bundles the task with its request code and theme, so the view model can
        // start a task without touching any views.
        observe(viewModel.selectedTask) { launchTask(it) }
        observe(viewModel.currentTasks) { showTasks(it) }
        observe(viewModel.launchMain) { launchMain() }
        observe(viewModel.retrySignUp) { retrySignUp() }
        observe(viewModel.formErrorNotification) { launchFormErrorNotification(it) }
        observe(viewModel.userLoggedOut) { navigateToLogin() }
        observe(viewModel.launchLogin) { launchLogin() }
        // A single Boolean picks the path: true reveals the list and hides the loading fader,
        // false may show the retry banner.
        observe(viewModel.assetsDownloadedSuccessfully) { if (it) onAssetsDownloaded() else onAssetsDownloadFault() }
    }

    /**
     * Starts ConsentCompleteActivity for a result, so its outcome reaches
     * viewModel.handleActivityResult.
     */
    private fun launchConsentComplete(objectId: ObjectId) {
        val intent = Intent(
            activity,
            ConsentCompleteActivity::class.java
        )
        // The study id rides as an extra under the "study_object_id" key.
        intent.putExtra(
            "study_object_id",
            objectId
        )
        // This request code comes back in onActivityResult and is passed to the view model
        // unchanged.
        startActivityForResult(intent, 24)
    }

    /**
     * Opens FormErrorActivity with a composed message and asks it to show a cancel option.
     */
    private fun launchFormErrorNotification(msg: String) {

        // The message is the localized generic text, a blank line, then the detail, e.g. "Generic"
        // + "\n\n" + "Field X" shows the detail as a separate paragraph.
        var msgToShow = getLocalizedString(requireContext(), preferences.preferredLocale, R.string.form_error_generic_msg)
        msgToShow += "\n\n"
        msgToShow += msg
        val intent = Intent(requireContext(), FormErrorActivity::class.java)
        intent.putExtra("extra_error_show_cancel_key", true)
        intent.putExtra("extra_form_error_msg", msgToShow)
        startActivityForResult(intent, 25)
    }

    /**
     * Returns to login and closes only the current host activity.
     */
    private fun launchLogin() {
        requireActivity().let {
            val loginIntent = Intent(it, LoginActivity::class.java)
            // CLEAR_TOP removes any activities above an existing LoginActivity in the back stack
            // rather than stacking a second one on top.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(loginIntent)
            it.finish()
        }
    }

    /**
     * Moves to MainActivity as a fresh start, with no transition animation.
     */
    private fun launchMain() {
        requireActivity().let {
            val mainIntent = Intent(it, MainActivity::class.java)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(mainIntent)
            // finishAffinity closes every activity below this one that shares its affinity, so
            // Back cannot return to the task list.
            it.finishAffinity()
            // Passing 0, 0 suppresses the enter and exit animations for this switch.
            it.overridePendingTransition(0, 0)
        }
    }

    /**
     * Opens ServerErrorActivity, handing it the last task result so the failed step can be acted
     * on from there.
     */
    private fun launchServerErrorNotification(source: Int) {
        // Hides the progress dialog first, so it does not stay up behind the error screen.
        showUploadProgressDialog(false)
        val taskResult = viewModel.lastTaskResult
        val serverErrorIntent = Intent(requireActivity(), ServerErrorActivity::class.java)
        serverErrorIntent.putExtra("ViewTaskActivity.ExtraTaskResult", taskResult)
        serverErrorIntent.putExtra("extras_server_error_source", source)
        startActivityForResult(serverErrorIntent, 23)
    }

    /**
     * Unpacks a TaskLauncher and forwards it to the full launchTask overload.
     */
    private fun launchTask(selectedTask: TasksViewModel.TaskLauncher) {
        launchTask(
            selectedTask.task,
            selectedTask.requestCode,
            selectedTask.colorPrimary,
            selectedTask.colorPrimaryDark,
            selectedTask.colorSecondary,
            selectedTask.principalTextColor,
            selectedTask.secondaryTextColor,
            selectedTask.actionFailedColor
        )
    }

    /**
     * Shows the image-download error banner, but only when tasks are already loaded; with a null
     * or empty list nothing changes.
     */
    private fun onAssetsDownloadFault() {
        viewModel.currentTasks.value?.let {
            if (it.isNotEmpty()) {
                // The banner normally holds the no-tasks text and the refresh button, so both the
                // text and the button are swapped here.
                requireView().findViewById<RelativeLayout>(R.id.tasksErrorContainer)?.let {
                    requireView().findViewById<TextView>(R.id.tasksErrorMsg).text = getLocalizedString(
                        requireContext(), preferences.preferredLocale, R.string.fragment_tasks_image_downloading_error_text)
                    // Only the retry button stays visible, so a tap calls fetchAssets rather than
                    // refreshing the task list.
                    requireView().findViewById<Button>(R.id.refreshButton).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.retryButton).visibility = View.VISIBLE
                    it.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Called once assets have loaded: it reveals the task list and removes the full-screen loading
     * fader.
     */
    private fun onAssetsDownloaded() {
        requireView().findViewById<RelativeLayout?>(R.id.tasksContainer)?.let {
            it.visibility = View.VISIBLE
        }
        requireView().findViewById<GradientFaderView>(R.id.mainLoadingContainer)?.visibility = View.GONE
    }

    /**
     * Hides the error banner and then runs the same refresh as a swipe gesture.
     */
    private fun refreshTasks() {
        requireView().findViewById<RelativeLayout>(R.id.tasksErrorContainer).visibility = View.GONE
        onRefresh()
    }

    /**
     * Sets the swipe spinner's state from an observed value.
     */
    private fun reload(refreshing: Boolean) {
        // Posted so the change runs from the layout's message queue rather than directly inside
        // the observer callback.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).post {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = refreshing
        }
    }

    /**
     * Hides the error banner and asks the view model to download the assets again.
     */
    private fun retry() {
        requireView().findViewById<RelativeLayout?>(R.id.tasksErrorContainer)?.let {
            it.visibility = View.GONE
        }
        viewModel.fetchAssets()
    }

    /**
     * Relaunches the last task, passing in its previous result, under the same request code as an
     * ordinary task launch.
     */
    private fun retrySignUp() {
        val lastTask = viewModel.lastTask
        val taskResult = viewModel.lastTaskResult
        // Does nothing unless a task was tapped earlier and a result for it is stored.
        if (lastTask != null && taskResult != null) {
            // A null intent from MDAxon means no activity is started.
            axon.getTaskActivityIntent(requireContext(), lastTask, taskResult)?.let {
                val theme = viewModel.studyConfiguration
                axon.themeTaskIntent(
                    it,
                    theme.colorPrimary,
                    theme.colorPrimaryDark,
                    theme.colorSecondary,
                    theme.principalTextColor,
                    theme.secondaryTextColor,
                    theme.actionFailedColor
                )
                startActivityForResult(it, 11)
            }
        }
    }

    /**
     * Shows a toast, then closes the host activity, since the screen has nothing to show without a
     * study.
     */
    private fun showStudyNotFound() {
        val notFoundResId = R.string.main_no_study_text
        showToast(getString(notFoundResId))
        requireActivity().finish()
    }

    /**
     * Splits the tasks into an available section and a completed section, each with a header row,
     * and installs a new adapter; an empty list shows the no-tasks banner instead.
     */
    private fun showTasks(tasks: List<Task>) {

        if (tasks.isNotEmpty()) {
            val onClick = object: OnItemClickListener {
                override fun onClick(task: Task) {

                    // Taps are ignored while a refresh is running.
                    if (this@TasksFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing) {
                        return
                    }

                    val currentThemeConfig = viewModel.studyConfiguration

                    // Stored before launching so retrySignUp can start this same task again later.
                    viewModel.lastTask = task

                    // PredefinedActiveTask launches with request code 27 and every other type with
                    // 11; apart from the code, both launches are the same.
                    if (task.type == TaskType.PredefinedActiveTask) {
                        launchTask(task,
                            27,
                            currentThemeConfig.colorPrimary,
                            currentThemeConfig.colorPrimaryDark,
                            currentThemeConfig.colorSecondary,
                            currentThemeConfig.principalTextColor,
                            currentThemeConfig.secondaryTextColor,
                            currentThemeConfig.actionFailedColor)

                    }
                    else {
                        launchTask(task,
                            11,
                            currentThemeConfig.colorPrimary,
                            currentThemeConfig.colorPrimaryDark,
                            currentThemeConfig.colorSecondary,
                            currentThemeConfig.principalTextColor,
                            currentThemeConfig.secondaryTextColor,
                            currentThemeConfig.actionFailedColor)
                    }
                }
            }

            // Rebuilt on every call, so each emission replaces the whole list.
            val taskListItems = mutableListOf<TaskListItem>()
            val availableTasks = mutableListOf<Task>()
            val completedTasks = mutableListOf<Task>()
            // Seeded with the view model's completed tasks, so they are listed even when the
            // incoming list lacks them.
            completedTasks.addAll(viewModel.completedTasks)

            // Available tasks go to the first list; an unavailable task is added to the completed
            // list only when contains (equals) does not already find it there.
            tasks.forEach { task ->
                if (task.isCurrentlyAvailable) {
                    availableTasks.add(task)
                }
                else if (!task.isCurrentlyAvailable && !completedTasks.contains(task)){
                    completedTasks.add(task)
                }
            }

            // Both lists sort by name, with a null name treated as "", e.g. "b", null, "a" becomes
            // null, "a", "b".
            availableTasks.sortWith(Comparator { lhs, rhs -> (lhs.name?:"").compareTo(rhs.name?:"")})
            completedTasks.sortWith(Comparator { lhs, rhs -> (lhs.name?:"").compareTo(rhs.name?:"")})

            if (availableTasks.isNotEmpty()) {

                // A header row is a TaskListItem built with true and a localized title; only tasks
                // that are available get the click listener.
                taskListItems.add(TaskListItem(true, getLocalizedString(requireContext(), preferences.preferredLocale, R.string.fragment_tasks_section_title_available)))
                taskListItems.addAll(availableTasks.map {
                    TaskListItem(
                        it,
                        onClick
                    )
                })
            }

            if (completedTasks.isNotEmpty()) {
                // Tasks named "Health Data Permissions" are dropped from the completed section
                // only, and that section's header is skipped if nothing is left.
                val filtered = completedTasks.filterNot {
                    it.name == "Health Data Permissions"
                }

                if (filtered.isNotEmpty()) {
                    taskListItems.add(TaskListItem(true, getLocalizedString(requireContext(), preferences.preferredLocale, R.string.fragment_tasks_section_title_completed)))
                    // Completed rows are built without a listener.
                    taskListItems.addAll(filtered.map { TaskListItem(it) })
                }
            }

            requireView().findViewById<TextView?>(R.id.tasksDirective)?.let {
                it.visibility = View.VISIBLE

            }
            requireView().findViewById<RelativeLayout?>(R.id.tasksContainer)?.let {
                it.visibility = View.VISIBLE
            }
            // Any earlier error or no-tasks banner is hidden once a list is shown.
            requireView().findViewById<RelativeLayout>(R.id.tasksErrorContainer).visibility = View.GONE

            // The adapter takes the study's text and primary colours for its rows.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = TasksAdapter(taskListItems,
                viewModel.studyConfiguration.principalTextColor,
                viewModel.studyConfiguration.colorPrimary)

        } else {
            // just say that there are no tasks
            requireView().findViewById<TextView>(R.id.tasksDirective).visibility = View.INVISIBLE
            // The banner still holds the no-tasks text that updateStringsFromLocale set, unless a
            // download fault has changed it.
            requireView().findViewById<RelativeLayout>(R.id.tasksErrorContainer).visibility = View.VISIBLE
        }
        // Runs on both branches, so a new task list always closes the upload dialog.
        showUploadProgressDialog(false)
    }

    /**
     * Closes the dialog and stops the spinner before the toast, so no busy indicator is left
     * running.
     */
    private fun showToast(message: String) {
        showUploadProgressDialog(false)
        reload(false)
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Uses the plain resource string, not the preferred-locale lookup, then closes the host
     * activity.
     */
    private fun showUnexpectedError() {
        showToast(getString(R.string.main_general_error_text))
        requireActivity().finish()
    }

    /**
     * Passing false dismisses only when the dialog is showing.
     */
    private fun showUploadProgressDialog(show: Boolean) {
        when(show) {
            true -> flaskUploadProgress.show()
            else -> if (flaskUploadProgress.isShowing) flaskUploadProgress.dismiss()
        }
    }

    /**
     * Created on first use and bound to the activity, so the first access must happen while the
     * fragment is attached; updateStringsFromLocale already makes that access during
     * onViewCreated.
     */
    private val flaskUploadProgress: FlaskUploadProgressDialog by lazy {
        FlaskUploadProgressDialog.dialog(requireActivity())
    }

    /**
     * Fills the action bar title, banner text and button labels in the preferred locale; finding a
     * view that is missing would throw before its let block runs.
     */
    private fun updateStringsFromLocale() {
        val context = requireContext()
        (activity as AppCompatActivity).supportActionBar?.title =
            getLocalizedString(context, preferences.preferredLocale, R.string.tab_item_tasks_title)
        requireView().findViewById<TextView>(R.id.tasksDirective)?.let {
            it.text = getLocalizedString(context, preferences.preferredLocale, R.string.fragment_tasks_callout_text)
        }
        requireView().findViewById<TextView>(R.id.tasksErrorMsg)?.let {
            it.text = getLocalizedString(context, preferences.preferredLocale, R.string.fragment_tasks_no_tasks_text)
        }
        requireView().findViewById<Button>(R.id.retryButton)?.let {
            it.text = getLocalizedString(context, preferences.preferredLocale, R.string.retry_button_text)
        }
        requireView().findViewById<Button>(R.id.refreshButton)?.let {
            it.text = getLocalizedString(context, preferences.preferredLocale, R.string.fragment_tasks_no_tasks_button_text)
        }
        // Lets the dialog update its own text for the new locale.
        flaskUploadProgress.onLocaleChanged()
    }

    /**
     * All launches end here: MDAxon builds the intent, themes it with the six colours, and it
     * starts under the given request code.
     */
    private fun launchTask(task: Task, requestCode: Int, colorPrimary: Int, colorPrimaryDark: Int, colorSecondary: Int, priText: Int, secText: Int, actionColor: Int) {

        axon.getTaskActivityIntent(requireContext(), task)?.let { taskIntent ->
            axon.themeTaskIntent(taskIntent, colorPrimary, colorPrimaryDark, colorSecondary, priText, secText, actionColor)
            startActivityForResult(taskIntent, requestCode)
        }

    }

    // ----------------------------------------------
    // endregion
    //
    //
    // ----------------------------------------------
    // region Overridden Methods
    // ----------------------------------------------

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result, whatever its request code, is passed to the view model, which decides what
        // comes next.
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * The view is inflated without attaching it; the fragment manager attaches it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_tasks, container, false)

    override fun onPause() {
        super.onPause()
        // Dismissed, so its window is released; the same dialog instance can be shown again later.
        if (flaskUploadProgress.isShowing) flaskUploadProgress.dismiss()
    }

    /**
     * Delegates the swipe-to-refresh gesture to the view model.
     */
    override fun onRefresh() {
        viewModel.refreshTasks()
    }

    /**
     * Views are themed and wired before addObservers, because observers that fire at once on
     * registration need them ready.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // set the background drawables for the views
        val topDrawable = GradientDrawable()
        topDrawable.shape = GradientDrawable.RECTANGLE
        // 12dp converted to pixels for this device.
        val radius = AppUtils.convertDpToPixel(12f, context)
        // Eight values in x,y pairs for top-left, top-right, bottom-right and bottom-left: three
        // corners are rounded and bottom-left stays square.
        topDrawable.cornerRadii = floatArrayOf(
            radius,
            radius,
            radius,
            radius,
            radius,
            radius,
            0f,
            0f)
        // The text colour below is the contrast colour for this same background, so the text stays
        // readable with any study colour.
        topDrawable.setColor(viewModel.studyConfiguration.colorPrimary)
        requireView().findViewById<TextView>(R.id.tasksDirective).background = topDrawable
        requireView().findViewById<TextView>(R.id.tasksDirective)
            .setTextColor(viewModel.studyConfiguration.getContrastColor(viewModel.studyConfiguration.colorPrimary))

        // Both buttons use the same drawable and colour list from the study configuration.
        requireView().findViewById<Button>(R.id.refreshButton).background = viewModel.studyConfiguration.principalColorButtonDrawable
        requireView().findViewById<Button>(R.id.refreshButton).setTextColor(viewModel.studyConfiguration.whiteToSecondaryColorStateList)
        requireView().findViewById<Button>(R.id.refreshButton).setOnClickListener {
            refreshTasks()
        }

        requireView().findViewById<Button>(R.id.retryButton).background = viewModel.studyConfiguration.principalColorButtonDrawable
        requireView().findViewById<Button>(R.id.retryButton).setTextColor(viewModel.studyConfiguration.whiteToSecondaryColorStateList)
        requireView().findViewById<Button>(R.id.retryButton).setOnClickListener {
            retry()
        }

        ImageViewCompat.setImageTintList(requireView().findViewById(R.id.tasksErrorImage),
            ColorStateList.valueOf(viewModel.studyConfiguration.colorPrimary))

        // setup the swipe refresh layout
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setColorSchemeColors(viewModel.studyConfiguration.colorPrimary)
        // This fragment is the listener, so a pull gesture calls onRefresh.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)

        // setup the recycler view; its size does not depend on the adapter contents
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            androidx.recyclerview.widget.DividerItemDecoration(activity, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL)
        )

        // The strings are set last, after the observers are in place.
        addObservers()
        updateStringsFromLocale()
    }

    // ----------------------------------------------
    // endregion
    // ----------------------------------------------

}
