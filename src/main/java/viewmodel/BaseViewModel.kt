package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {

    abstract fun onRelease()

    private var isDestroyed = false

    val message: MutableLiveData<String> = MutableLiveData()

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
