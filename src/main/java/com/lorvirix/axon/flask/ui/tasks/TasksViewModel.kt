package com.lorvirix.axon.flask.ui.tasks

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.lorvirix.axon.callbacks.ObjectOrFaultCallback
import com.lorvirix.axon.flask.environmentpicker.base.SingleLiveEvent
import com.lorvirix.axon.flask.models.StudyConfiguration
import com.lorvirix.axon.flask.repositories.StudyRepository
import com.lorvirix.axon.flask.repositories.TasksRepository
import com.lorvirix.axon.flask.repositories.UserRepository
import com.lorvirix.axon.model.task.Task
import com.lorvirix.axon.model.task.TaskType
import com.lorvirix.cortex.Constants
import com.lorvirix.cortex.localnotifications.NotificationCenter
import com.lorvirix.cortex.model.contextobjects.Account
import com.lorvirix.cortex.model.primitives.ObjectId

import org.researchstack.backbone.result.TaskResult

/**
 * Shared by the tasks screen: loads the study assets and the tasks, and uploads each task result.
 * Request codes: 11 and 27 task runs, 23 server error screen, 24 consent complete, 25 form error.
 */
class TasksViewModel(application: Application,
                     private val tasksRepository: TasksRepository,
                     private val studyRepository: StudyRepository,
                     private val userRepository: UserRepository,
                     private val notificationCenter: NotificationCenter) : AndroidViewModel(application) {

    data class TaskLauncher(val task: Task,
                            val requestCode: Int,
                            val colorPrimary: Int,
                            val colorPrimaryDark: Int,
                            val colorSecondary: Int,
                            val principalTextColor: Int,
                            val secondaryTextColor: Int,
                            val actionFailedColor: Int)

    val reloading = MutableLiveData<Boolean>()
    val message = SingleLiveEvent<String>()
    val unexpectedError = SingleLiveEvent<Unit>()
    val serverError = SingleLiveEvent<Int>()
    val studyNotFound = SingleLiveEvent<Unit>()
    val showUploadProgress = MutableLiveData<Boolean>()
    val consentLauncher = SingleLiveEvent<ObjectId>()
    val selectedTask = SingleLiveEvent<TaskLauncher>()
    val currentTasks = MutableLiveData<List<Task>>()
    val launchMain = SingleLiveEvent<Unit>()
    val retrySignUp = SingleLiveEvent<Unit>()
    val formErrorNotification = SingleLiveEvent<String>()
    val userLoggedOut = SingleLiveEvent<Unit>()
    val launchLogin = SingleLiveEvent<Unit>()
    val assetsDownloadedSuccessfully = MutableLiveData<Boolean>()

    var lastTask: Task?
        get() = tasksRepository.lastTask
        set(value) { tasksRepository.lastTask = value }

    var lastTaskResult: TaskResult?
        get() = tasksRepository.lastTaskResult
        set(value) { tasksRepository.lastTaskResult = value }

    val studyConfiguration: StudyConfiguration
        get() = studyRepository.studyConfiguration ?: throw IllegalStateException("studyConfiguration cannot be null.")

    val completedTasks: List<Task>
        get() = tasksRepository.completedTasks()

    private val loggedOutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            userLoggedOut.value = Unit
        }
    }

    init {
        notificationCenter.addObserver(this, loggedOutReceiver, Constants.kMDNotificationAPIIsNotLoggedIn)
        if (userRepository.currentUser == null && userRepository.publicUserToken == null) {
            launchLogin.value = Unit
        } else {
            // The assets are fetched once the first tasks are in (see loaded), so that a failed
            // download has a list to show its error on.
            refreshTasks()
        }
    }

    fun fetchAssets() {
        studyRepository.loadStudy { study, fault ->
            when {
                study == null && fault == null -> studyNotFound.value = Unit
                study == null -> assetsDownloadedSuccessfully.value = false
                else -> studyRepository.downloadAssets(study) { assetsDownloadedSuccessfully.value = it }
            }
        }
    }

    fun refreshTasks() {
        reloading.value = true
        tasksRepository.fetchAccountData(ObjectOrFaultCallback<Account> { _, fault ->
            if (fault != null) {
                message.value = fault.message
                loaded()
            } else {
                val tasks = tasksRepository.fetchTasks()
                tasks.observeForever(object : Observer<TasksRepository.TaskResponse> {
                    override fun onChanged(response: TasksRepository.TaskResponse) {
                        tasks.removeObserver(this)
                        response.tasks?.let {
                            tasksRepository.refreshCompletedTasksContents(it)
                            currentTasks.value = it.toList()
                        } ?: run { message.value = response.fault?.get("message") }
                        loaded()
                    }
                })
            }
        })
    }

    private fun loaded() {
        reloading.value = false
        if (assetsDownloadedSuccessfully.value == null) fetchAssets()
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            11, 27 -> if (resultCode == Activity.RESULT_OK) {
                val result = data?.getSerializableExtra("ViewTaskActivity.ExtraTaskResult") as? TaskResult
                if (result == null) {
                    unexpectedError.value = Unit
                } else {
                    lastTaskResult = result
                    observeUpload(requestCode, tasksRepository.uploadTaskResponse(lastTask!!, result))
                }
            }
            23 -> if (resultCode == Activity.RESULT_OK) {
                @Suppress("DEPRECATION")
                val upload = tasksRepository.retryUploadTask(lastTask!!)
                observeUpload(requestCode, upload)
            }
            24 -> refreshTasks()
            25 -> if (resultCode == Activity.RESULT_OK) retrySignUp.value = Unit
        }
    }

    private fun observeUpload(requestCode: Int, upload: LiveData<TasksRepository.TaskUploadResponse>) {
        showUploadProgress.value = true
        upload.observeForever(object : Observer<TasksRepository.TaskUploadResponse> {
            override fun onChanged(response: TasksRepository.TaskUploadResponse) {
                when (response.status) {
                    TasksRepository.UploadStatus.UPLOADED -> {
                        upload.removeObserver(this)
                        showUploadProgress.value = false
                        refreshTasks()
                        when (response.task.type) {
                            TaskType.Consent -> consentLauncher.value = response.task.id
                            TaskType.Authentication -> launchMain.value = Unit
                            else -> {}
                        }
                    }
                    TasksRepository.UploadStatus.FAILED -> {
                        upload.removeObserver(this)
                        showUploadProgress.value = false
                        val fault = response.fault
                        if (fault != null && fault.code == Constants.kFaultValidationError) {
                            // The fault's message, then each subfault's message on its own line.
                            formErrorNotification.value = (listOf(fault.message) + fault.subfaults.orEmpty().map { it.message })
                                .joinToString("\n")
                        } else {
                            serverError.value = requestCode
                        }
                    }
                    else -> {}
                }
            }
        })
    }

    override fun onCleared() {
        notificationCenter.removeObserver(this)
        super.onCleared()
    }
}
