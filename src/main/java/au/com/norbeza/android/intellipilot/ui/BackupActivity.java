/*
 * Lets the user create, restore and delete zip backups of the app's preference file and its two
 * SQLite databases, kept in intellipilot/backup on external storage and listed newest first. The
 * static dbPaths table links the steps: provider queries fill in the real database paths, a backup
 * zips each file under its full path, and a restore maps each entry back by its bare file name.
 * Before a backup or restore, a database in WAL journal mode is switched to DELETE and reset
 * through its provider, and after a restore both providers are reset so they read the new files.
 * Create, restore and delete each run only after a confirmation dialog is accepted.
 */
package au.com.norbeza.android.intellipilot.ui;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.DialogInterface;
import android.os.Build;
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

import au.com.norbeza.android.intellipilot.AviationCode;
import au.com.norbeza.android.intellipilot.AviationProvider;
import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.FlightProvider;
import au.com.norbeza.android.intellipilot.MyFileAdapter;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.ActivityUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * An interface to handle backups of the DBs. Files are stored in the following paths:
 * 
 * /external/intellipilot/backup/somefile.zip
 */
public class BackupActivity extends AppCompatActivity {
    /**
     * Indexed table of the files to back up: 0 is the preference XML, 1 is flight.db and 2 is
     * aviation.db. These are defaults that guessPrefPath, refreshDbPaths and checkJournalModes
     * overwrite in place. Because the array is static, a replaced path lasts for the life of the
     * process and is shared by every instance of the activity. findPath scans it in this order.
     */
    static String[] dbPaths = new String[] {
            "/data/data/au.com.norbeza.android.intellipilot/shared_prefs/au.com.norbeza.android.intellipilot_preferences.xml",
            "/data/data/au.com.norbeza.android.intellipilot/databases/flight.db",
            "/data/data/au.com.norbeza.android.intellipilot/databases/aviation.db" };
    File externalDir;
    File backupDir;
    /**
     * Snapshot from the directory scan in onCreate; backupList copies it into a list the adapter
     * can change.
     */
    File[] backupFiles;
    /**
     * Rows of the list view; onContextItemSelected turns a context-menu position into a file
     * through this list.
     */
    ArrayList<File> backupList;
    ListView listView;
    ArrayAdapter<File> adapter;
    /**
     * Set only by createBackup, to the current time in GMT.
     */
    Calendar calendar;
    /**
     * Pattern for the timestamp in backup names. The time part has no separators, so the names
     * hold no colons. createBackup sets it to GMT before each use.
     */
    final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HHmmss");

    /**
     * Maps a bare file name from a zip entry to a full target path by suffix match, and the first
     * match wins; "flight.db" gives dbPaths[1]. It returns null when nothing matches, which makes
     * the output stream constructor in restore throw for that entry.
     */
    private String findPath(String fname) {
        for (String p : dbPaths) {
            if (p.endsWith(fname)) {
                Log.v("Backup", fname + "=" + p);
                return p;
            }
        }
        Log.v("Backup", "No match for fname!");
        return null;
    }

    /**
     * Refreshes all three paths as refreshDbPaths does. For each database whose journal mode reads
     * WAL in any letter case, it then switches the mode to DELETE and has the provider reset or
     * reopen the database. The providers are reached in-process through getLocalContentProvider
     * and cast to their concrete classes. Any exception there, such as a failed cast, is only
     * logged, and the other database is still checked. Below API ECLAIR nothing is checked and the
     * default paths stay.
     */
    private void checkJournalModes() {
        // get paths
        Log.v("Backup", "Guessing Pref Path ...");
        guessPrefPath();
        Log.v("Backup", "Pref Path guessed = " + dbPaths[0]);

        Log.v("Backup", "Checking FlightProvider ...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            try {
                // reset to delete journal mode
                ContentProviderClient cpc = getContentResolver().acquireContentProviderClient(FlightLog.Flight.CONTENT_URI);
                FlightProvider fp = (FlightProvider) cpc.getLocalContentProvider();
                String dbPath = fp.getDatabasePath();
                Log.v("Backup", "flight.db path=" + dbPath);
                if (dbPath != null)
                    dbPaths[1] = dbPath;
                String mode = fp.getJournalMode();
                Log.v("Backup", "flight.db isWAL=" + mode);
                // A null mode throws here and falls into the catch, which leaves that database as
                // it was.
                if ("WAL".equals(mode.toUpperCase())) {
                    Log.v("Backup", "Forcing flight.db DELETE");
                    mode = fp.setDeleteJournalMode();
                    Log.v("Backup", "flight.db disWAL=" + mode);
                    Log.v("Backup", "Reset flight.db DB");
                    fp.resetDatabase();
                }
                cpc.release();
            } catch (Exception e) {
                Log.v("Backup", "Error checking flight.db journal mode: " + e.getMessage());
            }
        else
            Log.v("Backup", "Cannot check flight.db journal mode for API=" + Build.VERSION.SDK_INT);

        Log.v("Backup", "Checking AviationProvider ...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            try {
                // reset to delete journal mode
                ContentProviderClient cpc = getContentResolver().acquireContentProviderClient(AviationCode.Airport.CONTENT_URI);
                AviationProvider ap = (AviationProvider) cpc.getLocalContentProvider();
                String dbPath = ap.getDatabasePath();
                Log.v("Backup", "aviation.db path=" + dbPath);
                if (dbPath != null)
                    dbPaths[2] = dbPath;
                String mode = ap.getJournalMode();
                Log.v("Backup", "aviation.db isWAL=" + mode);
                if ("WAL".equals(mode.toUpperCase())) {
                    Log.v("Backup", "Forcing aviation.db DELETE");
                    mode = ap.setJournalModeDelete();
                    Log.v("Backup", "aviation.db disWAL=" + mode);
                    Log.v("Backup", "Reset aviation.db DB");
                    ap.reopenDatabase();
                }
                cpc.release();
            } catch (Exception e) {
                Log.v("Backup", "Error checking aviation.db journal mode: " + e.getMessage());
            }
        else
            Log.v("Backup", "Cannot check aviation.db journal mode for API=" + Build.VERSION.SDK_INT);
    }

    /**
     * Keeps dbPaths[0] if it names a readable regular file. Otherwise it tries a fixed alternate
     * path, then a path relative to getFilesDir(), and stores the first one that is readable. If
     * none is readable, dbPaths[0] keeps its old value, and a later attempt to open it is reported
     * as an error.
     */
    private void guessPrefPath() {
        File f = new File(dbPaths[0]);
        Log.v("Backup", "Checking pref at " + dbPaths[0]);
        if (!f.isFile() || !f.canRead()) {
            // try other path templates
            String path = "/dbdata/databases/au.com.norbeza.android.intellipilot/shared_prefs/au.com.norbeza.android.intellipilot"
                    + "_preferences.xml";
            f = new File(path);
            Log.v("Backup", "Checking pref at " + path);
            if (f.isFile() && f.canRead())
                dbPaths[0] = path;
            else {
                // try locating using Android package location
                String packagePath = this.getFilesDir() + "/../shared_prefs/au.com.norbeza.android.intellipilot_preferences.xml";
                // getFilesDir() is the app's files folder, so going up one level reaches the
                // shared_prefs folder beside it.
                f = new File(packagePath);
                Log.v("Backup", "Checking pref at " + packagePath);
                if (f.isFile() && f.canRead())
                    dbPaths[0] = packagePath;
            }
        }
    }

    /**
     * Identify the DB file paths
     */
    private void refreshDbPaths() {
        // get paths
        Log.v("Backup", "Guessing Pref Path ...");
        // Runs the same three path lookups as checkJournalModes but leaves journal modes alone; a
        // null path from a provider keeps the default entry.
        guessPrefPath();
        Log.v("Backup", "Pref Path guessed = " + dbPaths[0]);

        Log.v("Backup", "Checking FlightProvider ...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            try {
                ContentProviderClient cpc = getContentResolver().acquireContentProviderClient(FlightLog.Flight.CONTENT_URI);
                ContentProvider cp = cpc.getLocalContentProvider();
                String dbPath = ((FlightProvider) cp).getDatabasePath();
                Log.v("Backup", "flight.db path=" + dbPath);
                if (dbPath != null)
                    dbPaths[1] = dbPath;
                cpc.release();
            } catch (Exception e) {
                Log.v("Backup", "Error finding flight.db path: " + e.getMessage());
            }
        else
            Log.v("Backup", "Cannot find flight.db path for API=" + Build.VERSION.SDK_INT);

        Log.v("Backup", "Checking AviationProvider ...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            try {
                ContentProviderClient cpc = getContentResolver().acquireContentProviderClient(AviationCode.Airport.CONTENT_URI);
                AviationProvider ap = (AviationProvider) cpc.getLocalContentProvider();
                String dbPath = ap.getDatabasePath();
                Log.v("Backup", "aviation.db path=" + dbPath);
                if (dbPath != null)
                    dbPaths[2] = dbPath;
                cpc.release();
            } catch (Exception e) {
                Log.v("Backup", "Error finding aviation.db path: " + e.getMessage());
            }
        else
            Log.v("Backup", "Cannot find aviation.db path for API=" + Build.VERSION.SDK_INT);
    }

    /**
     * Called once restore has written the files, so each provider resets or reopens its database
     * and sees the restored content. A failure is logged for that provider and does not stop the
     * other one.
     */
    private void resetProviders() {
        // reset the DBs
        Log.v("Backup", "Resetting FlightProvider ...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            try {
                ContentProviderClient cpc = getContentResolver().acquireContentProviderClient(FlightLog.Flight.CONTENT_URI);
                ContentProvider cp = cpc.getLocalContentProvider();
                ((FlightProvider) cp).resetDatabase();
                cpc.release();
            } catch (Exception e) {
                Log.v("Backup", "Error resetting flight.db path: " + e.getMessage());
            }
        else
            Log.v("Backup", "Cannot reset flight.db path for API=" + Build.VERSION.SDK_INT);

        Log.v("Backup", "Resetting AviationProvider ...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
            try {
                ContentProviderClient cpc = getContentResolver().acquireContentProviderClient(AviationCode.Airport.CONTENT_URI);
                AviationProvider ap = (AviationProvider) cpc.getLocalContentProvider();
                ap.reopenDatabase();
                cpc.release();
            } catch (Exception e) {
                Log.v("Backup", "Error resetting aviation.db path: " + e.getMessage());
            }
        else
            Log.v("Backup", "Cannot reset aviation.db path for API=" + Build.VERSION.SDK_INT);
    }

    /**
     * Closes c if it is not null and only logs a failure, so cleanup in a catch block cannot throw
     * over the original error.
     */
    private static void closeQuietly(Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (Exception e) {
            Log.v("Backup", "Error closing file: " + e.getMessage());
        }
    }

    /**
     * Writes each zip entry over the live file with the same name in dbPaths, after the paths are
     * refreshed and WAL mode is left. An entry whose target cannot be opened is skipped, and its
     * message is added to the completion dialog. An error while reading the zip or writing a file
     * stops the restore and shows an error dialog, and files already written stay in place.
     * Example: the entry "/data/data/.../databases/aviation.db" is cut by File.getName to
     * "aviation.db", which findPath maps to dbPaths[2].
     */
    public void restore(File f) {
        refreshDbPaths();
        // As before a backup, a database in WAL mode is switched to DELETE first, so that closing
        // it later writes no old WAL pages into the restored file.
        checkJournalModes();
        BufferedOutputStream dest = null;
        ZipInputStream zis = null;
        try {
            FileInputStream fis = new FileInputStream(f);
            CheckedInputStream checksum = new CheckedInputStream(fis, new Adler32());
            zis = new ZipInputStream(new BufferedInputStream(checksum));
            ZipEntry entry;
            StringBuffer errs = new StringBuffer();
            // getNextEntry also skips whatever is left of the previous entry, so the continue
            // after a failed open moves on to the next entry.
            while ((entry = zis.getNextEntry()) != null) {
                System.out.println("Extracting: " + entry);
                int count;
                byte data[] = new byte[2048];
                try {
                    // Only the last part of the entry name is used, so entries stored under other
                    // absolute paths still map onto this device's paths.
                    FileOutputStream fos = new FileOutputStream(findPath(new File(entry.getName()).getName()));
                    dest = new BufferedOutputStream(fos, 2048);
                } catch (Exception e) {
                    errs.append("\nError: " + e.getMessage());
                    continue;
                }
                // read returns -1 at the end of the current entry, not at the end of the archive.
                while ((count = zis.read(data, 0, 2048)) != -1) {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
            }
            zis.close();
            // The providers are reset only after every entry is written and the zip is closed.
            resetProviders();
            new AlertDialog.Builder(this).setTitle("Restore Complete").setMessage("Restore completed" + errs.toString())
                    .setPositiveButton(android.R.string.ok, null).show();
        } catch (Exception e) {
            closeQuietly(dest);
            closeQuietly(zis);
            new AlertDialog.Builder(this).setTitle("Restore Error").setMessage(e.getMessage()).setNegativeButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * The row is removed whatever delete returns.
     */
    public void deleteBackup(File f) {
        f.delete();
        adapter.remove(f);
    }

    /**
     * Writes a new zip named backup_<GMT timestamp>_<version string>-9.zip, where 9 is the DB
     * version that the restore menu compares against. Each file in dbPaths becomes one entry named
     * by its full absolute path. A file that cannot be opened is skipped, and its message is added
     * to the completion dialog. On success the new file is inserted at position 0, which keeps the
     * list newest first.
     */
    public void createBackup() {
        // check journal modes
        checkJournalModes();

        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        timestampFormat.setTimeZone(calendar.getTimeZone());
        File zipFile = new File(backupDir, "backup_" + timestampFormat.format(calendar.getTime()) + "_" + getString(R.string.version)
                + "-9.zip");
        // A backup started in the same second has the same name, so it replaces the earlier one.
        if (zipFile.exists())
            zipFile.delete();
        ZipOutputStream out = null;
        BufferedInputStream origin = null;
        try {
            FileOutputStream dest = new FileOutputStream(zipFile);
            CheckedOutputStream checksum = new CheckedOutputStream(dest, new Adler32());
            out = new ZipOutputStream(new BufferedOutputStream(checksum));
            byte[] buffer = new byte[2048];
            StringBuffer errs = new StringBuffer();
            for (int i = 0; i < dbPaths.length; i++) {
                try {
                    FileInputStream fi = new FileInputStream(dbPaths[i]);
                    origin = new BufferedInputStream(fi, 2048);
                } catch (Exception e) {
                    errs.append("\nError: " + e.getMessage());
                    continue;
                }
                // The entry keeps the full source path; restore uses only its last part.
                ZipEntry entry = new ZipEntry(dbPaths[i]);
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(buffer, 0, 2048)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.closeEntry();
                origin.close();
            }
            out.close();
            adapter.insert(zipFile, 0);
            new AlertDialog.Builder(this).setTitle("Backup Complete").setMessage("Backup completed" + errs.toString())
                    .setPositiveButton(android.R.string.ok, null).show();
        } catch (Exception e) {
            closeQuietly(origin);
            closeQuietly(out);
            // a backup that stopped part way is no backup
            zipFile.delete();
            new AlertDialog.Builder(this).setTitle("Backup Error").setMessage(e.getMessage()).setNegativeButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Handles the three ids added in onCreateContextMenu: 1 restores, 2 deletes and 3 creates.
     * Each action runs only from the OK button of its dialog. The selected row position picks the
     * file from backupList.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        // Get the info on which item was selected
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("Backup", "bad menuInfo", e);
            return false;
        }

        switch (item.getItemId()) {
        case 1: // restore a backup
            // Declared final so the dialog's listener can use it when OK is pressed later.
            final File fr = backupList.get(info.position);
            String fname = fr.getName();
            // backup names end in _<app version>-<db version>.zip
            String vstring = fname.substring(fname.lastIndexOf("_") + 1, fname.lastIndexOf(".zip"));
            String[] vparts = vstring.split("-");
            String msg = "Are you sure that you want to restore? This will overwrite all your data.";
            // A mismatch in either part only adds a warning to the message; the user can still go
            // ahead with the restore.
            if (!vparts[0].equals(getString(R.string.version)) || !vparts[1].equals(String.valueOf(9)))
                msg += "\n\nThe backup was made using v" + vparts[0] + " (DB " + vparts[1] + ") of intelliPilot"
                        + ", which is different from the running version v" + getString(R.string.version) + " (DB 9).\n\n"
                        + "If you continue to restore, this might render intelliPilot inoperable.";
            new AlertDialog.Builder(this).setTitle("Restore Confirmation").setMessage(msg).setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BackupActivity.this.restore(fr);
                        }
                    }).show();
            return true;

        case 2: // delete a backup
            final File fd = backupList.get(info.position);
            new AlertDialog.Builder(this).setTitle("Delete Confirmation")
                    .setMessage("Are you sure that you want to delete? This will remove the backup file.")
                    .setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BackupActivity.this.deleteBackup(fd);
                        }
                    }).show();
            return true;

        case 3: // create a backup
            new AlertDialog.Builder(this)
                    .setTitle("Backup Confirmation")
                    .setMessage(
                            "Please confirm to proceed with the backup. Note also that backup does not always work properly, so to be safe, please also do an export and select ALL information to include.")
                    .setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BackupActivity.this.createBackup();
                        }
                    }).show();
            return true;
        }

        return false;
    }

    /**
     * Sets up the list view, then checks external storage. If storage is not mounted, an alert
     * finishes the activity on OK and the list gets no adapter. Otherwise it makes sure
     * intellipilot/backup exists and lists the regular files in it whose names start with
     * "backup_".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

     // enable action bar back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        setContentView(R.layout.activity_backup);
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
                            BackupActivity.this.finish();
                        }
                    }).show();
        } else {
            externalDir = Environment.getExternalStorageDirectory();
            backupDir = new File(externalDir, "intellipilot/backup");
            // If mkdirs fails, the alert is shown but listing still runs. listFiles then gives
            // null, which is handled below as an empty list.
            if (!backupDir.exists())
                if (!backupDir.mkdirs()) {
                    new AlertDialog.Builder(this).setTitle("Create backup directory Error")
                            .setMessage("Failed to create backup directory. Exiting.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BackupActivity.this.finish();
                                }
                            }).show();
                }

            // load existing backups
            backupFiles = backupDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile() && pathname.getName().startsWith("backup_");
                }
            });
            if (backupFiles == null) {
                backupFiles = new File[0];
            }
            // sort desc by date
            Arrays.sort(backupFiles, new Comparator() {
                // Puts the later lastModified first, so times 200 and 100 sort as 200, 100, which
                // makes the newest backup the first row. compare casts the raw Objects to File and
                // calls this method.
                public int compareFiles(File o1, File o2) {
                    return Long.valueOf(o2.lastModified()).compareTo(o1.lastModified());
                }

                public int compare(Object o1, Object o2) {
                    return compareFiles((File) o1, (File) o2);
                }
            });
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size.
            backupList = new ArrayList<File>(Arrays.asList(backupFiles));
            adapter = new MyFileAdapter(this, R.layout.backup_item, backupList);
            ((MyFileAdapter) adapter).setShowVersion(true);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Adds the same three entries for any row, and ids 1, 2 and 3 are what onContextItemSelected
     * switches on. The cast only serves to leave the menu empty when the menu info is of another
     * type.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        // Get the info on which item was selected
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e("Backup", "bad menuInfo", e);
            return;
        }

        menu.setHeaderTitle("Backup/restore");
        menu.add(0, 1, 0, R.string.menu_restore_backup);
        menu.add(0, 2, 0, R.string.menu_delete_backup);
        menu.add(0, 3, 0, R.string.menu_create_backup);
    }

    /* Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.backup_menu, menu);
        return true;
    }

    /**
     * Help opens backup.html. The backup item asks for the same confirmation as context item 3
     * before it calls createBackup. Other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;
        switch (item.getItemId()) {
        case R.id.help:
            ActivityUtil.openInfoPage(this, "backup.html", "Backup/Restore Info");
            retVal = true;
            break;
        case R.id.backup:
            new AlertDialog.Builder(this)
                    .setTitle("Backup Confirmation")
                    .setMessage(
                            "Please confirm to proceed with the backup. Note also that backup does not always work properly, so to be safe, please also do an export and select ALL information to include.")
                    .setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BackupActivity.this.createBackup();
                        }
                    }).show();
            retVal = true;
            break;
        default:
            retVal = super.onOptionsItemSelected(item);
            break;
        }
        return retVal;
    }
}
