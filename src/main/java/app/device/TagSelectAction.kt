package app.device

import config.ConfigStore
import app.viewmodel.AppModel
import com.ixdenix.ags.view.activity.BaseActivity
import androidx.appcompat.app.AppCompatActivity

internal class TagSelectAction(private val config: ConfigStore, private val activity: BaseActivity, private val clazz: Class<out AppCompatActivity>) : (Int, String) -> Unit {

    /**
     * The index is not used; only the tag selects the id.
     */
    override fun invoke(index: Int, tag: String) {
        // 切换到所选标签对应的 id，保存后打开目标页面
        AppModel.currentGroupId = tag.toLong()
        config.saveId(AppModel.currentGroupId!!)
        // Opens only after the id is saved, so the next screen reads it.
        activity.startActivityWithParams(clazz)
    }
}
