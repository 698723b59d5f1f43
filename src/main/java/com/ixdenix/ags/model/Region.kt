/*
 * Immutable place names at four levels: province, city, region and detail.
 */
package com.ixdenix.ags.model

data class Region(val regionName: String,
                  val cityName: String,
                  val provinceName: String,
                  val detailName: String)
