/*
 * Lists the app's log files and lets the user open or delete them. The log view model scans the
 * external "applog" directory and keeps names of the form "ags-*.log". It shows each name without
 * the prefix and suffix, sorted in ascending order. Tapping an item rebuilds the file name and
 * opens it through the app's FileProvider. The toolbar "clear" action deletes the directory's
 * contents and then releases the list model. createViewModel2 must set the log directory before
 * fetchData runs, because fetchData reads it without a null check.
 */
package com.ixdenix.ags.view.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.base.ListBaseActivity;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import com.ixdenix.ags.R;

import app.geo.AppInfoUtil;

import app.viewmodel.SimpleListViewModel;

import app.widget.BaseRecyclerAdapter;

public final class AppLogActivity extends ListBaseActivity<String, AppLogActivity.LogViewHolder> {

    private LogViewModel logViewModel;

    public AppLogActivity() {
        super(R.layout.activity_app_log);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.app_log));

        ((FloatingActionButton) findViewById(R.id.fab))
            .setVisibility(View.GONE);

        addToolbarTextAction(R.string.clear, new ClearLogsAction());
    }

    @Override
    public void onItemClick(int i, String it) {
        // This reverses the trimming done in fetchData. For example, the item "main" maps back to
        // "ags-main.log".
        String name = "ags-" + it + ".log";
        File file = new File(getExternalFilesDir("applog"), name);

        AppInfoUtil.openFile(
            this,
            getPackageName() + ".fileprovider",
            file.getAbsolutePath(),
            getString(R.string.open_with)
        );
    }

    @Override
    public BaseRecyclerAdapter<String, LogViewHolder> createAdapter() {
        return new LogAdapter();
    }

    @Override
    public SimpleListViewModel<String> createViewModel2() {
        this.logViewModel = new ViewModelProvider(this)
            .get(LogViewModel.class);
        File dir = getExternalFilesDir("applog");
        // This throws if external storage is unavailable, because the model cannot list files
        // without a directory.
        Intrinsics.checkNotNull(dir);
        this.logViewModel.setLogDir(dir);
        return this.logViewModel;
    }
    
    public static final class LogViewHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        /**
         * The shared row layout has an icon, a checkbox and an arrow. All three are hidden so that
         * only the log name shows.
         */
        public LogViewHolder(View view) {
            super(view);
            this.textView = (TextView) view.findViewById(R.id.item_name);
            ((ImageView) view.findViewById(R.id.item_icon)).setVisibility(View.GONE);
            ((CheckBox) view.findViewById(R.id.item_check)).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.item_arrow)).setVisibility(View.GONE);
        }

        public final TextView getTextView() {
            return this.textView;
        }
    }

    private static final class LogAdapter extends BaseRecyclerAdapter<String, LogViewHolder> {

        public LogAdapter() {
            super(R.layout.item_app_log);
        }

        @Override
        public void bindItem(LogViewHolder vh, String item) {
            vh.getTextView().setText(item);
        }

        @Override
        public LogViewHolder createHolder(View view) {
            return new LogViewHolder(view);
        }
    }

    final class ClearLogsAction extends Lambda implements Function1 {
        ClearLogsAction() {
            super(1);
        }

        public final void onClick(View v) {
            File f = getExternalFilesDir("applog");
            if (f != null) {
                String[] list = f.list();
                if (list != null) {
                    // This deletes every entry in the directory, including files whose names do
                    // not match the "ags-*.log" pattern. Failed deletions are ignored.
                    for (String file : list) {
                        new File(f, file).delete();
                    }
                }
            }
            logViewModel.onRelease();
        }

        @Override
        public Object invoke(Object o) {
            onClick((View) o);
            return Unit.INSTANCE;
        }
    }
    
    public static final class LogViewModel extends SimpleListViewModel {

        public File logDir;

        public final File getLogDir() {
            return this.logDir;
        }

        public final void setLogDir(File file) {
            this.logDir = file;
        }

        @Override
        public Object fetchData(Continuation continuation) {
            List<String> fileNames = new ArrayList<>();
            String[] list = getLogDir().list(
                (file, str) -> isLogFile(file, str)
            );
            // A null result means the directory could not be read, which leaves the list empty
            // rather than failing.
            if (list != null) {
                for (String fileName : list) {
                    // strip the "ags-" prefix and the ".log" suffix
                    String s2 = fileName.substring(4, fileName.length() - 4);
                    fileNames.add(s2);
                }
            }
            CollectionsKt.sort(fileNames);
            // The names are returned paired with null as the second element of the pair.
            return TuplesKt.to(fileNames, null);
        }

        private static final boolean isLogFile(File file, String str) {
            // The prefix check is case-sensitive but the suffix check is not. For example,
            // "ags-a.LOG" passes and "AGS-a.log" does not.
            return StringsKt.startsWith(str, "ags-", false)
                && StringsKt.endsWith(str, ".log", true);
        }
    }
}
