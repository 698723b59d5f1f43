/*
 * Chooses how a measurement starts: a saved track, a saved block or a picked file. Saved data
 * comes from `AppSettings`. A picked file ending in "csv" is read as lon,lat,alt lines. Any other
 * file is parsed as KML, and only its first placemark is used, as a block or a track. The data is
 * loaded into an activity-scoped view model before `MeasureActivity` swaps in the measuring
 * fragment, which lets that fragment read the same model instance.
 */
package com.ixdenix.ags.view.fragment.block

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import callback.BaseFragment
import callback.MarkerListener
import com.ixdenix.ags.R
import com.ixdenix.ags.view.activity.MapVideoActivity as MapBaseActivity
import com.ixdenix.ags.view.activity.blocks.MeasureActivity
import app.device.pickKmlFile
import app.geo.CoordTransform.LatLng2
import app.geo.CoordTransform.LatLngAlt
import app.geo.KmlCodec
import settings.AppSettings
import app.viewmodel.MeasureBlockModel
import app.viewmodel.TrackEditViewModel
import java.io.File
import java.io.FileReader

/**
 * 打开模式选择
 */
class MeasureModeFragment : BaseFragment(R.layout.throttlers),
    View.OnClickListener, MarkerListener {
    /**
     * Always false for this screen.
     */
    override fun check(): Boolean {
        return false
    }

    override fun initViews() {
        val mapActivity = activity as MapBaseActivity
        mapActivity.applyStatusBarPadding()
        mapActivity.setLightStatusBar(false)

        view!!.findViewById<TextView>(R.id.hemProfession).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.instalmentPlans).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.method).setOnClickListener(this)
    }

    private fun loadTrackCsv(file:File) {
        // Each line must start with lon,lat,alt, with longitude first; it is stored as
        // LatLngAlt(lat, lon, alt).
        val reader=FileReader(file)
        val lines=reader.readLines()
        val data=ArrayList<LatLngAlt>()
        for(line in lines) {
            val blocks=line.split(",")
            try {
                val lon=blocks[0].toDouble()
                val lat=blocks[1].toDouble()
                val alt=blocks[2].toDouble()
                data.add(LatLngAlt(lat,lon,alt))
            } catch (e:Exception) {
                e.printStackTrace()
            }
        }

        // A track needs at least two valid points; otherwise the file is reported as unusable.
        if(data.size>=2) {
            openTrack(data)
        } else {
            showError(R.string.JN013)
        }
    }

    private fun openMeasureFile(file: File) {
        val kmlFile= KmlCodec()
        // A parse failure and a file with no placemarks both show the same error.
        if(kmlFile.parseFile(file) && kmlFile.placemarks.isNotEmpty()) {
            val mark=kmlFile.placemarks[0]
            // Placemark types other than "block" and "track" are ignored silently.
            when(mark.type) {
                "block"->{
                    // Block data is a list of rings, split into 2D rings and matching altitude
                    // arrays.
                    val (paths,alts)=toBlockLayout(mark.data as List<List<LatLngAlt>>)
                    val viewModel=ViewModelProvider(requireActivity())[MeasureBlockModel::class.java]
                    viewModel.fromMap(paths,alts)
                    showFragment(BlockMeasureFragment())
                }
                "track"->openTrack(mark.data as List<LatLngAlt>)
                else->{}
            }
        } else {
            showError(R.string.JN013)
        }
    }

    /**
     * Both results keep one entry per ring in the same order, so alts[i][j] belongs to
     * points[i][j].
     */
    private fun toBlockLayout(data:List<List<LatLngAlt>>):Pair<List<List<LatLng2>>,Array<DoubleArray>> {
        val points=ArrayList<List<LatLng2>>()
        val alts=ArrayList<DoubleArray>()

        for(line in data) {
            val (points1,alts1)=toTrackPoints(line)
            points.add(points1)
            alts.add(alts1)
        }

        return points to alts.toTypedArray()
    }

    /**
     * For each input point, its altitude goes into the array at the same index as its 2D point.
     */
    private fun toTrackPoints(data:List<LatLngAlt>):Pair<List<LatLng2>,DoubleArray> {
        val points=ArrayList<LatLng2>()
        val alts=ArrayList<Double>()
        for(point in data) {
            points.add(LatLng2(point.lat,point.lng))
            alts.add(point.alt)
        }

        return points to alts.toDoubleArray()
    }

    private fun openTrack(data:List<LatLngAlt>) {
        val (points,alts)=toTrackPoints(data)

        val viewModel=ViewModelProvider(requireActivity())[TrackEditViewModel::class.java]
        // A track's altitudes are wrapped in a one-element array, matching the one-array-per-ring
        // shape used for blocks.
        viewModel.loadPoints(points,arrayOf(alts))

        showFragment(TrackMeasureFragment())
    }

    private fun showFragment(fragment:BaseFragment) {
        val measureActivity = activity as MeasureActivity
        measureActivity.replaceFragment(fragment, true)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.instalmentPlans -> {
                val settings = AppSettings(requireContext())
                // Reloads the track points and altitudes saved in settings.
                ViewModelProvider(requireActivity())[TrackEditViewModel::class.java].loadPoints(
                    settings.trackPoints(), settings.altitudes()
                )
                showFragment(TrackMeasureFragment())
            }

            R.id.hemProfession -> {
                val settings = AppSettings(requireContext())
                val viewModel=ViewModelProvider(requireActivity())[MeasureBlockModel::class.java]
                // The block reuses the same saved altitudes as the track option.
                viewModel.fromMap(settings.blockPoints(), settings.altitudes())
                showFragment(BlockMeasureFragment())
            }

            R.id.method->{
                val mapActivity = activity as MapBaseActivity
                pickKmlFile(mapActivity) { file ->
                    Log.d("jdoe", file.name)
                    val suffixes = file.name.split(".")
                    // The suffix is the text after the last dot, so "a.b.csv" gives "csv" and a
                    // name without a dot gives "". The match is case-sensitive, so "CSV" is parsed
                    // as KML.
                    val suffix = if(suffixes.size>1) suffixes[suffixes.size-1] else ""

                    if(suffix=="csv") {
                        loadTrackCsv(file)
                    } else {
                        openMeasureFile(file)
                    }
                }
            }
        }
    }
}
