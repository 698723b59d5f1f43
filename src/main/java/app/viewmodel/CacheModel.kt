/*
 * Caches a province/city/county tree, parallel country id and name lists, crops and work types,
 * all fetched through AgsNet. Every fetching getter compares the default locale language with one
 * shared language field and fetches again when they differ or when its own cache is unset, then
 * overwrites that field. Lookup methods first fill the cache they need through getRegions or
 * getCountries and then search it, reporting through a callback. If a fetch returns an error, that
 * callback is never invoked.
 */
package app.viewmodel

import app.repo.net.AgsNet
import com.ixdenix.ags.model.Area
import com.ixdenix.ags.model.City
import com.ixdenix.ags.model.Page
import com.ixdenix.ags.model.Province
import com.ixdenix.ags.model.Species
import com.ixdenix.ags.model.WorkType
import java.util.Locale

/**
 * global cache for regions, countries, crops and work types
 * 全局缓存区域、国家、作物和作业类型
 */
object CacheModel {
    /**
     * Empty means not loaded, so a fetch that returned no crops is retried on the next call.
     */
    private var crops: List<Species> = listOf()
    /**
     * Parallel with areaNames: the same index gives one country's id and name, in name order. Both
     * stay null until getCountries succeeds.
     */
    private var areaIds: List<String>? = null
    private var areaNames: List<String>? = null
    private var regions: List<Province>? = null
    /**
     * Same provinces as regions, with extra entries for selecting everything inserted at each
     * level.
     */
    private var allRegions: List<Province>? = null // 包含全部选中
    private var workTypes: List<WorkType> = listOf()
    /**
     * Language of the last fetch attempt, which is set even when that fetch fails.
     */
    private var language: String = ""

    /**
     * Walks every county and compares its areaId parsed as Int. The callback runs once per match,
     * so duplicate ids call it several times. If regions is null or nothing matches, it is called
     * once with nulls.
     */
    private fun loadRegion(adcd: Int, c: (province: Province?, city: City?, county: Area?) -> Unit) {
        var find = false
        regions?.forEach { province ->
            province.cities.forEach { city ->
                city.counties.forEach { county ->
                    if (adcd == county.areaId.toInt()) {
                        find = true
                        c(province, city, county)
                    }
                }
            }
        }

        if (!find) c(null, null, null)
    }

    private fun loadName(adcd: Int, c: (name: String) -> Unit) {
        // Ids are stored as strings, so adcd is converted before searching. This requires
        // getCountries to have run first.
        val index = areaIds!!.indexOf(adcd.toString())
        if (index >= 0) {
            c(areaNames!![index])
        } else {
            c("")
        }
    }

    private fun loadArea(adcd: Int, c: (county: Area?) -> Unit) {
        // Builds a new Area from the parallel lists rather than returning a stored object.
        val index = areaIds!!.indexOf(adcd.toString())
        if (index >= 0) {
            c(Area(areaIds!![index], areaNames!![index]))
        } else {
            c(null)
        }
    }

    /**
     * 异步获取区域/县
     */
    suspend fun getAreaById(adcd: Int, c: (region: Area?) -> Unit) {
        if (areaIds == null) {
            getCountries { _, _ ->
                loadArea(adcd, c)
            }
        } else {
            loadArea(adcd, c)
        }
    }

    /**
     * 异步获取区域
     */
    suspend fun getRegion(adcd: Int, c: (province: Province?, city: City?, county: Area?) -> Unit) {
        if (regions == null) {
            // Loads the plain tree, without the inserted select-all entries, before searching it.
            getRegions(false) {
                loadRegion(adcd, c)
            }
        } else {
            loadRegion(adcd, c)
        }
    }

    /**
     * 异步获取所有区域
     */
    suspend fun getRegions(all: Boolean, callback: (result: List<Province>) -> Unit) {
        val lang = Locale.getDefault().language

        // Picks the cache matching the requested shape, because both are filled by the same fetch.
        val checkRegions = if (all) allRegions else regions

        if (language == lang && checkRegions != null) {
            callback(checkRegions)
            return
        } else {
            language = lang

            var result = AgsNet.getProvinces()
            val newRegions = result.first as ArrayList<Province>?

            if (result.second == null && newRegions != null) {
                // The unmodified network tree is kept as regions, and copies are built below so it
                // stays unchanged.
                regions = newRegions

                // 包含全选
                val city = Area("", "所有")

                val counties = listOf(Area("", ""))

                val county = City("", "所有")
                county.counties = counties

                val blankCity = City("", "")
                blankCity.counties = counties

                // This whole-country entry goes first and holds one blank city with one blank
                // county.
                val region = Province("", "全国")
                region.cities = listOf(blankCity)


                val provinces = arrayListOf<Province>()
                provinces.add(region)

                newRegions.forEach {
                    val regionNew = Province(it.areaId, it.areaName)

                    val citysNew = arrayListOf<City>()
                    citysNew.add(county)

                    it.cities.forEach { it1 ->
                        val cityNew = City(it1.areaId, it1.areaName)

                        val countiesNew = arrayListOf<Area>()
                        countiesNew.add(city)
                        countiesNew.addAll(it1.counties)

                        cityNew.counties = countiesNew
                        citysNew.add(cityNew)
                    }

                    regionNew.cities = citysNew
                    provinces.add(regionNew)
                }

                allRegions = provinces

                // Both caches are now filled, whichever shape was requested.
                callback(if (all) provinces else newRegions)
            }
        }
    }

    /**
     * 异步获取所有国家
     */
    suspend fun getCountries(callback: (ids: List<String>, names: List<String>) -> Unit) {
        val lang = Locale.getDefault().language

        if (language == lang && areaIds != null) {
            callback(areaIds!!, areaNames!!)
            return
        } else {
            language = lang

            var result = AgsNet.getProvinceList()
            var areas: List<Province>? = result.first
            val err = result.second

            if (err == null && areas != null) {
                // Sorting before splitting keeps ids and names aligned and in name order.
                areas = areas.sortedWith(ProvinceNameComparator())

                val newIds: MutableList<String> = mutableListOf()
                val newNames: MutableList<String> = mutableListOf()

                areas.forEach { area ->
                    newIds.add(area.areaId)
                    newNames.add(area.areaName)
                }

                areaIds = newIds
                areaNames = newNames

                callback(newIds, newNames)
            }
        }
    }

    /**
     * 异步获取种植列表
     */
    suspend fun getCropsList(): List<Species> {
        val lang = Locale.getDefault().language

        return if (language == lang && crops.isNotEmpty()) {
            crops
        } else {
            language = lang

            var result = AgsNet.getSpecies(1, 100)
            // Only the list inside the single returned Page is cached.
            val speciesList = result.first as Page?

            if (result.second == null && speciesList != null) {
                crops = speciesList.list
                crops
            } else {
                // A failure returns an empty list and leaves crops unchanged.
                listOf()
            }
        }
    }

    /**
     * 异步获取作业类型列表
     */
    suspend fun getWorkTypesList(): List<WorkType> {
        val lang = Locale.getDefault().language

        return if (language == lang && workTypes.isNotEmpty()) {
            workTypes
        } else {
            language = lang

            var result = AgsNet.getWorkTypes()
            val workTypeList = result.first

            if (result.second == null && workTypeList != null) {
                workTypes = workTypeList
                workTypes
            } else {
                listOf()
            }
        }
    }

    suspend fun getCountryName(adcd: Int, callback: (String) -> Unit) {
        // Drops the lower six digits, so 123456789 gives 123000000. Values below 1000000 map to
        // the fixed 156000000.
        val cn = if (adcd < 1000000) 156000000 else adcd / 1000000 * 1000000

        if (areaIds == null) {
            getCountries { _, _ ->
                loadName(cn, callback)
            }
        } else {
            loadName(cn, callback)
        }
    }

    /**
     * Reads areaIds directly and throws if getCountries has not filled it yet.
     */
    fun getCountryNameSync(adcd: Int): String {
        val cn = if (adcd < 1000000) 156000000 else adcd / 1000000 * 1000000

        val index = areaIds!!.indexOf(cn.toString())
        return if (index >= 0) {
            areaNames!![index]
        } else {
            ""
        }
    }
}
