package com.lorvirix.axon.flask.ui.tasks

import com.lorvirix.axon.model.task.Task

/**
 * One row of the tasks list: a section header, an available task (with a listener) or a completed
 * task (without one).
 */
class TaskListItem private constructor(val isHeader: Boolean,
                                       val title: String?,
                                       val task: Task?,
                                       val listener: OnItemClickListener?) {

    constructor(isHeader: Boolean, title: String) : this(isHeader, title, null, null)

    constructor(task: Task, listener: OnItemClickListener) : this(false, null, task, listener)

    constructor(task: Task) : this(false, null, task, null)
}
