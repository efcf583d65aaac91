/*
 * Receives the Task of a tapped row in the tasks list.
 */
package com.lorvirix.axon.flask.ui.tasks

import com.lorvirix.axon.model.task.Task

interface OnItemClickListener {
    fun onClick(task: Task)
}
