/*
 * RecyclerView adapter that lists files and folders, showing a size for files and an entry count
 * for folders, with an optional checkbox per file. Check states live in a boolean array parallel
 * to the list, rebuilt whenever the list is replaced, and are written back from each checkbox
 * change. Clicks on a row or its checkbox are reported by position to the OnFileSelectListener,
 * which must be set before the user can click.
 */
package filebrowser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Strings;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import util.FileUtils;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    private List<File> files;
    private Context context;
    private FileFilter filter;
    /**
     * Indexed like files; its length must match files.size(), which the constructor and setFiles
     * keep in step.
     */
    private boolean[] checkedStates;
    private boolean showCheckboxes;
    private boolean showHidden;
    private long sizeLimit;
    private int mode;
    public OnFileSelectListener listener;

    public FileAdapter(List<File> files, Context context, FileFilter filter, boolean showCheckboxes, boolean showHidden, long sizeLimit) {
        this.files = files;
        this.context = context;
        this.filter = filter;
        this.showCheckboxes = showCheckboxes;
        this.showHidden = showHidden;
        this.sizeLimit = sizeLimit;
        // All checks start false.
        checkedStates = new boolean[files.size()];
    }

    // mode selects one of three icon sets
    private void setFolderBackground(ImageView view) {
        // Only modes 0, 1 and 2 set an icon; any other value leaves the recycled view's previous
        // background in place.
        switch (mode) {
            case 0:
                view.setBackgroundResource(Drawables.folderIconPrimary);
                break;
            case 1:
                view.setBackgroundResource(Drawables.folderIconSecondary);
                break;
            case 2:
                view.setBackgroundResource(Drawables.folderIconTertiary);
                break;
        }
    }

    private void setFileBackground(ImageView view) {
        switch (mode) {
            case 0:
                view.setBackgroundResource(Drawables.fileIconPrimary);
                break;
            case 1:
                view.setBackgroundResource(Drawables.fileIconSecondary);
                break;
            case 2:
                view.setBackgroundResource(Drawables.fileIconTertiary);
                break;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setFiles(List<File> files) {
        this.files = files;
        this.checkedStates = new boolean[files.size()];
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, final int position) {
        final File file = files.get(position);
        if (file.isFile()) {
            setFileBackground(holder.icon);
            holder.nameText.setText(file.getName());
            holder.infoText.setText(context.getString(Strings.sizeLabel) + " " + FileUtils.formatSize(file.length()));
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            setFolderBackground(holder.icon);
            holder.nameText.setText(file.getName());
            // Counts entries with the same filter, hidden-file flag and size limit the adapter was
            // given, and a null result shows as zero items. This listing runs on every bind of a
            // folder row.
            List<File> listFiles = FileUtils.listFiles(file.getAbsolutePath(), filter, showHidden, sizeLimit);
            if (listFiles == null) {
                holder.infoText.setText("0 " + context.getString(Strings.itemsLabel));
            } else {
                holder.infoText.setText(listFiles.size() + " " + context.getString(Strings.itemsLabel));
            }
            holder.checkBox.setVisibility(View.GONE);
        }
        // Applied after the type branch, so turning checkboxes off hides them for files too.
        if (!showCheckboxes) {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file.isFile()) {
                    // Toggling fires the change listener below, so a row click on a file also
                    // updates checkedStates before the listener is told.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                }
                listener.onItemSelected(position);
            }
        });
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(position);
            }
        });
        // Detaching the old listener first stops setChecked on a recycled holder from writing into
        // the previous position's state.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checkedStates[position]);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The captured position is the one bound here; rebinding replaces this listener.
                checkedStates[position] = isChecked;
            }
        });
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout root's own layout params are not applied.
        View view = View.inflate(context, Layouts.fileItem, null);
        return new FileViewHolder(view);
    }

    public void setListener(OnFileSelectListener listener) {
        this.listener = listener;
    }

    public void setAllChecked(boolean checked) {
        for (int i = 0; i < checkedStates.length; i++) {
            checkedStates[i] = checked;
        }
        // A full rebind makes every visible checkbox pick up the new state.
        notifyDataSetChanged();
    }

    class FileViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private RelativeLayout container;
        private TextView nameText;
        private TextView infoText;
        private CheckBox checkBox;

        /**
         * All five views are looked up by id once per holder; the layout must contain each id with
         * the cast type.
         */
        public FileViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(Ids.fileIcon);
            container = (RelativeLayout) view.findViewById(Ids.fileContainer);
            nameText = (TextView) view.findViewById(Ids.fileName);
            infoText = (TextView) view.findViewById(Ids.fileInfo);
            checkBox = (CheckBox) view.findViewById(Ids.fileCheckbox);
        }
    }

    public interface OnFileSelectListener {
        void onItemSelected(int pos);
    }
}
