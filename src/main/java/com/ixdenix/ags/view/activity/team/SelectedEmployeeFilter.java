/*
 * A shared Kotlin predicate that accepts a TeamEmployee exactly when it is marked selected, for
 * use wherever a Function1 filter is expected.
 */
package com.ixdenix.ags.view.activity.team;

import com.ixdenix.ags.model.TeamEmployee;

import kotlin.jvm.functions.Function1;

final class SelectedEmployeeFilter implements Function1<TeamEmployee, Boolean> {
    public static final SelectedEmployeeFilter INSTANCE = new SelectedEmployeeFilter();

    SelectedEmployeeFilter() {
    }

    @Override
    public final Boolean invoke(TeamEmployee it) {
        return it.isSelected();
    }
}
