package com.ixdenix.ags.view.fragment.work

/**
 * Shared no-argument callback that does nothing when invoked.
 */
internal object NoOpAction : Function0<Unit> { override fun invoke() {} }
