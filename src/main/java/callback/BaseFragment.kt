package callback

import android.app.Application
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.view.dialog.TextDialog
import kotlinx.coroutines.launch
import viewmodel.BaseViewModel
import viewmodel.LocationViewModelBase
import viewmodel.ProgressTask

/**
 * The base of the app's fragments: the view comes from the layout id; createViewModel runs when the
 * view exists, then initViews. Tasks run in the fragment's view model, and their progress and
 * results show through the host BaseActivity.
 */
abstract class BaseFragment(layoutId: Int) : Fragment(layoutId) {

    private var taskModel: BaseViewModel? = null

    /** The fragment's view model, if it has one; a BaseViewModel's tasks show their dialogs. */
    protected open fun createViewModel(): ViewModel? = null

    /** Called once the view exists, after createViewModel. */
    open fun initViews() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (createViewModel() as? BaseViewModel)?.let { bindTasks(it) }
        initViews()
    }

    private fun bindTasks(vm: BaseViewModel) {
        taskModel = vm
        // Without a BaseActivity host the model is still kept, but nothing of it is shown.
        val host = activity as? BaseActivity ?: return
        observe(vm.dialogEvents) { state ->
            when (state) {
                null -> host.dismissProgressDialog()
                is BaseViewModel.DialogMessage ->
                    if (state.confirm) host.showProgressDialog(state.text) { vm.confirm() } else host.showProgressDialog(state.text)
                is BaseViewModel.DialogPrompt -> {
                    // The progress dialog is closed first so the prompt does not sit on top of it.
                    host.dismissProgressDialog()
                    TextDialog(host, state.message, state.detail).setCancelable(false)
                        .setOnOk { vm.setDialogResult(true) }.setOnCancel { vm.setDialogResult(false) }.show()
                }
            }
        }
        observe(vm.messageData()) { message ->
            message ?: return@observe
            host.showMessage(message.flag, message.text)
            // Cleared once shown, because LiveData hands its latest value to every new observer: a
            // recreated view would show the message again.
            vm.clearMeasurement()
            onResultReceived(message.flag, message.text)
        }
    }

    fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)

    fun <T> observe(live: LiveData<T>, observer: Observer<in T>) {
        // Observers end with the view; before the view exists viewLifecycleOwner throws.
        live.observe(viewLifecycleOwner, observer)
    }

    fun showMessage(message: String?) {
        if (!message.isNullOrBlank()) Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    fun showToast(resId: Int) = showMessage(getString(resId))

    fun showError(message: String?) = showMessage(message)

    fun showError(resId: Int) = showMessage(getString(resId))

    /** Runs on the main thread and ends with the fragment's view. */
    fun launchTask(block: suspend () -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch { block() }
    }

    fun runTask(task: ProgressTask) {
        // Without its own model the fragment gets a BaseViewModel from the provider, bound once
        // and then kept.
        val vm = taskModel ?: ViewModelProvider(this)[BaseViewModel::class.java].also { bindTasks(it) }
        // The application context outlives the fragment, unlike requireContext().
        task.context = requireContext().applicationContext
        vm.addTask(task)
    }

    fun finishPage() {
        activity?.finish()
    }

    /** Shows an upload's answer and hands it to onUploadResult. */
    fun showUploadResult(msg: String) {
        showMessage(msg)
        onUploadResult(true, msg)
    }

    open fun onUploadResult(success: Boolean, msg: String) {
    }

    /** View models whose constructor takes the Application (LocationViewModelBase's) are made with it. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = object : ViewModelProvider.Factory {
            private val default = super@BaseFragment.defaultViewModelProviderFactory

            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                if (LocationViewModelBase::class.java.isAssignableFrom(modelClass))
                    // Needs a public constructor taking only an Application; otherwise
                    // getConstructor throws NoSuchMethodException.
                    modelClass.getConstructor(Application::class.java).newInstance(requireActivity().application)
                else default.create(modelClass)
        }

    /** A task's result (whether it succeeded, and its message), once the screen has shown it. */
    open fun onResultReceived(success: Boolean, message: String?) {
    }
}
