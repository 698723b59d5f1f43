/*
 * Loads the company info once when the screen opens and fills the account name, address and credit
 * code views. If the request fails, only a toast is shown.
 */
package com.ixdenix.ags.view.activity.mine

import android.os.Bundle
import android.widget.TextView
import com.ixdenix.ags.R.id as IdRes
import com.ixdenix.ags.R.layout as LayoutRes
import com.ixdenix.ags.R.string as StringRes
import app.base.ToolbarBaseActivity
import app.repo.net.AgsNet
import ui.showToast

class CompanyInfoActivity : ToolbarBaseActivity(LayoutRes.activity_company_info) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(IdRes.tvTitle).setText(StringRes.companyInfoTitle)
        getCompanyInfo()
    }

    private fun getCompanyInfo() {
        launchJob {
            // The result is destructured into the data and an error message, and a non-null error
            // takes priority.
            val (companyInfo, error) = AgsNet.getCompanyInfo()
            if (error != null) {
                showToast(this@CompanyInfoActivity, error)
            } else {
                findViewById<TextView>(IdRes.tvAccountName).setText(companyInfo?.accountName)
                // Joins province, city, county and contactAddress in that order; a missing company
                // or a null province gives an empty string.
                val address = companyInfo?.run { province?.plus(city + county + contactAddress) } ?: ""
                findViewById<TextView>(IdRes.tvAddress).setText(address)
                findViewById<TextView>(IdRes.tvCreditCode).setText(companyInfo?.creditCode)
            }
        }
    }
}
