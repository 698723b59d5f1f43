/*
 * Builds a popup panel where the user picks a start time, an end time, a country and, for country
 * code 156000000, a province, city and county, then confirms or resets. Callers may preset the
 * public fields and region before the popup is shown. onCreate copies those presets into the
 * labels, and each picker callback in onClick writes its result back into the same fields. The
 * region getter and regionName combine countryCode with the address picker's result to report the
 * chosen area. setConfirmListener must be called before confirm is tapped, because confirm invokes
 * that listener and then dismisses the popup.
 */
package com.ixdenix.ags.view.dialog

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.device.DatePickerDialogs
import app.device.formatDate
import app.device.getCountryCode
import app.device.updateLabels
import app.viewmodel.CacheModel
import com.ixdenix.ags.R
import com.ixdenix.ags.model.Area
import com.ixdenix.ags.model.City
import com.ixdenix.ags.model.Province
import com.ixdenix.ags.view.activity.BaseActivity
import ui.showToast

/**
 * 时间和地区选择弹窗
 */
class TimeLocaleSelectPopup(
    val activity: BaseActivity,
    val item: Int = 3
) :
    XPopUpKt.PartShadowPopupViewKt(activity), View.OnClickListener {

    /**
     * Holds the region code from the address picker or the region setter, where null means no
     * sub-region has been chosen. onCreate fills it with the device country code the first time it
     * is null.
     */
    private var selectedRegion: Int? = null

    /**
     * Returns null when no country is set, and the country code itself for any country other than
     * 156000000. Otherwise it returns the picked sub-region, falling back to 156000000; for
     * example, countryCode 156000000 with selectedRegion null yields 156000000. The setter only
     * writes selectedRegion, so reading region back can return a different value.
     */
    var region: Int?
        get() = when {
            countryCode == null -> null
            countryCode != 156000000 -> countryCode
            selectedRegion != null -> selectedRegion
            else -> 156000000
        }
        set(value) {
            selectedRegion = value
        }

    /**
     * Returns an empty string when no country is set. For country 156000000 with a province
     * picked, it returns the formatted province, city and county address. Otherwise it returns the
     * country name from CacheModel, and the address branch requires citySelect and countySelect to
     * be non-null whenever provinceSelect is.
     */
    val regionName: String
        get() {
            if (countryCode == null) {
                return ""
            }
            if (countryCode == 156000000 && provinceSelect != null) {
                return DatePickerDialogs.formatAddress(provinceSelect!!, citySelect!!, countySelect!!, true)
            }
            return CacheModel.getCountryNameSync(countryCode!!)
        }

    /**
     * These are the public selection state: callers may preset these fields so onCreate can
     * display them, then read them back after confirm.
     */
    var countryCode: Int? = null
    var provinceSelect: Province? = null
    var citySelect: City? = null
    var countySelect: Area? = null
    var startTime: Long? = null
    var endTime: Long? = null
    private var countryName: String? = null

    override fun getImplLayoutId(): Int = R.layout.popup_time_locale_select

    /**
     * Wires every row and button to onClick, then hides rows according to item. AGRICULTURE hides
     * the country and locale rows, REPORT hides only the county row, and the default value 3 hides
     * nothing.
     */
    override fun onCreate() {
        findViewById<LinearLayout>(R.id.startTimeRow).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.endTimeRow).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.locale_layout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.countryRow).setOnClickListener(this)
        findViewById<TextView>(R.id.confirmButton).setOnClickListener(this)
        findViewById<TextView>(R.id.resetButton).setOnClickListener(this)
        when (item) {
            AGRICULTURE -> {
                findViewById<LinearLayout>(R.id.countryRow).visibility = View.GONE
                findViewById<View>(R.id.country_divider).visibility = View.GONE
                findViewById<LinearLayout>(R.id.locale_layout).visibility = View.GONE
            }
            REPORT -> {
                findViewById<LinearLayout>(R.id.countyRow).visibility = View.GONE
            }
        }
        // Preset times are painted in the time colour, while reset paints them in the hint colour.
        startTime?.let {
            findViewById<TextView>(R.id.startTimeText).apply {
                text = formatDate(it)
                setTextColor(ContextCompat.getColor(context, R.color.colorTime))
            }
        }
        endTime?.let {
            findViewById<TextView>(R.id.endTimeText).apply {
                text = formatDate(it)
                setTextColor(ContextCompat.getColor(context, R.color.colorTime))
            }
        }
        provinceSelect?.let {
            findViewById<TextView>(R.id.regionText).apply {
                // The !! requires citySelect and countySelect to be set together with
                // provinceSelect.
                text = DatePickerDialogs.formatAddress(it, citySelect!!, countySelect!!, false)
                setTextColor(ContextCompat.getColor(context, R.color.colorValue))
            }
        }
        // On first show the region defaults to the device country. A stored code below 1000000 is
        // treated as a sub-region of country 156000000, so an unset country is set to match it.
        if (selectedRegion == null) {
            selectedRegion = getCountryCode()
            countryCode = selectedRegion
        } else if (selectedRegion!! < 1000000 && countryCode == null) {
            countryCode = 156000000
        }
        // The country labels are filled on the popup's own coroutine scope, so the job is
        // cancelled if the popup is destroyed first. AGRICULTURE skips this step because its
        // country rows are hidden.
        if (item != AGRICULTURE) addJob {
            updateLabels(
                selectedRegion,
                findViewById<TextView>(R.id.country),
                findViewById<LinearLayout>(R.id.locale_layout),
                findViewById<View>(R.id.country_divider)
            )
        }
    }

    /**
     * Each picker callback updates both the label and the matching field, which keeps the
     * displayed values and the state in step.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.startTimeRow -> {
                // The picker opens with the current startTime, and its callback relabels the row
                // and stores the new time.
                DatePickerDialogs.showDateTimePicker(
                    activity,
                    0,
                    startTime,
                    null,
                    System.currentTimeMillis()
                ) {
                    findViewById<TextView>(R.id.startTimeText).apply {
                        text = formatDate(it)
                        setTextColor(ContextCompat.getColor(context, R.color.colorTime))
                    }
                    startTime = it
                }
            }
            R.id.endTimeRow -> {
                DatePickerDialogs.showDateTimePicker(
                    activity,
                    1,
                    endTime,
                    null,
                    System.currentTimeMillis()
                ) {
                    findViewById<TextView>(R.id.endTimeText).apply {
                        text = formatDate(it)
                        setTextColor(ContextCompat.getColor(context, R.color.colorTime))
                    }
                    endTime = it
                }
            }
            R.id.countryRow -> {
                // The lambda's countryCode parameter shadows the field, hence this.countryCode.
                // The locale rows are shown only for 156000000, the only country for which region
                // and regionName use the province, city and county selection.
                DatePickerDialogs.showCountryPicker(activity, countryCode) { countryCode, name ->
                    this.countryCode = countryCode
                    findViewById<TextView>(R.id.country).apply {
                        text = name
                        countryName = name
                        setTextColor(ContextCompat.getColor(context, R.color.colorValue))
                    }
                    val visibility = if (this.countryCode == 156000000) View.VISIBLE else View.GONE
                    findViewById<LinearLayout>(R.id.locale_layout).visibility = visibility
                    findViewById<View>(R.id.country_divider).visibility = visibility
                }
            }
            R.id.locale_layout -> {
                DatePickerDialogs.showAddressPicker(
                    activity,
                    true,
                    provinceSelect,
                    citySelect,
                    countySelect
                ) { province, city, area, regionCode ->
                    provinceSelect = province
                    citySelect = city
                    countySelect = area
                    // A regionCode of 0 clears selectedRegion, so for country 156000000 the region
                    // getter falls back to 156000000.
                    selectedRegion = if (regionCode == 0) null else regionCode
                    findViewById<TextView>(R.id.regionText).apply {
                        text = DatePickerDialogs.formatAddress(province, city, area, false)
                        setTextColor(ContextCompat.getColor(context, R.color.colorValue))
                    }
                }
            }
            R.id.confirmButton -> {
                // Order is checked only when both times are set, so an open-ended range is
                // accepted, and equal times also pass.
                if (startTime != null && endTime != null) {
                    if (startTime!! > endTime!!) {
                        activity.showToast(R.string.timeOrderError)
                        return
                    }
                }
                // The lateinit listener throws UninitializedPropertyAccessException if
                // setConfirmListener was never called.
                confirmListener()
                dismiss()
            }
            R.id.resetButton -> {
                // Reset clears the labels and every selection field while the popup stays open.
                // With countryCode null, region then returns null and regionName returns an empty
                // string.
                findViewById<TextView>(R.id.startTimeText).text = context.getString(R.string.unsetText)
                findViewById<TextView>(R.id.endTimeText).text = context.getString(R.string.unsetText)
                findViewById<TextView>(R.id.regionText).text = ""
                findViewById<TextView>(R.id.country).text = ""
                findViewById<TextView>(R.id.regionText).hint = context.getString(R.string.hintSelectRegion)
                startTime = null
                endTime = null
                provinceSelect = null
                citySelect = null
                countySelect = null
                selectedRegion = null
                countryCode = null
                findViewById<TextView>(R.id.regionText).setTextColor(ContextCompat.getColor(context, R.color.colorHint))
                findViewById<TextView>(R.id.startTimeText).setTextColor(ContextCompat.getColor(context, R.color.colorHint))
                findViewById<TextView>(R.id.endTimeText).setTextColor(ContextCompat.getColor(context, R.color.colorHint))
            }
        }
    }

    /**
     * This listener is assigned through setConfirmListener and must be set before confirm is
     * tapped.
     */
    private lateinit var confirmListener: () -> Unit

    fun setConfirmListener(l: () -> Unit) {
        confirmListener = l
    }

    companion object {
        const val AGRICULTURE = 1
        const val REPORT = 2
    }
}
