/*
 * Holds a task id and its latest completion, kept as a string.
 */
package com.lorvirix.axon.flask.models

class CompletedTask(val id: String, val latestCompletion: String)
