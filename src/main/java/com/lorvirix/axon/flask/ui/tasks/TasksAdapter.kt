/*
 * Binds a fixed list of TaskListItem rows to a RecyclerView with two view types. getItemViewType
 * picks header or task from isHeader, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it in. The list is given at construction, and no method here replaces it.
 * Header titles use colorPrimary; task text uses principalTextColor.
 */
package com.lorvirix.axon.flask.ui.tasks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvirix.axon.flask.R

import java.text.DateFormat

/**
 * Header rows show the section title in colorPrimary; task rows show the name and either the
 * description or, for a completed task, its last completion date.
 */
class TasksAdapter(private val items: List<TaskListItem>,
                   private val principalTextColor: Int,
                   private val colorPrimary: Int) : RecyclerView.Adapter<TasksAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = items.size

    /**
     * The view type is what keeps a recycled holder paired with the layout that has the ids
     * onBindViewHolder looks up.
     */
    override fun getItemViewType(position: Int): Int = if (items[position].isHeader) TYPE_HEADER else TYPE_TASK

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = if (viewType == TYPE_HEADER) R.layout.item_task_header else R.layout.item_task
        return ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        if (item.isHeader) {
            holder.itemView.findViewById<TextView>(R.id.taskHeaderTitle).let {
                it.text = item.title
                it.setTextColor(colorPrimary)
            }
            return
        }
        // A non-header item must carry a task, or the !! throws.
        val task = item.task!!
        holder.itemView.findViewById<TextView>(R.id.taskName).let {
            it.text = task.name
            it.setTextColor(principalTextColor)
        }
        val completionDate = task.getLastCompletionDate()
        // The date is shown only for a row without a listener that has a completion date; a
        // completed row with no date shows the description instead.
        val detail = if (item.listener == null && completionDate != null)
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(completionDate)
        else task.description
        holder.itemView.findViewById<TextView>(R.id.taskDetail).let {
            it.text = detail
            it.setTextColor(principalTextColor)
            // A null or empty detail hides the view, leaving only the name.
            it.visibility = if (detail.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // Only available rows react to taps.
        holder.itemView.setOnClickListener(item.listener?.let { View.OnClickListener { _ -> it.onClick(task) } })
        // Setting a listener makes the view clickable, so clickability is set explicitly to turn
        // it back off for rows without a listener.
        holder.itemView.isClickable = item.listener != null
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_TASK = 1
    }
}
