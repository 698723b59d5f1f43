/*
 * Shows date and option pickers in a PickerDialog and formats a picked region as text. The date
 * picker turns the picked day into its first or last millisecond, rounded down to whole seconds,
 * and passes it to onSelect. The country and address pickers run inside activity.launchJob, load
 * their lists from CacheModel, and build the dialog in that callback. The address picker flattens
 * the province, city and county tree into parallel lists and preselects the given region when it
 * can.
 */
package app.device

import android.app.Activity
import app.viewmodel.CacheModel
import com.ixdenix.ags.model.Area
import com.ixdenix.ags.model.City
import com.ixdenix.ags.model.Province
import com.ixdenix.ags.view.activity.BaseActivity
import dialog.PickerDialog
import picker.OptionsPickerBuilder
import picker.TimePickerBuilder
import java.util.Calendar

object DatePickerDialogs {

    /**
     * onFillTime 0 gives the start of the picked day and any other value gives its end; startTime,
     * endTime and initTime bound and preset the wheel.
     */
    fun showDateTimePicker(
        context: Activity,
        onFillTime: Int,
        initTime: Long?,
        startTime: Long?,
        endTime: Long?,
        onSelect: (Long) -> Unit
    ) {
        val pvTime = TimePickerBuilder(context) { date ->
            Calendar.getInstance().also {
                it.timeInMillis = date.time
                if (onFillTime == 0) {
                    it[Calendar.HOUR_OF_DAY] = 0
                    it[Calendar.MINUTE] = 0
                    it[Calendar.SECOND] = 0
                    it[Calendar.MILLISECOND] = 0
                } else {
                    it[Calendar.HOUR_OF_DAY] = 23
                    it[Calendar.MINUTE] = 59
                    it[Calendar.SECOND] = 59
                    it[Calendar.MILLISECOND] = 999
                }
                // Drops milliseconds, so an end of day at 23:59:59.999 reaches onSelect as
                // 23:59:59.000, e.g. 1700000000999 becomes 1700000000000.
                val time = (it.timeInMillis / 1000) * 1000
                onSelect(time)
            }
        }
            .setLabel("", "", "", "", "", "")
            .run {
                val minDate = Calendar.getInstance()
                val maxDate = Calendar.getInstance()
                if (startTime != null) {
                    minDate.timeInMillis = startTime
                    // Keeps the hour of startTime but moves it to the top of that hour, so
                    // 10:37:12 becomes 10:00:00.
                    minDate[Calendar.MINUTE] = 0
                    minDate[Calendar.SECOND] = 0
                } else {
                    minDate.set(2000, 0, 1, 0, 0, 0)
                }
                minDate.set(Calendar.MILLISECOND, 0)
                if (endTime != null) {
                    maxDate.timeInMillis = endTime
                    // Moves endTime to the last second of its hour, so 18:05 becomes 18:59:59.999.
                    maxDate.set(Calendar.MINUTE, 59)
                    maxDate.set(Calendar.SECOND, 59)
                } else {
                    maxDate.set(2099, 12, 31, 59, 59, 59)
                }
                maxDate.set(Calendar.MILLISECOND, 999)
                // With no initTime the wheel opens on the current time.
                val selectDate = Calendar.getInstance()
                if (initTime != null) {
                    selectDate.timeInMillis = initTime
                }
                // An initial date after the upper bound widens the range so that date can still be
                // shown.
                if (maxDate.timeInMillis < selectDate.timeInMillis) {
                    maxDate.timeInMillis = selectDate.timeInMillis
                }
                setRangDate(minDate, maxDate)
                setDate(selectDate)
            }
        pvTime.build().run {
            PickerDialog.Builder(context)
                    .setView(this).apply { show() }
        }
    }

    fun showCountryPicker(
        activity: BaseActivity,
        flatCountryId: Int?,
        onSelect: (Int, String) -> Unit
    ) {
        activity.launchJob {

            // The picker lists vids2; the chosen index picks matching entries from both lists, and
            // the vids entry is parsed to Int.
            CacheModel.getCountries { vids, vids2 ->
                OptionsPickerBuilder(activity) { i, _, _ ->
                    onSelect(
                        vids[i].toInt(),
                        vids2[i]
                    )
                }.run {
                    setPicker(vids2)
                    if (flatCountryId != null) {
                        // The id is matched as a string against vids; an id not found leaves the
                        // default selection.
                        val index = vids.indexOf(flatCountryId.toString())
                        if (index >= 0) setSelectOptions(index)
                    }
                    build()
                }.run {
                    PickerDialog.Builder(activity).setView(this).show()
                }
            }
        }
    }

    /**
     * Walks province, city, county in turn; a blank areaId ends the walk, and onlyLast returns
     * just the deepest name reached. For a blank city id the province name is returned whatever
     * onlyLast is.
     */
    fun formatAddress(
        prov: Province,
        city: City,
        area: Area,
        onlyLast: Boolean
    ): String {
        val sb = StringBuilder()
        if (prov.areaId == "") return prov.areaName
        sb.append(prov.areaName)
        if (city.areaId == "") return prov.areaName
        sb.append(city.areaName)
        if (area.areaId == "") {
            return if (onlyLast) city.areaName else sb.toString()
        }
        sb.append(area.areaName)
        return if (onlyLast) area.areaName else sb.toString()
    }

    fun showAddressPicker(
        activity: BaseActivity,
        more: Boolean,
        prov: Province?,
        city: City?,
        area: Area?,
        onResult: (Province, City, Area, Int) -> Unit
    ) {
        activity.launchJob {
            CacheModel.getRegions(more) {
                val options1Items = ArrayList<Area>()
                val options2Items = ArrayList<List<Area>>()
                val options3Items = ArrayList<List<List<Area>>>()

                // Builds the three levels the options picker expects: provinces, each province's
                // cities, and each city's county list, all kept in the same order as the source
                // list.
                it.forEach { p ->
                    options1Items.add(p)

                    val cityList = ArrayList<Area>()
                    val areaList = ArrayList<List<Area>>()
                    p.cities.forEach { c ->
                        cityList.add(c)
                        val a = c.counties.map { a -> a }
                        areaList.add(a)
                    }
                    options2Items.add(cityList)
                    options3Items.add(areaList)
                }

                OptionsPickerBuilder(activity) { x, y, z ->
                    val p = it[x]
                    val c = p.cities[y]
                    val a = c.counties[z]
                    // Takes the most specific non-blank id, e.g. a blank county id under city
                    // "3201" gives 3201, and 0 when every level is blank.
                    val cc =
                        if (a.areaId != "") a.areaId.toInt()
                        else if (c.areaId != "") c.areaId.toInt()
                        else if (p.areaId != "") p.areaId.toInt()
                        else 0

                    onResult(p, c, a, cc)
                }.run {
                    setPicker(options1Items, options2Items, options3Items)
                    // Preselection runs only when a province is given; a level is searched only
                    // after the one above it matched.
                    if (prov != null) {
                        var xi = -1
                        var yi = -1
                        var zi = -1
                        for ((i, p) in it.withIndex()) {
                            if (p.areaId == prov.areaId) {
                                xi = i; break
                            }
                        }
                        if (xi >= 0 && city != null) {
                            for ((i, c) in it[xi].cities.withIndex()) {
                                if (c.areaId == city.areaId) {
                                    yi = i; break
                                }
                            }
                            if (yi >= 0 && area != null) {
                                for ((i, a) in it[xi].cities[yi].counties.withIndex()) {
                                    if (a.areaId == area.areaId) {
                                        zi = i; break
                                    }
                                }
                            }
                        }
                        // levels that were not matched fall back to the first entry
                        setSelectOptions(if (xi >= 0) xi else 0, if (yi >= 0) yi else 0, if (zi >= 0) zi else 0)
                    }

                    build()
                }.run {
                    PickerDialog.Builder(activity).setView(this).show()
                }
            }

        }
    }
}
