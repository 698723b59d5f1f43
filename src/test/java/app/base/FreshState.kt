package app.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.AppModel
import app.viewmodel.QxManager
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Modifier

/**
 * What static singletons keep from an earlier test in the same JVM, forgotten: Robolectric gives
 * each test a new Application, but AndroidViewModelFactory keeps the first one it was handed, so a
 * screen's AndroidViewModel would read an earlier test's settings; AppModel keeps the drones (whose
 * resend timers went with that test's looper) and the sorties flown; AppModel and QxManager keep
 * the last value of each of their LiveData, and a value posted just as that test ended stays
 * pending once the main looper's queue is dropped, so that every later postValue is folded into it,
 * never delivered.
 */
fun freshState() {
    // The factory keeps the first Application it was given; clearing it makes the next screen's
    // AndroidViewModel get this test's Application and settings.
    ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance", null)
    ReflectionHelpers.getStaticField<MutableMap<Int, Any>>(AppModel::class.java, "drones").clear()
    ReflectionHelpers.getStaticField<MutableList<Any>>(AppModel::class.java, "sortieList").clear()
    ReflectionHelpers.setStaticField(AppModel::class.java, "currentDrone", 0)
    AppModel.drone = null
    // NOT_SET is LiveData's own marker for no value.
    val unset = ReflectionHelpers.getStaticField<Any>(LiveData::class.java, "NOT_SET")
    for (field in AppModel::class.java.declaredFields + QxManager::class.java.declaredFields) {
        if (!Modifier.isStatic(field.modifiers) || !LiveData::class.java.isAssignableFrom(field.type)) continue
        field.isAccessible = true
        val live = field.get(null) as LiveData<*>
        ReflectionHelpers.setField(live, "mData", unset)
        // With no pending value left, the next postValue schedules a delivery again instead of
        // being folded in.
        ReflectionHelpers.setField(live, "mPendingData", unset)
        // -1 is the version a new LiveData starts at, so an observer added later gets no earlier
        // test's value.
        ReflectionHelpers.setField(live, "mVersion", -1)
    }
}
