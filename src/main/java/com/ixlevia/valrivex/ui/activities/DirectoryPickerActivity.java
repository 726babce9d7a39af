/*
 * Lets the user browse storage and pick a directory, returning its absolute path as the
 * "chosenDir" result extra. With no usable "startDir" extra, the list shows the storage volumes.
 * Otherwise it shows the directory's sorted entries. Tapping a directory opens a new instance of
 * this activity for that path with request code 2112. Whichever level the user confirms calls
 * finishWithDir, and onActivityResult passes that result up through every parent level, so the
 * first caller gets a single answer.
 */
package com.ixlevia.valrivex.ui.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.ixlevia.photostudio.utils.AndroidVersionChecks;
import com.ixlevia.photostudio.utils.StorageVolumes;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.core.App;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DirectoryPickerActivity extends AppCompatActivity {
    private File startDir;
    private boolean showHidden = false;
    private boolean onlyDirs = true;
    
    /**
     * Evaluated once at class load from the app's package name. It is used to cut an app-specific
     * external files path back to its volume root. For example,
     * "/storage/ABCD-1234/Android/data/<package>/files" becomes "/storage/ABCD-1234".
     */
    private static final String androidDataSuffix = "/Android/data/" + App.getInstance().getPackageName();

    // Probes write access by creating and deleting a temporary file
    private boolean canWriteDirectory(String sDir) {
        // The timestamp makes a clash with an existing file unlikely. If the file already exists,
        // the probe is skipped and write access is assumed.
        File testDir = new File(sDir + "/test" + System.currentTimeMillis() + ".tmp");
        
        if (!testDir.exists()) {
            boolean created = false;

            try {
                created = testDir.createNewFile();
                testDir.delete();
            } catch (IOException ignored) {
            }
            
            // A false return from createNewFile and an IOException are handled the same way: a
            // toast is shown and the directory is rejected.
            if (!created) {
                Toast.makeText(this, "You don't have permissions to write to the selected directory", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        
        return true;
    }

    private List<File> getStorageDirs() {
        List<File> newList = new ArrayList<File>();
        // Keeps the order of StorageVolumes.getStorageVolumes(), so that each index lines up with
        // getStorageNames().
        for (StorageVolumes.StorageVolume volume : StorageVolumes.getStorageVolumes()) {
            newList.add(new File(volume.path));    
        }
        return newList;
    }

    private String[] getStorageNames() {
        Resources res = getResources();
        List<StorageVolumes.StorageVolume> volumes = StorageVolumes.getStorageVolumes();
        String[] newNames = new String[volumes.size()];
        int i = 0;
        for (StorageVolumes.StorageVolume volume : volumes) {
            newNames[i] = volume.getDisplayName(res);
            i++;
        }
        return newNames;
    }

    private void onChooseClicked(View v) {
        // Only wired up when startDir is non-null, so there is always a current directory here.
        String path = startDir.getAbsolutePath();
        if (canWriteDirectory(path)) {
            finishWithDir(path);
        }
    }

    private void onDirItemClicked(List<File> items, String[] names, AdapterView<?> l, View v, int position, long id) {
        String selectedFileString = items.get(position).getAbsolutePath();
        // This special case applies only on the root volume list, for entries whose display name
        // contains the localized SD card label. The volume root is then taken from
        // getExternalFilesDirs rather than from the listed volume path.
        if (startDir == null && AndroidVersionChecks.canUseExternalFilesDirs() && names[position].contains(getString(R.string.sd_card))) {
            // The SD card root is derived from the app-specific external files directory
            File[] dirs = getExternalFilesDirs(null);
            if (dirs != null) {
                int index;

                // The list position is used directly as the index into getExternalFilesDirs. This
                // assumes the same volume order in both lists. When only one entry exists, that
                // entry is used instead.
                if (position >= 1 && dirs.length > position && dirs[position] != null) {
                    index = dirs[position].getAbsolutePath().indexOf(androidDataSuffix);
                    // If the suffix is not found, the root cannot be derived and the tap is
                    // ignored.
                    if (index == -1) {
                        return;
                    }

                    selectedFileString = dirs[position].getAbsolutePath().substring(0, index);
                } else if (dirs.length == 1 && dirs[0] != null) {
                    index = dirs[0].getAbsolutePath().indexOf(androidDataSuffix);
                    if (index == -1) {
                        return;
                    }

                    selectedFileString = dirs[0].getAbsolutePath().substring(0, index);
                } else {
                    return;
                }
            } else if (!items.get(position).isDirectory()) {
                return;
            }
        } else if (!items.get(position).isDirectory()) {
            return;
        }

        Intent newIntent = new Intent(DirectoryPickerActivity.this, DirectoryPickerActivity.class);
        // Hidden-file and directory-only settings are passed on, so nested levels behave the same
        // way.
        newIntent.putExtra("startDir", selectedFileString);
        newIntent.putExtra("showHidden", showHidden);
        newIntent.putExtra("onlyDirs", onlyDirs);
        startActivityForResult(newIntent, 2112);
    }

    private void finishWithDir(String path) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("chosenDir", path);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public ArrayList<File> listFilesFiltered(File[] fileList, boolean onlyDirs_, boolean showHidden_) {
        ArrayList<File> fileArray = new ArrayList<File>();
        // Sorting uses File's natural order, which compares the full pathnames lexicographically.
        for (File file : fileList) {
            if (!onlyDirs_ || file.isDirectory()) {
                if (showHidden_ || !file.isHidden()) {
                    fileArray.add(file);
                }
            }
        }

        Collections.sort(fileArray);
        return fileArray;
    }
    
    public String[] getFileNames(List<File> fileList) {
        int i = 0;
        // The names array shares indices with fileList, because the click handler uses one
        // position to index both.
        String[] newNames = new String[fileList.size()];
        for (File file : fileList) {
            newNames[i] = file.getName();
            i++;
        }
        
        return newNames;
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child, such as one closed with Back, leaves this level open so browsing can
        // continue from here.
        if (requestCode == 2112 && resultCode == RESULT_OK) {
            Bundle newExtras = data.getExtras();
            if (newExtras != null && newExtras.containsKey("chosenDir")) {
                finishWithDir((String) newExtras.get("chosenDir"));
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
           // A missing path, or one that is not an existing directory, leaves startDir null. That
           // shows the storage volume list and hides the Choose button.
           String startDir_ = extras.getString("startDir");
           showHidden = extras.getBoolean("showHidden", false);
           onlyDirs = extras.getBoolean("onlyDirs", true);
           if (startDir_ != null) {
                File dirToCheck = new File(startDir_);
                if (dirToCheck.isDirectory()) {
                    startDir = dirToCheck;
                }
           }
        }
        
        ButterKnife.bind(this);
        setContentView(R.layout.activity_directory_picker);

        Button btnChoose = (Button) findViewById(R.id.btnChoose);
        
        if (startDir != null) {
            String sChoose = getResources().getString(R.string.common_choose) + " '" + startDir.getAbsolutePath() + "'";
            btnChoose.setVisibility(View.VISIBLE);
            btnChoose.setText(sChoose);
            btnChoose.setOnClickListener(this::onChooseClicked);
        } else {
            // INVISIBLE keeps the button's space in the layout, so the list does not shift between
            // levels.
            btnChoose.setVisibility(View.INVISIBLE);
        }

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setTextFilterEnabled(true);
        
        // When the directory is unreadable, the method returns before any adapter is set. The list
        // stays empty, but Choose remains available.
        if (startDir != null && !startDir.canRead()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_can_not_read_folder), Toast.LENGTH_LONG).show();
            return;
        }

        // The listing passes false for onlyDirs, so files are shown alongside directories
        // regardless of the stored flag.
        List<File> fileList = (startDir != null) ? listFilesFiltered(startDir.listFiles(), false, showHidden) : getStorageDirs();
        String[] fileNames = (startDir != null) ? getFileNames(fileList) : getStorageNames();
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_text, fileNames));
        // The lambda keeps references to these same list and name arrays, so a tapped position
        // resolves against exactly what is displayed.
        listView.setOnItemClickListener((l, v, position, id) -> {
            onDirItemClicked(fileList, fileNames, l, v, position, id);
        });
    }
}
