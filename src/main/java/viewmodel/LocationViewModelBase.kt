package viewmodel

import android.app.Application

/**
 * The view model of a page that finds a position device (a locator, a base station): a
 * BaseViewModel, whose tasks show on the page, that holds the application its devices and
 * settings need. BaseFragment's factory makes it with the application.
 */
open class LocationViewModelBase(private val app: Application) : BaseViewModel() {
    fun getApplication(): Application = app

    /** Runs a task in this view model, on the application's context. */
    fun runTask(task: ProgressTask) {
        // Set before addTask, so the task never runs without its context.
        task.context = app
        addTask(task)
    }
}
