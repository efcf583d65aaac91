/*
 * Builds the app's dependency graph with Koin when the process starts. onCreate reads the server
 * settings from the manifest. It declares single instances for notifications, the Cortex client,
 * TaskManager, ResponseUploader, MDAxon, the parser, the repositories and the preferences, plus
 * factories for two view models. It then starts Koin with the application context. Each get() is
 * resolved by type from this one module, so every class that asks for Cortex or MDAxon receives
 * the same instance. The activities that use inject depend on startKoin having run here first.
 */
package com.lorvirix.axon.flask

import android.app.Application
import android.content.pm.PackageManager
import com.lorvirix.axon.MDAxon
import com.lorvirix.axon.flask.repositories.StudyRepository
import com.lorvirix.axon.flask.repositories.TasksRepository
import com.lorvirix.axon.flask.repositories.UserRepository
import com.lorvirix.axon.flask.ui.intro.IntroViewModel
import com.lorvirix.axon.flask.ui.tasks.TasksViewModel
import com.lorvirix.axon.flask.utils.appprefs.PatientAppPreferences
import com.lorvirix.axon.tasks.TaskManager
import com.lorvirix.axon.upload.ResponseUploader
import com.lorvirix.cortex.Constants
import com.lorvirix.cortex.Cortex
import com.lorvirix.cortex.localnotifications.NotificationCenter
import com.lorvirix.cortex.model.contextobjects.CortexParser
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

class FlaskApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // The server's address comes from the manifest's meta-data.
        val metaData = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        // One NotificationCenter is shared by the Cortex client, the task manager, the uploader
        // and TasksRepository, so each hears what the others post.
        val appModule = module {
            single { NotificationCenter(androidContext()) }
            // The final argument is the shared NotificationCenter single.
            single {
                Cortex(androidContext(),
                    metaData.getString(Constants.kBaseUrlMetaData),
                    metaData.getString(Constants.kOrganizationMetaData),
                    metaData.getString(Constants.kClientKeyMetaData),
                    get())
            }
            single { TaskManager(get(), get()) }
            single { ResponseUploader(get(), get()) }
            // MDAxon receives the same Cortex single that LoginActivity injects directly, so a
            // login there is seen by MDAxon and UserRepository.
            single { MDAxon(androidContext(), get(), get(), get()) }
            single { CortexParser() }
            single { UserRepository(get()) }
            single { StudyRepository(get(), get(), androidContext()) }
            single { TasksRepository(get(), get(), get(), get()) }
            single { PatientAppPreferences(androidContext()) }
            // viewModel definitions are built through Android's ViewModel machinery, so an
            // instance survives configuration changes of its owner.
            viewModel { IntroViewModel(androidApplication(), get(), get()) }
            viewModel { TasksViewModel(androidApplication(), get(), get(), get(), get()) }
        }
        // Must run before any activity calls inject or get, or resolution fails.
        startKoin {
            androidContext(this@FlaskApplication)
            modules(appModule)
        }
    }
}
