package app.device

import com.ixdenix.ags.view.activity.BaseActivity
import com.ixdenix.ags.view.activity.team.TeamManageActivity

/**
 * Opens the team management screen from the given activity.
 */
internal class OpenTeamManageAction(private val activity1: BaseActivity) : () -> Unit {

    override fun invoke() {
        // Nothing is checked or saved before the screen opens.
        activity1.startActivityWithParams(TeamManageActivity::class.java)
    }
}
