/*
 * Lists the export files in intellipilot/export on external storage, newest first, and lets the
 * user delete one or start ExportActivity to make another. reloadList rebuilds the list from disk;
 * it runs from onCreate, when ExportActivity returns RESULT_OK, and from onRefreshClick. When
 * external storage is not mounted, exportDir stays null, reloadList does nothing, and the activity
 * finishes once the alert is confirmed.
 */
package au.com.norbeza.android.intellipilot.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import au.com.norbeza.android.intellipilot.MyFileAdapter;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.ActivityUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * An interface to handle export files. Files are stored in the following path:
 * 
 * /external/intellipilot/export/
 */
public class ExportListActivity extends AppCompatActivity {
    File externalDir;
    /**
     * Null until onCreate finds mounted storage; reloadList depends on this check.
     */
    File exportDir;
    File[] exportFiles;
    /**
     * Replaced on each reloadList; context-menu positions index into it.
     */
    ArrayList<File> exportList;
    ListView listView;
    ArrayAdapter<File> adapter;
    final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HHmmss");

    /**
     * Rescans the folder for regular files whose names start with "export_" and sorts them newest
     * first. It then replaces both exportList and adapter with new ones, so deleteExport and the
     * context menu always work on the current pair.
     */
    private void reloadList() {
        // Without mounted storage the export folder is never set.
        if (exportDir == null) {
            return;
        }
        // load existing exports
        exportFiles = exportDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile() && pathname.getName().startsWith("export_");
            }
        });
        // listFiles returns null when the folder cannot be read, for example after mkdirs failed;
        // an empty array then gives an empty list.
        if (exportFiles == null) {
            exportFiles = new File[0];
        }
        // sort desc by date
        Arrays.sort(exportFiles, new Comparator() {
            public int compareFiles(File o1, File o2) {
                return Long.valueOf(o2.lastModified()).compareTo(o1.lastModified());
            }

            public int compare(Object o1, Object o2) {
                return compareFiles((File) o1, (File) o2);
            }
        });
        exportList = new ArrayList<File>(Arrays.asList(exportFiles));
        adapter = new MyFileAdapter(this, R.layout.import_item, exportList);
        ((MyFileAdapter) adapter).setShowVersion(false);
        listView.setAdapter(adapter);
    }

    /**
     * Request code 4 is passed, but onActivityResult reloads on any RESULT_OK whatever the code.
     */
    private void startExport() {
        //create our Intent to call export activity
        Intent exportIntent = new Intent(this, ExportActivity.class);
        this.startActivityForResult(exportIntent, 4);
    }

    /**
     * The row is removed whatever delete returns.
     */
    public void deleteExport(File f) {
        f.delete();
        adapter.remove(f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancelled export, leaves the list as it is.
        if (Activity.RESULT_OK == resultCode) {
            Toast.makeText(this.getBaseContext(), "Refreshing list ...", Toast.LENGTH_SHORT).show();
            reloadList();
        }
    }

    /**
     * Ids match onCreateContextMenu. 2 deletes the selected file once OK is pressed. 3 starts a
     * new export at once and then goes on to return false.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;

        // Get the info on which item was selected
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("Import/Export", "bad menuInfo", e);
            return false;
        }

        switch (item.getItemId()) {
        case 2: // delete an export file
            final File fd = exportList.get(info.position);
            new AlertDialog.Builder(this).setTitle("Delete Confirmation")
                    .setMessage("Are you sure that you want to delete? This will remove this file.")
                    .setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ExportListActivity.this.deleteExport(fd);
                        }
                    }).show();
            return true;

        case 3: // start a new export
            startExport();
            break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

     // enable action bar back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        setContentView(R.layout.activity_export_list);
        // typed keys trigger menu shortcuts
        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

        // Initialize the view
        listView = (ListView) findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setOnCreateContextMenuListener(this);

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            new AlertDialog.Builder(this).setTitle("External Storage Error")
                    .setMessage("External Storage is not present or is not writeable. Exiting.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ExportListActivity.this.finish();
                        }
                    }).show();
        } else {
            externalDir = Environment.getExternalStorageDirectory();
            exportDir = new File(externalDir, "intellipilot/export");
            // A failed mkdirs is not reported; reloadList then finds no files.
            if (!exportDir.exists())
                exportDir.mkdirs();

            reloadList();
        }
    }

    /**
     * Offers both entries for any row, with ids 2 and 3 handled in onContextItemSelected; the cast
     * only serves to leave the menu empty when the menu info is of another type.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;

        // Get the info on which item was selected
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e("Import/Export", "bad menuInfo", e);
            return;
        }

        menu.setHeaderTitle("Export");
        menu.add(0, 2, 0, R.string.menu_delete_import);
        menu.add(0, 3, 0, R.string.menu_export);
    }

    /* Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.export_list_menu, menu);
        return true;
    }

    /**
     * Help opens export.html, and the export item starts an export with no confirmation step.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;
        switch (item.getItemId()) {
        case R.id.help:
            ActivityUtil.openInfoPage(this, "export.html", "Export List Info");
            retVal = true;
            break;
        case R.id.export:
            startExport();
            retVal = true;
            break;
        default:
            retVal = super.onOptionsItemSelected(item);
            break;
        }
        return retVal;
    }

    /**
     * Rescans the export folder on demand and shows a short toast first.
     */
    public void onRefreshClick(View v) {
        Toast.makeText(this.getBaseContext(), "Refreshing list ...", Toast.LENGTH_SHORT).show();
        reloadList();
    }
}
