/*
 * Orders Province values by areaName in natural String order for getCountries.
 */
package app.viewmodel

import com.ixdenix.ags.model.Province

class ProvinceNameComparator : Comparator<Province> {
    override fun compare(a: Province, b: Province): Int {
        return compareValues(a.areaName, b.areaName)
    }
}
