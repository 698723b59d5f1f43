package viewmodel

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import notify.Notifier
import notify.ProgressMessage
import notify.SendResult
import notify.TitleMessage
import kotlin.coroutines.CoroutineContext

/**
 * Subclasses run work through addJob so that cancelJobs can stop every coroutine they started;
 * notifier, scope and context must be assigned before any method here is called.
 */
abstract class ProgressTask {

    private val jobs = mutableListOf<Job>()

    /** The task's entry, as the screen's view model runs it; unless overridden, start(). */
    open fun execute() = start()

    /** The steps added with addTask wait here; start runs them one after another. */
    private val steps = ArrayDeque<ProgressTask>()
    private var step: ProgressTask? = null

    /** A step (another task) to run when start is called; its progress shows as this task's. */
    fun addTask(task: ProgressTask) {
        steps.add(task)
    }

    /** Runs the next added step, unless one runs; each step's result goes to onStepFinished. */
    open fun start() = runNextStep()

    private fun runNextStep() {
        if (step != null) return
        val next = steps.removeFirstOrNull() ?: return
        step = next
        next.context = context
        next.scope = scope
        next.notifier = object : Notifier {
            override fun post(msg: Any?) = notifier.post(msg)

            override fun send(result: SendResult) {
                step = null
                onStepFinished(result.success, result.message)
                runNextStep()
            }
        }
        next.execute()
    }

    /** A step ended; the task goes on as its subclass decides. */
    open fun onStepFinished(success: Boolean, message: String?) {
    }

    lateinit var notifier: Notifier
    lateinit var scope: CoroutineScope
    lateinit var context: Context

    protected fun postProgress(msg: String, isError: Boolean = false) {
        notifier.post(ProgressMessage(msg ,isError))
    }

    /**
     * Each launched job is kept in the list until the task is discarded, so cancelJobs reaches
     * finished ones too, where cancel has no effect.
     */
    protected fun addJob(block: suspend () -> Unit) {
        jobs.add(scope.launch {
            block()
        })
    }

    /**
     * The given context is combined with the scope's, letting a caller pick another dispatcher for
     * this job only.
     */
    protected fun addJob(context: CoroutineContext, block: suspend () -> Unit) {
        jobs.add(scope.launch(context) {
            block()
        })
    }

    open fun cancelJobs() {
        jobs.forEach {
            it.cancel()
        }
        step?.cancelJobs()
    }

    /**
     * Posting null tells observers there is no progress to show.
     */
    protected fun clearProgress() {
        notifier.post(null)
    }

    open fun onCompleted(isCanceled: Boolean) {
        //for override
    }

    /** The answer to a question posted with postTitleMessage. */
    open fun onStepResult(result: Boolean) {
    }

    protected fun postResult(success: Boolean, message: String? = null) {
        notifier.send(SendResult(success, message))
    }

    protected fun postTitleMessage(title: String, comment: String?) {
        notifier.post(TitleMessage(title, comment))
    }

    protected fun postResultValue(value: Any?) {
        notifier.post(value)
    }
}
