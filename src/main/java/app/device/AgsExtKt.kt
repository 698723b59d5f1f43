/*
 * Helpers shared by the device screens: area-unit conversion and formatting, spray and seed unit
 * strings, image loading, text highlighting and watching, picker and download launchers, and a
 * team-selection flow. formatEstimate, setUnitText and showAreaValue read areaType from
 * AppSettings themselves. scaleArea, formatArea and the two formatter getters take the type as an
 * argument instead. The pickers start a picker and then store a handler in the activity's
 * resultCallbacks map under the request code, and that handler later receives the result data.
 */
@file:JvmName("AgsExtKt")

package app.device

import android.content.Context
import android.os.Environment
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.geo.CoordTransform
import app.repo.net.AgsNet
import app.video.ImageCompressor
import app.viewmodel.AppModel
import app.viewmodel.CacheModel
import com.bumptech.glide.Glide
import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.view.dialog.SingleChoiceDialog
import com.ixdenix.ags.view.dialog.TextDialog
import androidx.appcompat.app.AppCompatActivity
import h7.FilePicker
import jc.DownloadListener
import jc.Downloader
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.resources2.UserSession.INSTANCE as UserSession
import com.ixdenix.ags.R.array as ArrayRes
import com.ixdenix.ags.R.color as R_color
import com.ixdenix.ags.R.dimen as R_dimen_image
import com.ixdenix.ags.R.drawable as DrawableIds
import com.ixdenix.ags.R.string as StringRes
import settings.AppSettings
import config.ConfigStore
import t9.ImageMimeType
import t9.ImagePicker
import ui.FormatUtils
import x9.FileProviderConfig
import java.io.File
import java.util.Locale

/**
 * Multiplies value by a per-type factor and formats the product. Types 1 to 4 use the same factors
 * as scaleArea and showAreaValue, and any other type formats value unchanged. Example: type 2 with
 * value 150 gives about 10.0 before formatting.
 */
fun formatArea(type: Int, value: Float, maxFractionDigits: Int): String =
    when (type) {
        1 -> FormatUtils.formatDouble(value * 0.164736921, maxFractionDigits)
        2 -> FormatUtils.formatDouble(value * 0.066666667, maxFractionDigits)
        3 -> FormatUtils.formatDouble(value * 0.4166666666666667, maxFractionDigits)
        4 -> FormatUtils.formatDouble(value * 0.6666666666666666, maxFractionDigits)
        else -> FormatUtils.formatFloat(value, maxFractionDigits)
    }


/**
 * Picks a code from the default locale's country. JP and TH have their own values, and every other
 * country gets 156000000, which updateLabels also treats as the default region.
 */
fun getCountryCode(): Int =
    when (Locale.getDefault().country) {
        "JP" -> 392000000
        "TH" -> 764000000
        else -> 156000000
    }

// Converts an area in mu to the unit selected by areaType
fun scaleArea(area: Float, areaType: Int): Float = when (areaType) {
    // Example: area 60 with type 4 gives 40.0. The product is computed in Double and then narrowed
    // to Float.
    1 -> (area * 0.164736921).toFloat()
    2 -> (area * 0.066666667).toFloat()
    3 -> (area * 0.4166666666666667).toFloat()
    4 -> (area * 0.6666666666666666).toFloat()
    else -> area
}

/**
 * Returns a formatter object for spray values, chosen by areaType. Type 4 maps to SprayScale15Int,
 * which multiplies by 1.5 and keeps no fraction digits. Unmatched types use
 * FloatFormatZeroDecimals.
 */
fun getSprayFormatter(areaType: Int): (Float) -> String = when (areaType) {
    1 -> FloatFormatScaledRate
    2 -> FloatFormatScaledDistance
    3 -> FloatFormatScaledTwoPointFour
    4 -> SprayScale15Int
    else -> FloatFormatZeroDecimals
}

/**
 * Seed counterpart of getSprayFormatter. Type 3 maps to SprayScale24 (times 2.4, one digit) and
 * type 4 maps to SprayScale15 (times 1.5, one digit).
 */
fun getSeedFormatter(areaType: Int): (Float) -> String = when (areaType) {
    1 -> FloatFormatScaledSix
    2 -> FloatFormatScaledFifteen
    3 -> SprayScale24
    4 -> SprayScale15
    else -> FloatFormatOneDecimal
}

@JvmOverloads
fun ImageView.loadImage(
    resource: String?,
    placeholderId: Int = DrawableIds.img_placeholder,
    fallbackId: Int = DrawableIds.img_error
) {
    // Glide is given the application context, so the request is not tied to the hosting activity.
    // A null resource is loaded as an empty string. The error image is the placeholder when
    // resource is null or empty, and fallbackId otherwise.
    Glide.with(context.applicationContext)
        .load(resource ?: "")
        .placeholder(placeholderId)
        .error(if (resource.isNullOrEmpty()) placeholderId else fallbackId)
        .into(this)
}

/**
 * Reads areaType from AppSettings and uses it both to index area_unit_names and to choose the
 * fraction digits: two for types 1 and 2, one for types 0, 3 and 4.
 */
fun Context.formatEstimate(area: Float): String {
    val areaType = AppSettings(this).areaType
    val units = resources.getStringArray(ArrayRes.area_unit_names)
    // areaType must be a valid index into area_unit_names. This lookup runs before the when, so
    // the empty-string branch is reached only for a type past 4 that still has a name in the
    // array.
    val unit = units[areaType]
    return when (areaType) {
        0 -> getString(StringRes.estimate_format, formatArea(areaType, area, 1), unit)
        1 -> getString(StringRes.estimate_format, formatArea(areaType, area, 2), unit)
        2 -> getString(StringRes.estimate_format, formatArea(areaType, area, 2), unit)
        3 -> getString(StringRes.estimate_format, formatArea(areaType, area, 1), unit)
        4 -> getString(StringRes.estimate_format, formatArea(areaType, area, 1), unit)
        else -> ""
    }
}

/**
 * Fills the view with the unit_label string built from the unit name of the current areaType
 * setting, so that setting must index area_unit_names.
 */
fun TextView.setUnitText(){
    val context = context
    val units = resources.getStringArray(ArrayRes.area_unit_names)
    val unit = units[AppSettings(context).areaType]
    text = context.getString(StringRes.unit_label,unit)
}

/** The forms that take the context or view first, as their callers write them. */
@JvmName("setUnitTextOf")
fun setUnitText(view: TextView) = view.setUnitText()

@JvmName("formatEstimateIn")
fun formatEstimate(context: Context, area: Float) = context.formatEstimate(area)

@JvmName("showAreaValueIn")
fun showAreaValue(context: Context, area: Float, value_tv: TextView) = context.showAreaValue(area, value_tv)

// Values at or above 85% are reported as full
fun calcPercent(current: Float, total: Float, default: Int): Int{
    // A default above 98, or a current at or past total, returns 100 before any division. So a
    // zero total with a non-negative current never reaches the division.
    if (default > 98 || current >= total) {
        return 100
    }

    // The result is truncated toward zero. Current 43 with total 50 gives 86, which becomes 100;
    // current 40 gives 80, which is returned as is.
    val calc = (current* 100 / total).toInt()
    if (calc >= 85) {
        return 100
    }

    return calc
}

fun String.toHighlighted(context: Context): SpannableStringBuilder {
    // Colors the first two characters with R_color.highlight. highlightText clamps the end, so a
    // one-character string colors just that character.
    return this.highlightText(context, R_color.highlight, 0, 2)
}

/**
 * Wraps the unit from sprayUnit in the param_unit format string.
 */
fun Context.getSprayParam(type: Int): String {
    return getString(StringRes.param_unit, sprayUnit(type))
}

/**
 * Types 1 to 4 pick their own unit string, and 0 and every other value use unit_spray_lpmu.
 */
fun Context.sprayUnit(type: Int): String = when (type) {
    1 -> getString(StringRes.unit_spray_lpacres)
    2 -> getString(StringRes.unit_spray_lpha)
    3 -> getString(StringRes.unit_spray_lprai)
    4 -> getString(StringRes.unit_spray_lpdonum)
    else -> getString(StringRes.unit_spray_lpmu)
}

/**
 * Wraps the unit from seedUnit in the seed_mu format string. seedUnit maps types the same way as
 * sprayUnit, with unit_seed_kgpmu for unmatched values.
 */
fun Context.getSeedParam(type: Int) :String {
    return getString(StringRes.seed_mu, seedUnit(type))
}

fun Context.seedUnit(type: Int): String = when (type) {
    1 -> getString(StringRes.unit_seed_kgpacres)
    2 -> getString(StringRes.unit_seed_kgpha)
    3 -> getString(StringRes.unit_seed_kgprai)
    4 -> getString(StringRes.unit_seed_kgpdonum)
    else -> getString(StringRes.unit_seed_kgpmu)
}

/**
 * Converts with the same factors as scaleArea but in Double. It then shows no fraction digits
 * above 1000 and one digit otherwise.
 */
fun Context.showAreaValue(area: Float, value_tv: TextView) {
    val areaType = AppSettings(this).areaType
    val value = when (areaType) {
        1 -> area * 0.164736921
        2 -> area * 0.066666667
        3 -> area * 0.4166666666666667
        4 -> area * 0.6666666666666666
        else -> area.toDouble()
    }
    // Example: area 20000 with type 2 is about 1333.3 and is shown with 0 digits; area 900 with
    // type 2 is 60.0 and is shown with 1 digit.
    value_tv.text = FormatUtils.formatDouble(value, if (value > 1000.0) 0 else 1)
}

fun isNonChinese(): Boolean{
    // Returns true for every default-locale language except "zh", whatever the country.
    return Locale.getDefault().language != "zh"
}

/**
 * Only afterTextChanged is forwarded, as a String, or as null when the Editable is null. Each call
 * adds another watcher, so calling it twice on one view runs both callbacks.
 */
fun EditText.bindTextChange(change: (String?) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        override fun afterTextChanged(value: Editable?) {
            change(value?.toString())
        }
    })
}


fun String.highlightText(
    context: Context,
    colorRes: Int,
    start: Int,
    end: Int
): SpannableStringBuilder {
    // A negative start is raised to 0, and an end past the length is cut to the length, before
    // setSpan. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
    val text = SpannableStringBuilder(this)
    text.setSpan(
        ForegroundColorSpan(
            ContextCompat.getColor(
                context,
                colorRes
            )
        ),
        if (start < 0) 0 else start,
        if (end > this.length) this.length else end,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return text
}

/**
 * Treats price as a region code. A null price hides uil and icon without a lookup. Otherwise the
 * label shows the name passed back by CacheModel.getCountryName, and the two views are visible
 * only for the default region.
 */
suspend fun updateLabels(price: Int?, label: TextView, uil: View, icon: View){
    if (price != null) {
        CacheModel.getCountryName(price){name->
            // codes below 1000000 fall back to the default region
            var areaCode = if (price < 1000000) 156000000 else (price/1000000)*1000000
            label.text = name
            // Other codes are cut down to a multiple of 1000000. So 392123456 becomes 392000000
            // and hides the views, while 156000001 becomes 156000000 and shows them.
            val status = if (areaCode == 156000000) View.VISIBLE else  View.GONE
            uil.visibility = status
            icon.visibility = status
        }
    } else{
        uil.visibility = View.GONE
        icon.visibility = View.GONE
    }
}

/**
 * Starts an image-only picker that allows several picks when limitCount exceeds 1 and offers the
 * camera when asked. It compresses with ratio 0.85 through ImageCompressor and shares files
 * through the package's .fileprovider authority.
 */
fun pickImages(
    activity: BaseActivity,
    limitCount: Int,
    requestCode: Int,
    showCamera:Boolean = false,
    listener: (Int, List<String>) -> Unit
) = with(activity) {
    ImagePicker.create(this)
        .mimeType(ImageMimeType.image())
        .multi(limitCount > 1)
        .showCamera(showCamera)
        .fileProvider(FileProviderConfig(true,this.application.packageName + ".fileprovider"))
        .count(limitCount)
        .spacing(resources.getDimensionPixelSize(R_dimen_image.image_spacing))
        .compressRatio(0.85f)
        .compressor(ImageCompressor())
        .start(requestCode)

    // Stores the handler under requestCode in resultCallbacks, replacing any earlier handler for
    // that code. Null data or an empty selection never reaches listener.
    resultCallbacks[requestCode] = { data ->
        data?.let {
            val images: MutableList<String> = ImagePicker.extractImages(data)
            if (images.isNotEmpty()) {
                listener(requestCode, images)
            }
        }
    }
}

/**
 * Same flow as pickImages, but with the photo MIME type instead of image.
 */
fun pickPhotos(
    activity: BaseActivity,
    limitCount: Int,
    requestCode: Int,
    showCamera:Boolean = false,
    listener: (Int, List<String>) -> Unit
) = with(activity) {
    ImagePicker.create(this)
        .mimeType(ImageMimeType.photo())
        .multi(limitCount > 1)
        .showCamera(showCamera)
        .fileProvider(FileProviderConfig(true,this.application.packageName + ".fileprovider"))
        .count(limitCount)
        .spacing(resources.getDimensionPixelSize(R_dimen_image.image_spacing))
        .compressRatio(0.85f)
        .compressor(ImageCompressor())
        .start(requestCode)

    // Same keyed handler as pickImages. If both pickers use one request code, the handler from the
    // later call wins.
    resultCallbacks[requestCode] = { data ->
        data?.let {
            val images: MutableList<String> = ImagePicker.extractImages(data)
            if (images.isNotEmpty()) {
                listener(requestCode, images)
            }
        }
    }
}

/**
 * Splits seconds into hours, minutes and seconds. Minutes are zero-padded only when an hour part
 * is shown, and seconds appear only when isDetail is true. Example: 3725 with detail gives
 * "1:02:05", 125 with detail gives "2:05", and 125 without detail gives "2".
 */
fun formatDuration(second: Long, isDetail: Boolean): String {
    val builder = StringBuilder()
    val h1 = 3600L
    val m1 = 60L
    val hour = second / h1
    val minute = (second % h1) / m1
    val s = (second % m1)
    if (hour > 0) {
        builder.append("$hour:")
    }
    builder.append(if (hour > 0) String.format("%02d",minute) else minute.toString())
    if (isDetail) {
        builder.append(String.format(":%02d",s))
    }
    return builder.toString()
}

/**
 * When selected equals total, including when both are zero, only unselectAll is shown; otherwise
 * only selectAll is shown. The count view is hidden when total is 0 or below.
 */
fun updateSelectionButtons(selected: Int, total: Int, selectAll: View, unselectAll: View, number:TextView) {
    if (selected == total) {
        unselectAll.visibility = View.VISIBLE
        selectAll.visibility = View.GONE
    } else {
        selectAll.visibility = View.VISIBLE
        unselectAll.visibility = View.GONE
    }
    if (total > 0) {
        number.visibility = View.VISIBLE
        // The count shown is the selected number.
        number.text = number.context.getString(StringRes.selected_count, selected)
    }else{
        number.visibility = View.GONE
    }
}

/**
 * Downloads path into the app's cacheDir and reports through the given listener. The function
 * returns whatever start() returns.
 */
fun startDownload(context: Context, path: String, listener: DownloadListener) = with(context) {
    Downloader.with(this)
        .url(path)
        .timeout(200)
        .targetDir(cacheDir.absolutePath)
        .listener(listener)
        .start()
}

/**
 * Opens the file picker at the Downloads folder of external storage for a single .kml, .kmz or
 * .csv file, with a size cap of 1024*1024*2 = 2097152.
 */
fun pickKmlFile(activity: BaseActivity, complete: (File) -> Unit) = with(activity) {
    val root = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
    FilePicker()
        .with(this)
        .requestCode(1000)
        .rootPath(root.absolutePath)
        .maxFileSize(1024L * 1024 * 2)
        .multiSelect(false)
        .showHidden(false)
        .suffixes(".kml", ".kmz", ".csv")
        .maxCount(1)
        .start()
    // The handler key 1000 matches the request code set above. The handler passes the first entry
    // of the "paths" extra as a File, and does nothing for null data or a missing extra.
    resultCallbacks[1000] = { data ->
        data?.getStringArrayListExtra("paths")?.let {
            complete(File(it.get(0)))
        }
    }
}

/**
 * Writes the point as "{lat,lng}", with each coordinate passed through formatDouble with 7 digits.
 */
fun CoordTransform.LatLng2.formatRange(): String {
    return "{" + FormatUtils.formatDouble(lat, 7) + "," + FormatUtils.formatDouble(lng, 7) + "}"
}

/**
 * Uses the fixed yyyy/MM/dd pattern through FormatUtils.formatTime.
 */
fun formatDate(timestamp: Long): String{
    return FormatUtils.formatTime(timestamp, "yyyy/MM/dd")
}

/**
 * GlobalScope.launch with no context runs task on Dispatchers.Default and ties it to no lifecycle.
 * It keeps running after the caller is gone, and its exceptions are not passed back to the caller.
 */
fun runTask(task: suspend () -> Unit){
    GlobalScope.launch {
        task()
    }
}

/**
 * Returns silently when there is no user info. Users who are not service providers open cls
 * directly and have currentGroupId cleared. Service providers first fetch their groups, and what
 * happens next is handed to TagSelectAction or OpenTeamManageAction.
 */
fun <T : AppCompatActivity> BaseActivity.chooseGroup(cls: Class<T>){
    val userInfo = UserSession.userInfo?: return
    if (userInfo.isServiceProvider) {
        launchJob {
            // A null result from getGroups ends the job without showing any dialog.
            val groups = AgsNet.getGroups() ?: return@launchJob
            val context = this@chooseGroup
            val config = ConfigStore(context)
            val groupId = config.groupId
            // The stored groupId is applied before the dialog is built, so the loop below can
            // pre-check it. Values of 0 or below become null.
            AppModel.currentGroupId = if (groupId > 0L) groupId else null
            if (groups.isEmpty()) {
                // With no groups, a non-cancelable dialog is shown whose OK runs
                // OpenTeamManageAction.
                TextDialog(context, context.getString(StringRes.no_team), true).setCancelable(false).setOnOk(OpenTeamManageAction(context)).show()
            }  else {
                val dialog = SingleChoiceDialog(context, context.getString(StringRes.choose_team))
                // Each item is tagged with its groupId as a string, and the item whose groupId
                // equals currentGroupId is pre-checked.
                groups.forEachIndexed { i, it ->
                    dialog.addItemWithTag(it.groupName, groups[i].groupId.toString())
                    if (AppModel.currentGroupId == it.groupId) {
                        dialog.setCheckedIndex(i)
                    }
                }
                dialog.setItemListener(TagSelectAction(config,context, cls))
                dialog.show()
            }
        }
    } else {
        this.startActivityWithParams(cls)
        AppModel.currentGroupId = null
    }
}
