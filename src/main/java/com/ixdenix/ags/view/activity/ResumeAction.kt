/*
 * Resumes the current drone if AppModel has one.
 */
package com.ixdenix.ags.view.activity

import app.viewmodel.AppModel

internal object ResumeAction : () -> Unit by {
        AppModel.getDrone()?.resume()
    }
