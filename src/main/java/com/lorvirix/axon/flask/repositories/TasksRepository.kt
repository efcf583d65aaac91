/*
 * Keeps the app's task lists, their per-task completion state and the upload of task responses,
 * and hands results to the UI through LiveData. fetchTasks registers a broadcast receiver with the
 * task manager, asks the server for the user's tasks, then runs an aggregation query for each
 * task's latest response date and filters periodic tasks against the treatment schedule before
 * posting them. The schedule comes from treatmentDayForDate, which counts whole days since the
 * user's start of treatment, with weeks and 28-day periods derived from it. Uploads add the task
 * to the completed list first, then map the uploader's broadcasts to an UploadStatus stream. The
 * completed list used depends on whether a signed-in user or a public token is present, and the
 * receivers stop listening once they reach a final result.
 */
package com.lorvirix.axon.flask.repositories

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.lorvirix.axon.MDAxon
import com.lorvirix.axon.callbacks.ObjectOrFaultCallback
import com.lorvirix.axon.flask.models.CompletedTask
import com.lorvirix.axon.flask.utils.MDLog
import com.lorvirix.axon.model.base.AxonNotification
import com.lorvirix.axon.model.study.SignedConsentInfo
import com.lorvirix.axon.model.task.Task
import com.lorvirix.cortex.api.APIParameterFactory
import com.lorvirix.cortex.callbacks.ObjectFaultCallback
import com.lorvirix.cortex.localnotifications.NotificationCenter
import com.lorvirix.cortex.model.Fault
import com.lorvirix.cortex.model.contextobjects.Account
import com.lorvirix.cortex.model.contextobjects.CortexParser
import com.lorvirix.cortex.model.primitives.ObjectId
import com.squareup.okhttp.Response

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import org.researchstack.backbone.result.TaskResult
import org.researchstack.backbone.utils.LocaleUtils

class TasksRepository internal constructor(private val axon: MDAxon,
                                           private val notificationCenter: NotificationCenter,
                                           private val userRepository: UserRepository,
                                           private val cortexParser: CortexParser) {
    var lastTask: Task? = null
    var lastTaskResult: TaskResult? = null
    /**
     * Rebuilt on every fetchTasks result, and this same list object is what TaskResponse carries,
     * so a later fetch clears and refills the list a previous observer was given.
     */
    val currentTasks: ArrayList<Task> = ArrayList()
    /**
     * One entry per task id from the server aggregation, reset at each successful task download
     * before the query runs.
     */
    var completedTasksFromServer: ArrayList<CompletedTask> = ArrayList()
    /**
     * Separate completed lists for signed-in and public users; completedTasks picks one of these
     * two lists.
     */
    private val completedGroupTasks: MutableList<Task> = ArrayList()
    private val completedPublicTasks: MutableList<Task> = ArrayList()
    /**
     * Adds the task to the active completed list unless a task with the same id is already there.
     * With no user and no public token, completedTasks returns a fresh list, so the addition is
     * not kept.
     */
    private fun addCompletedTask(task: Task) {
        /** to prevent duplicates */
        val currentCompletedTasks = completedTasks()
        if (currentCompletedTasks.isEmpty()) {
            currentCompletedTasks.add(task)
        } else {
            var foundExistingTask = false
            val taskId = task.id
            for (currentTask in currentCompletedTasks) {
                if (currentTask.id == taskId) {
                    foundExistingTask = true
                    break
                }
            }
            if (!foundExistingTask) {
                currentCompletedTasks.add(task)
            }
        }
    }

    /**
     * Clears and refills in place so the list instance owned by this repository stays the one
     * completedTasks returns.
     */
    private fun replaceAllContents(completeTaskList: MutableList<Task>, newList: List<Task>) {
        completeTaskList.clear()
        completeTaskList.addAll(newList)
    }

    internal fun taskWasCompletedBeforeStartOfTreatment(taskCompletionDate: Date, startOfTreatmentDate: String): Boolean {
        // This expects the full UTC timestamp with milliseconds and a trailing Z. Any other shape
        // makes parse throw ParseException.
        var format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        // Equal instants are not "before", so a completion exactly at the start of treatment
        // counts as during treatment.
        val treatmentdate = format.parse(startOfTreatmentDate)
        return taskCompletionDate.before(treatmentdate)
    }

    /**
     * Truncates the given date to local midnight and subtracts the user's start of treatment, also
     * read as a local midnight. Example: a date ten days after the start, at 15:00, becomes that
     * day's midnight, diff is 10 days, result 10.
     */
    internal fun treatmentDayForDate(date: Date): Int {
        val today = Calendar.getInstance()
        today.time = date
        today[Calendar.HOUR_OF_DAY] = 0
        today[Calendar.MINUTE] = 0
        today[Calendar.SECOND] = 0
        today[Calendar.MILLISECOND] = 0
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val treatmentDateString = axon.cortex.currentUser.startOfTreatment
        // DateFormat.parse reads only the leading text it needs, so a value that also carries a
        // time still yields the local midnight of that date.
        val treatmentDate = format.parse(treatmentDateString)
        val cal = Calendar.getInstance()
        cal.time = treatmentDate
        val diff = today.timeInMillis - cal.timeInMillis
        // Both are local midnights, so the difference is a whole number of days, give or take a
        // daylight saving hour, which rounding absorbs; the day before the start of treatment is day -1.
        return Math.round(diff / TimeUnit.DAYS.toMillis(1).toDouble()).toInt()
    }

    /**
     * Groups treatment days into 28-day periods, flooring so negative days fall in negative
     * periods. Example: day 30 gives 30/28 = 1.07, period 1; day -1 gives period -1. A null date
     * also returns -1.
     */
    internal fun treatmentPeriodForDate(date: Date?): Int {
        if (date == null) return -1
        val treatmentDays = treatmentDayForDate(date).toDouble()
        val treatmentPeriods = (treatmentDays / 28.0)
        return Math.floor(treatmentPeriods).toInt()
    }

    /**
     * Same as the period calculation with 7-day weeks: day 10 gives 10/7 = 1.43, week 1; day -3
     * gives week -1.
     */
    internal fun treatmentWeekForDate(date: Date?): Int {
        if (date == null) return -1
        val treatmentDays = treatmentDayForDate(date).toDouble()
        val treatmentWeeks = treatmentDays / 7.0
        return Math.floor(treatmentWeeks).toInt()
    }

    /**
     * Marks the task completed before any upload outcome is known, then returns LiveData fed by
     * the uploader's broadcasts. A null taskResult means resend an earlier response for the task.
     * If there is no responseUploader, the LiveData never receives a value.
     */
    private fun uploadResponse(task: Task, taskResult: TaskResult?): LiveData<TaskUploadResponse> {
        addCompletedTask(task)
        val taskUploadResponse: MutableLiveData<TaskUploadResponse> = MutableLiveData()
        // postValue is used because the broadcast may arrive off the main thread; when posts come
        // quickly, LiveData delivers only the latest to observers.
        val didCompleteTaskUpload: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val action = intent?.action
                val extras = intent?.extras
                when (action) {
                    "kPrepareTaskResponseNotification", "kStartedToSendResponseToTaskNotification" -> {
                        MDLog.d(TAG, "Preparing to send task response")
                        // The two preparation actions both map to PREPARING, carrying the
                        // broadcast's "object" map as data.
                        val info = extras?.get("object") as Map<*, *>
                        val response = TaskUploadResponse(task, info, UploadStatus.PREPARING)
                        taskUploadResponse.postValue(response)
                    }
                    "kProgressToTaskResponseNotification" -> {
                        MDLog.d(TAG, "Sending task response")
                        val info = extras?.get("object") as Map<*, *>
                        val response = TaskUploadResponse(task, info, UploadStatus.UPLOADING)
                        taskUploadResponse.postValue(response)
                    }
                    "kCompletedResponseToTaskNotification" -> {
                        MDLog.d(TAG, "Finished sending task response")
                        val info = extras?.get("object") as Map<*, *>
                        val response = TaskUploadResponse(task, info, UploadStatus.UPLOADED)
                        taskUploadResponse.postValue(response)
                        // UPLOADED is a final status, so the receiver stops listening here; the
                        // key passed is the repository, as at registration.
                        notificationCenter.removeObserver(this@TasksRepository)
                    }
                    "kFailedToSendResponseToTaskNotification" -> {
                        MDLog.d(TAG, "Failed to send task response")
                        val notif = extras?.get("object") as AxonNotification
                        val f = notif.fault
                        // Rebuilds the fault with a message localized for the preferred locale,
                        // keeping name, code, path, reason and subfaults unchanged.
                        val localizedFault = Fault(f.name, f.code,
                                axon.getLocalizedError(f, LocaleUtils.getPreferredLocale(context)), f.path, f.reason, f.subfaults)
                        val response = TaskUploadResponse(task, localizedFault, UploadStatus.FAILED)
                        taskUploadResponse.postValue(response)
                        notificationCenter.removeObserver(this@TasksRepository)
                    }
                    else -> MDLog.e(TAG, "Error invalid option value: $action")
                }
            }
        }

        // Registers the receiver before starting the send, so no broadcast from this upload can
        // arrive before something is listening.
        axon.responseUploader?.let { uploader ->
            uploader.addObserverToAllNotifications(this, didCompleteTaskUpload)
            if (taskResult == null) {
                /** we are retrying a previous attempt to send this response */
                uploader.retrySendingResponse(task)
            } else {
                uploader.sendResponse(task, taskResult)
            }
        }
        return taskUploadResponse
    }

    fun fetchAccountData(callback: ObjectOrFaultCallback<Account>) = axon.fetchAccountData(callback)

    /**
     * Returns LiveData that receives one TaskResponse per download: either the filtered task list
     * or a fault map. The receiver ignores progress actions apart from logging and stops observing
     * after the final result.
     */
    fun fetchTasks(): MutableLiveData<TaskResponse> {
        val tasks = MutableLiveData<TaskResponse>()
        val didReceiveTaskFromServer: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                when (action) {
                    "kDidReceiveAFaultGettingUserTasksNotification" -> {
                        // A fault while getting the tasks also empties currentTasks, so callers
                        // reading the field see no stale list.
                        val fault = intent.extras.get("object") as Map<String, String>
                        tasks.postValue(TaskResponse(fault))
                        currentTasks.clear()
                        notificationCenter.removeObserver(this@TasksRepository)
                    }
                    "kDidEndGettingUserTasksNotification" -> {
                        currentTasks.clear()

                        // The server's task list; it is filtered into currentTasks below rather
                        // than used directly.
                        val receivedTasks: MutableList<Task> = intent.extras.get("object")
                                as MutableList<Task>
                        completedTasksFromServer.clear()

                        val currentUser = axon.cortex.currentUser
                        currentUser?.let { currentUser ->
                            /**
                             * Aggregate and fetch the last task done for
                             * every task id.
                             */
                            val serverPipeline: String = ("[" + "{'$" + "match':{'c_account':'" + currentUser.id.stringRepresentation() + "','c_group':'" + axon.currentGroupId + "'}}," +
                                    "{'$" + "project':{'created':1,'c_task':1}}," +
                                    "{'$" + "group':{'_id':'c_task','latest':{'$" + "last':'created'}}}]")
                            // The "$" is split from the operator names so Kotlin doesn't treat
                            // "$match" and the others as string templates. Gson's JsonParser
                            // parses leniently, which lets the single-quoted pipeline through.
                            val parser = JsonParser()
                            val serverPipelineArray: JsonArray = parser.parse(serverPipeline).asJsonArray
                            val options = APIParameterFactory.parametersWithPipeline(serverPipelineArray, null)
                            // The pipeline keeps this account's responses in the current group,
                            // then groups by task to get the newest created value for each task.
                            axon.cortex.get("c_task_responses", options, object : ObjectFaultCallback<Response> {
                                override fun call(response: Response?, fault: Fault?) {
                                    fault?.let {
                                        MDLog.e(TAG, "fault: " + fault.message.toString())
                                        tasks.postValue(TaskResponse(mapOf("code" to fault.code, "message" to fault.message, "name" to fault.name)))
                                    } ?: run {
                                        val responseJson = cortexParser.parseOkHttpResponse(response)
                                        responseJson?.let {
                                            val rows = it.get("data")
                                            rows?.let {
                                                // Each row's "_id" is an object whose own "_id" is
                                                // the task id string, and "latest" is the latest
                                                // creation timestamp.
                                                rows.asJsonArray.forEach { taskElement ->
                                                    val id = taskElement.asJsonObject.get("_id")
                                                    val taskId = id.asJsonObject.get("_id").asString
                                                    val completion = taskElement.asJsonObject.get("latest").asString
                                                    completedTasksFromServer.add(CompletedTask(taskId, completion))
                                                }
                                            }
                                        }

                                        // Copies the first matching server date onto each task; a
                                        // task with no responses keeps the lastCompletionDate it
                                        // already had.
                                        receivedTasks.forEach {
                                            for (completed in completedTasksFromServer) {
                                                if (completed.id == it.id.stringRepresentation()) {
                                                    it.lastCompletionDate = completed.latestCompletion
                                                    break
                                                }
                                            }
                                        }

                                        // Periodic required tasks are shown, shown as unavailable,
                                        // or left out entirely, depending on the current treatment
                                        // period and the last completion. Other tasks pass through
                                        // unchanged.
                                        receivedTasks.forEach {
                                            if (it.isRequiredPeriodically) {
                                                /* verify that this periodic, required task is available only when it should be available */
                                                val currentUser = axon.cortex.currentUser
                                                currentUser.startOfTreatment?.let { startOfTreatment ->
                                                    val lastCompletionDate = it.getLastCompletionDate()
                                                    val lastPeriod = treatmentPeriodForDate(lastCompletionDate)
                                                    val lastWeek = treatmentWeekForDate(lastCompletionDate)

                                                    val now = Date()
                                                    val currentPeriod = treatmentPeriodForDate(now)
                                                    val currentWeek = treatmentWeekForDate(now)
                                                    val currentDay = treatmentDayForDate(now)
                                                    // Periods 0 to 2, and any negative period before
                                                    // treatment, use weekly rules. Completed this week
                                                    // means the task is shown unavailable. Otherwise it
                                                    // is listed only on the first three days of each
                                                    // week.
                                                    if (currentPeriod <= 2) {
                                                        /**
                                                         *  1. only allowed to complete each weekly task once a week during treatment periods 0 to 2
                                                         */
                                                        if (lastCompletionDate != null && lastWeek == currentWeek) {
                                                            // Only on days 0 to 2 of treatment can a completion
                                                            // in the same week predate the start of treatment,
                                                            // because week 0 also covers earlier dates that
                                                            // round into it.
                                                            if (currentWeek == 0 && currentDay < 3) {
                                                                /** 2. in the first days of treatment, a completion before the start of treatment doesn't count */
                                                                if (
                                                                        taskWasCompletedBeforeStartOfTreatment(lastCompletionDate, startOfTreatment)
                                                                ) {
                                                                    /* we will treat this task as if it hasn't yet been completed this week */
                                                                    it.lastCompletionDate = null
                                                                    // Clearing the date and marking the task available
                                                                    // lets the user redo it now that treatment has
                                                                    // begun.
                                                                    it.setCurrentlyAvailable()
                                                                    currentTasks.add(it)
                                                                } else {
                                                                    it.setNotCurrentlyAvailable()
                                                                    currentTasks.add(it)
                                                                }
                                                            } else {
                                                                it.setNotCurrentlyAvailable()
                                                                currentTasks.add(it)
                                                            }
                                                        } else if (currentDay % 7 <= 2) {
                                                            // Example: day 15 gives 15 % 7 = 1, so the task is
                                                            // listed; day 18 gives 4, so it is left out. For
                                                            // negative days Kotlin's % gives a negative
                                                            // remainder, which always passes this check.
                                                            currentTasks.add(it)
                                                        }
                                                    } else if (3 <= currentPeriod && 6 >= currentPeriod) {
                                                        /**
                                                         * 1. only allowed to complete each task once during each period 3-6
                                                         */
                                                        if (lastCompletionDate != null && lastPeriod == currentPeriod) {
                                                            it.setNotCurrentlyAvailable()
                                                            currentTasks.add(it)
                                                        } else if (currentDay % 28 <= 6) {
                                                            // Listed only in the first seven days of the period.
                                                            // Example: day 90 is period 3 (90/28 = 3.2) and 90 %
                                                            // 28 = 6, so the task is listed; day 91 gives 7, so
                                                            // it is not.
                                                            currentTasks.add(it)
                                                        }
                                                    } else {
                                                        /**
                                                         * 1. after period 6, only allowed to complete each task once in every block of three periods
                                                         */
                                                        val modMonth = currentPeriod % 3
                                                        // Blocks are periods 9 to 11, 12 to 14 and so on,
                                                        // found by subtracting modMonth. Example: current
                                                        // period 10 gives modMonth 1 and block 9 to 11, so a
                                                        // completion in period 9 shows the task as
                                                        // unavailable.
                                                        if (lastCompletionDate != null &&
                                                                (lastPeriod >= (currentPeriod - modMonth))
                                                                &&
                                                                (lastPeriod <= (currentPeriod + 2 - modMonth))) {
                                                            it.setNotCurrentlyAvailable()
                                                            currentTasks.add(it)
                                                        } else if (modMonth == 0 && currentDay % 28 <= 6) {
                                                            // Only the first week of a block's first period
                                                            // lists an uncompleted task. Example: day 255 is
                                                            // period 9 (255/28 = 9.1), modMonth 0 and 255 % 28 =
                                                            // 3, so the task is listed; any day in period 10 or
                                                            // 11 leaves it out.
                                                            currentTasks.add(it)
                                                        }
                                                    }
                                                    // Ends the block with a non-null value so the elvis
                                                    // branch below runs only when startOfTreatment is
                                                    // null.
                                                    Unit
                                                } ?: run {
                                                    // Without a start of treatment no schedule can be
                                                    // computed, so the task is listed as received.
                                                    currentTasks.add(it)
                                                }
                                            } else {
                                                currentTasks.add(it)
                                            }
                                        }
                                    }
                                    // On a fault the fault was posted above, in the same form as a
                                    // fault getting the tasks.
                                    if (fault == null) tasks.postValue(TaskResponse(currentTasks))
                                    // Runs after either outcome of the aggregation query, ending
                                    // this fetch's observation.
                                    notificationCenter.removeObserver(this@TasksRepository)
                                }
                            })
                        } ?: run {
                            // With no current user the aggregation query is skipped and every
                            // received task is listed without schedule filtering.
                            currentTasks.addAll(receivedTasks)
                            tasks.postValue(TaskResponse(currentTasks))
                            notificationCenter.removeObserver(this@TasksRepository)
                        }
                    }
                    else -> MDLog.d(TAG, "Downloading tasks : $action")
                }
            }
        }

        // The receiver goes in before the fetch starts so that the fetch's notifications find it
        // registered.
        axon.taskManager.addObserverToAllNotifications(this@TasksRepository, didReceiveTaskFromServer)
        axon.taskManager?.fetchUserTasks()

        return tasks
    }

    /**
     * Posts the signed consent when present, otherwise the fault; if the callback gives neither,
     * the LiveData gets no value.
     */
    fun fetchConsentDocument(taskId: ObjectId): MutableLiveData<GetConsentDocumentResponse> {
        val taskConsent = MutableLiveData<GetConsentDocumentResponse>()
        axon.getConsentDocumentForTask(taskId, object : ObjectOrFaultCallback<SignedConsentInfo> {
            override fun call(result: SignedConsentInfo?, fault: Fault?) {
                if (result != null) {
                    val value = GetConsentDocumentResponse(result)
                    taskConsent.postValue(value)
                } else {
                    fault?.let {
                        val value = GetConsentDocumentResponse(it)
                        taskConsent.postValue(value)
                    }
                }
            }
        })
        return taskConsent
    }

    /**
     * The signed-in account takes precedence over a public token. With neither, it logs an error
     * and returns a new empty list each call.
     */
    fun completedTasks(): MutableList<Task> {
        val tasks: MutableList<Task>
        when {
            userRepository.currentUser != null -> tasks = completedGroupTasks
            userRepository.publicUserToken != null -> tasks = completedPublicTasks
            else -> {
                MDLog.e(TAG, "Trying to retrieve completed tasks with no account nor public user token")
                tasks = emptyList<Task>().toMutableList()
            }
        }
        return tasks
    }

    /**
     * Swaps each completed task for the instance with the same id in the given list, keeping the
     * order of the completed list. Completed tasks absent from the list are dropped. If the list
     * holds two tasks with one id, both are kept.
     */
    fun refreshCompletedTasksContents(tasks: List<Task>) {
        val completedTasks = completedTasks()
        if (!completedTasks.isEmpty()) {
            /** replace the completed tasks with their matching instances from the given list */
            var updatedTasks: MutableList<Task> = ArrayList()
            for (completedTask in completedTasks) {
                for (task in tasks) {
                    if (completedTask.id == task.id) {
                        updatedTasks.add(task)
                    }
                }
            }

            replaceAllContents(completedTasks, updatedTasks)
        }
    }

    /**
     * Exactly one field is set when built through the one-argument constructors.
     */
    class GetConsentDocumentResponse internal constructor(val signedConsent: SignedConsentInfo?,
                                                          val fault: Fault?) {
        internal constructor(signedConsent: SignedConsentInfo?) : this(signedConsent, null)
        internal constructor(fault: Fault) : this(null, fault)
    }

    @Deprecated("Use uploadTaskResponse() instead.")
    fun retryUploadTask(task: Task): LiveData<TaskUploadResponse> {
        // Passing a null result makes uploadResponse resend instead of sending a new result.
        return uploadResponse(task, null)
    }

    fun uploadTaskResponse(task: Task, taskResult: TaskResult): LiveData<TaskUploadResponse> {
        return uploadResponse(task, taskResult)
    }

    /**
     * data carries the broadcast map for PREPARING, UPLOADING and UPLOADED, and fault carries the
     * localized fault for FAILED.
     */
    class TaskUploadResponse internal constructor(val task: Task,
                                                  val data: Map<*, *>?,
                                                  val fault: Fault?,
                                                  val status: UploadStatus) {
        internal constructor(task: Task, data: Map<*, *>?, status: UploadStatus) : this(task, data, null, status)
        internal constructor(task: Task, fault: Fault, status: UploadStatus) : this(task, null, fault, status)
    }

    /**
     * Statuses arrive as PREPARING, then UPLOADING, then UPLOADED or FAILED, the last two being
     * final.
     */
    enum class UploadStatus {
        PREPARING, UPLOADING, UPLOADED, FAILED
    }

    /**
     * Either tasks or a fault map is set. The tasks list may be the shared currentTasks instance.
     */
    class TaskResponse internal constructor(val tasks: List<Task>? = null,
                                            val fault: Map<String, String>?) {
        internal constructor(tasks: List<Task>) : this(tasks, null)
        internal constructor(fault: Map<String, String>) : this(null, fault)
    }

    companion object {
        const val TAG = "TasksRepository"
    }

}
