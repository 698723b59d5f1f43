package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import notify.Notifier
import notify.ProgressMessage
import notify.SendResult
import notify.TitleMessage

open class BaseViewModel : ViewModel() {

    open fun onRelease() {}

    private var isDestroyed = false

    val message: MutableLiveData<String> = MutableLiveData()

    /** A progress text; with confirm the dialog offers to cancel the task. */
    data class DialogMessage(val text: String, val confirm: Boolean)

    /** A question to answer with yes or no; the answer goes to the task. */
    data class DialogPrompt(val message: String, val detail: String?)

    /** The outcome of a task: the flag is its success. */
    data class Message(val flag: Boolean, val text: String?)

    /** Null, a DialogMessage or a DialogPrompt: what the screen's dialog shows. */
    val dialogEvents: MutableLiveData<Any?> = MutableLiveData()

    private val messageLive: MutableLiveData<Message?> = MutableLiveData()

    private var task: ProgressTask? = null

    fun messageData(): MutableLiveData<Message?> = messageLive

    /** Runs the task in this view model's scope; what it posts reaches the dialog events. */
    fun addTask(task: ProgressTask) {
        this.task = task
        task.scope = viewModelScope
        task.notifier = object : Notifier {
            override fun post(msg: Any?) {
                dialogEvents.postValue(
                    when (msg) {
                        is ProgressMessage -> DialogMessage(msg.text, msg.isError)
                        is TitleMessage -> DialogPrompt(msg.title, msg.comment)
                        else -> msg
                    }
                )
            }

            override fun send(result: SendResult) {
                if (this@BaseViewModel.task === task) this@BaseViewModel.task = null
                dialogEvents.postValue(null)
                messageLive.postValue(Message(result.success, result.message))
                task.onCompleted(false)
            }
        }
        task.execute()
    }

    /** The user cancelled the running task from its progress dialog. */
    fun confirm() {
        task?.let {
            task = null
            it.cancelJobs()
            it.onCompleted(true)
        }
    }

    fun setDialogResult(result: Boolean) {
        task?.onStepResult(result)
    }

    fun clearMeasurement() {
        messageLive.value = null
    }

    /**
     * The block runs on the given dispatcher but is still cancelled when the view model is
     * cleared.
     */
    fun addJob(dispatcher: CoroutineDispatcher, block: suspend() -> Unit) {
        viewModelScope.launch(dispatcher) {
            block()
        }
    }

    fun addJob(block: suspend() -> Unit) {
        viewModelScope.launch {
            block()
        }
    }

    /**
     * メッセージを消去する → null にする
     */
    fun clearMessage() {
        // Setting the value directly must happen on the main thread.
        message.value = null
    }

    /**
     * The flag makes release idempotent, so onRelease runs once even if release is called
     * repeatedly.
     */
    fun release() {
        if (!isDestroyed) {
            isDestroyed = true
            onRelease()
        }
    }
}
