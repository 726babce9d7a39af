/*
 * Shows a modal dialog for browsing the file system and picking files whose names end with one of
 * the given extensions. The constructor builds and shows the dialog at once, starting at startPath
 * or at the external storage root. scanDirectory refreshes two lists kept in step: entries, which
 * feeds the adapter with directories, matching files and an optional ".." row, and
 * selectableFiles, which holds only the regular files for the Add all button. Tapping a file
 * returns it alone, tapping a directory or ".." rescans and swaps in a new adapter, and Cancel or
 * Back reach onCancel.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.AndroidVersionChecks;
import com.ixlevia.photostudio.utils.SystemUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilePickerDialog implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
    private TextView pathView;
    private File currentDir;
    /**
     * Backs every FileListAdapter; scanDirectory clears and refills it in place.
     */
    private List<File> entries = new ArrayList<>();
    private Context context;
    private FilePickerListener callback = null;
    private String[] extensions;
    private AlertDialog dialog;

    /**
     * Regular files of the current directory; the Add all button is shown only when this holds
     * more than one.
     */
    private ArrayList<File> selectableFiles = new ArrayList<>();
    private ListView listView;
    private FileFilter fileFilter;

    public FilePickerDialog(Context context, FilePickerListener callback, String startPath, String[] extensions, String title) {
        this.context = context;
        this.callback = callback;
        this.extensions = extensions;
        // Lowercases the caller's array in place, so that comparing it against lowercased file
        // names is case-insensitive.
        for (int i = 0; i < this.extensions.length; i++) {
            this.extensions[i] = this.extensions[i].toLowerCase();
        }

        fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Directories always pass so they can be entered; files need an allowed suffix.
                return file.isDirectory() || hasAllowedExtension(file.getName().toLowerCase());
            }
        };

        if (AndroidVersionChecks.isKitKatOrHigher()) {
            context.getExternalFilesDirs(null);
        }

        if (startPath != null) {
            currentDir = new File(startPath);
        } else {
            currentDir = Environment.getExternalStorageDirectory();
        }

        scanDirectory();
        FileListAdapter adapter = new FileListAdapter(android.R.layout.simple_list_item_1);

        TextView dialogTitle = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        pathView = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        pathView.setText(currentDir.getPath());
        dialogTitle.setAllCaps(true);
        int color = SystemUtils.resolveThemeAttribute(context, R.attr.colorPrimary);
        dialogTitle.setBackgroundColor(color);
        dialogTitle.setText(title);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(dialogTitle);
        layout.addView(pathView);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCustomTitle(layout);
        builder.setAdapter(adapter, this);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setPositiveButton(R.string.add_all, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithAll();
            }
        });

        dialog = builder.create();
        listView = dialog.getListView();
        // Installs this class as the list's item listener in place of the one set up for the
        // builder's adapter, so taps go to onItemClick and navigating keeps the dialog open; the
        // DialogInterface onClick is left empty for that reason.
        listView.setOnItemClickListener(this);
        // Selections close the dialog with dismiss(), so onCancel comes only from Cancel or Back.
        dialog.setOnCancelListener(dialog1 -> onDialogCancelled(callback, dialog1));

        // The dialog's buttons exist only after show(), so the Add all visibility is set
        // afterward.
        dialog.show();
        if (selectableFiles.size() > 1) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
        }
    }

    /**
     * Hands over the selectableFiles list itself, not a copy.
     */
    private void finishWithAll() {
        callback.onFilesSelected(selectableFiles);
        dialog.dismiss();
    }

    /**
     * Plain suffix test on the lowercased name; with an empty extensions array, no file passes.
     */
    private boolean hasAllowedExtension(String filename) {
        for (String ext : extensions) {
            if (filename.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static void onDialogCancelled(FilePickerListener callback, DialogInterface dialog) {
        callback.onCancel();
    }

    public interface FilePickerListener {
        public void onFilesSelected(ArrayList<File> files);
        public void onCancel();
    }

    /**
     * An inner class so it can share the dialog's context and entries list; each row shows only
     * the file name.
     */
    public class FileListAdapter extends ArrayAdapter<File> {
        public FileListAdapter(int textViewResourceId) {
            super(context, textViewResourceId, entries);
        }

        public View getView(int position, View convertView, ViewGroup parent){
            TextView view = (TextView) super.getView(position, convertView, parent);
            if (entries.get(position) == null) {
                view.setText("..");
            } else {
                view.setText(entries.get(position).getName());
            }
            return view;
        }
    }

    private void scanDirectory() {
        entries.clear();
        selectableFiles.clear();
        File[] files = currentDir.listFiles(fileFilter);
        // The ".." row is added only when the parent exists and can be listed. If the current
        // directory itself cannot be read, listFiles returns null and that row is all that
        // remains.
        if (currentDir.getParent() != null && currentDir.getParentFile().listFiles() != null) {
            entries.add(new File(".."));
        }
        if (files != null) {
            for (File file : files) {
                entries.add(file);
                if (file.isFile()) {
                    selectableFiles.add(file);
                }
            }
        }
        // Two entries of the same kind sort by lowercased name; otherwise the file goes after the
        // other entry, so folders come first.
        Collections.sort(entries, new Comparator<File>() {
            public int compare(File e1, File e2) {
                if ((e1.isDirectory() && e2.isDirectory()) || (e1.isFile() && e2.isFile())) {
                    return e1.getName().toLowerCase().compareTo(e2.getName().toLowerCase());
                }
                return e1.isFile() ? 1 : -1;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < entries.size()) {
            File file = entries.get(position);
            // A file ends the dialog with a one-element list.
            if (file.isFile()) {
                ArrayList<File> files = new ArrayList<>();
                files.add(file);
                callback.onFilesSelected(files);
                dialog.dismiss();
                return;
            }

            // The ".." row is recognized by its name and moves to the parent; any other entry here
            // is a directory and becomes the current one.
            if (entries.get(position).getName().equals("..")) {
                currentDir = currentDir.getParentFile();
            } else {
                currentDir = entries.get(position);
            }

            pathView.setText(currentDir.getPath());

            scanDirectory();

            // A fresh adapter over the same entries list makes the list show the new contents.
            FileListAdapter adapter = new FileListAdapter(android.R.layout.simple_list_item_1);
            listView.setAdapter(adapter);

            if (selectableFiles.size() > 1) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            } else {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
