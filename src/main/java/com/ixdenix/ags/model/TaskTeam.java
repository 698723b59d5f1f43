/*
 * Pairs a Team with a checked flag for a selectable member list; both the constructor and setTeams
 * reject a null Team.
 */
package com.ixdenix.ags.model;

import kotlin.jvm.internal.Intrinsics;

// 任务队员列表
public final class TaskTeam {

    private boolean isCheck;
    private Team teams;

    public TaskTeam(boolean isCheck, Team teams) {
        Intrinsics.checkNotNullParameter(teams, "teams");
        this.isCheck = isCheck;
        this.teams = teams;
    }

    /**
     * Returns the stored Team itself, not a copy.
     */
    public final Team getTeams() {
        return this.teams;
    }

    public final boolean isCheck() {
        return this.isCheck;

    }

    public final void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public final void setTeams(Team teams) {
        Intrinsics.checkNotNullParameter(teams, "<set-?>");
        this.teams = teams;
    }
}
