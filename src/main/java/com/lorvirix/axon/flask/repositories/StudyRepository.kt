package com.lorvirix.axon.flask.repositories

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lorvirix.axon.MDAxon
import com.lorvirix.axon.flask.models.StudyConfiguration
import com.lorvirix.axon.flask.utils.MDLog
import com.lorvirix.cortex.callbacks.ObjectFaultCallback
import com.lorvirix.cortex.model.Fault
import com.lorvirix.cortex.model.contextobjects.CortexParser
import com.lorvirix.cortex.model.contextobjects.ObjectInstance
import com.squareup.okhttp.Response
import java.io.File
import java.io.IOException

class StudyRepository(private val axon: MDAxon,
                      private val cortexParser: CortexParser,
                      private val context: Context) {

    /**
     * Only replaced by a loaded study; a study that is gone is told by loadStudy's (null, null).
     */
    var studyConfiguration: StudyConfiguration? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Takes the first study of the organization. The callback runs on the main thread.
     */
    fun loadStudy(callback: (StudyConfiguration?, Fault?) -> Unit) {
        axon.cortex.get("c_studies", emptyMap(), ObjectFaultCallback<Response> { response, fault ->
            val study = response?.let {
                cortexParser.parseOkHttpResponse(it)?.getAsJsonArray("data")?.firstOrNull()?.let { data ->
                    StudyConfiguration(ObjectInstance(data.asJsonObject))
                }
            }
            mainHandler.post {
                if (study != null) studyConfiguration = study
                callback(study, fault)
            }
        })
    }

    /**
     * Downloads the study's files one after the other into filesDir/study. The callback runs on the
     * main thread: true when all are stored, false at the first failure.
     */
    fun downloadAssets(study: StudyConfiguration, callback: (Boolean) -> Unit) {
        downloadAsset(study, 0, callback)
    }

    private fun downloadAsset(study: StudyConfiguration, index: Int, callback: (Boolean) -> Unit) {
        if (index == study.assets.size) {
            mainHandler.post { callback(true) }
            return
        }
        val name = study.assets[index]
        axon.cortex.get("c_studies/${study.id.stringRepresentation()}/files/$name", emptyMap(),
            ObjectFaultCallback<Response> { response, fault ->
                var stored = false
                if (response != null) {
                    try {
                        val file = File(context.filesDir, "study/$name")
                        file.parentFile?.mkdirs()
                        file.writeBytes(response.body().bytes())
                        stored = true
                    } catch (e: IOException) {
                        MDLog.e(TAG, "Storing $name: ${e.message}")
                    }
                } else {
                    MDLog.e(TAG, "Downloading $name: ${fault?.message}")
                }
                if (stored) downloadAsset(study, index + 1, callback)
                else mainHandler.post { callback(false) }
            })
    }

    companion object {
        const val TAG = "StudyRepository"
    }
}
