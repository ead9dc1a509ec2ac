/*
 * Serves airport and country rows from a prebuilt SQLite database through the content-provider
 * interface. On creation, the asset copy of the database is written over the database file
 * whenever the file is missing or its stored version is below DATABASE_VERSION. The helper then
 * opens that file lazily. A static UriMatcher maps each URI to one of four codes, and query,
 * update, delete, getType and insert all branch on them. Item URIs add an _id restriction taken
 * from the path. Writes notify observers of the affected URI, and the journal-mode and reopen
 * helpers act on the helper currently held.
 */
package au.com.norbeza.android.intellipilot;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import au.com.norbeza.android.intellipilot.AviationCode.Airport;
import au.com.norbeza.android.intellipilot.AviationCode.Country;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Provides aviation database.
 *
 */
public class AviationProvider extends ContentProvider {
    private static final String TAG = "AviationProvider";

    private static final String DATABASE_NAME = "aviation.db";
    
    /**
     * ensureDatabase recopies the asset whenever the file's stored version is below this value.
     * SQLiteOpenHelper also compares against it when deciding to call onUpgrade.
     */
    private static final int DATABASE_VERSION = 3;
    
    /**
     * Holds the same column name as BaseColumns._ID. The update path for single airports uses it
     * where the other paths use Airport._ID.
     */
    private static final String AIRPORT_ID = "_id";
    private static final String CREATED = "created";
    private static final String MODIFIED = "modified";
    private static final String NAME = "name";

    private static final String AUTHORITY = "au.com.norbeza.android.intellipilot.Aviation";

    /**
     * Filled in the static block. Any unregistered URI gives NO_MATCH and reaches the throwing
     * default branch of each switch.
     */
    private static final UriMatcher uriMatcher;
    private static final int AIRPORTS = 1;
    private static final int AIRPORTID = 2;
    private static final int COUNTRIES = 3;
    private static final int COUNTRYID = 4;

    /**
     * Replaced by reopenDatabase. Every other method fetches its database handle from whichever
     * helper is current.
     */
    private AviationDbHelper dbHelper;

    /**
     * Passed to SQLiteQueryBuilder as projection maps. Requested columns must appear here as keys,
     * and a null projection selects every mapped column.
     */
    private static HashMap<String, String> airportProjection;
    private static HashMap<String, String> countryProjection;

    /**
     * This class helps open, create, and upgrade the database file.
     */
    private static class AviationDbHelper extends SQLiteOpenHelper {
        private final Context context;

        AviationDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        /**
         * Opens the file directly in read-only mode rather than through the helper, so no onCreate
         * or onUpgrade runs. Returns the file's user_version, or -1 when it cannot be opened.
         */
        private int getExistingDbVersion() {
            SQLiteDatabase existingDB = null;
            try {
                existingDB = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), null,
                        SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException ex) {
                Log.w(TAG, "Aviation DB does not exist.");
                // database does not exist
            }
            int oldVersion;
            if (existingDB == null) {
                oldVersion = -1;
            } else {
                oldVersion = existingDB.getVersion();
                existingDB.close();
            }
            Log.w(TAG, "DB version = " + oldVersion);
            return oldVersion;
        }

        /**
         * Overwrites the database file with the asset's bytes, 1024 bytes at a time, until read
         * returns 0 or less. Both streams are closed in finally even if the copy fails, and the
         * output stream is skipped if it was never opened.
         */
        private void copyDatabaseFromAssets() throws IOException {
            Log.w(TAG, "Copying aviation DB.");
            InputStream in = context.getAssets().open("aviation.mp3");
            OutputStream out = null;
            try {
                out = new FileOutputStream(context.getDatabasePath(DATABASE_NAME));
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                out.flush();
            } finally {
                if (out != null) {
                    out.close();
                }
                in.close();
            }
        }

        /**
         * Must run before any query. The first open afterwards then sees the copied file rather
         * than an empty one.
         */
        public void ensureDatabase() {
            // No need to copy a compatible database if exists
            if (getExistingDbVersion() < DATABASE_VERSION) {
                // Opening through the helper makes it open or create the file at the database
                // path. close() then drops that connection so the copy does not write under an
                // open handle.
                this.getReadableDatabase(); // Ensure that we can open the DB we
                // are going to override
                close();
                try {
                    copyDatabaseFromAssets();
                } catch (IOException ioe) {
                    // The IOException becomes an Error, so provider creation fails rather than
                    // running against an incomplete file.
                    throw new Error("Error copying airport database from assets");
                }
            }
        }

        /**
         * Intentionally empty: the tables come from the copied asset, not from SQL here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * Makes no schema changes. Case 1 has no break, so an upgrade from version 1 logs both
         * messages. Other old versions log nothing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion > oldVersion) {
                switch (oldVersion) {
                case 1:
                    Log.w(TAG, "No need to upgrade DB from version 1 to " + newVersion);
                case 2:
                    Log.w(TAG, "No need to upgrade DB from version 2 to " + newVersion);
                }
            } else {
                Log.w(TAG, "Don't know how to downgrade. Will not touch database and hope they are compatible.");
            }
        }    
    }

    /**
     * Runs ensureDatabase at provider creation. A copy failure therefore throws here, before any
     * URI is served.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new AviationDbHelper(getContext());
        dbHelper.ensureDatabase();
        return true;
    }

    /**
     * Picks the table, projection map and any _id restriction from the URI; the matched number is
     * path segment 1. Example: .../airports/42 queries airports WHERE _id=42 with no default
     * order, while .../airports sorts by icao unless the caller gives an order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String defaultOrderBy = null;
        switch (uriMatcher.match(uri)) {
        case AIRPORTS:
            qb.setTables("airports");
            qb.setProjectionMap(airportProjection);
            defaultOrderBy = "icao";
            break;
        case AIRPORTID:
            qb.setTables("airports");
            qb.setProjectionMap(airportProjection);
            qb.appendWhere(Airport._ID + "=" + uri.getPathSegments().get(1));
            break;
        case COUNTRIES:
            qb.setTables("countries");
            qb.setProjectionMap(countryProjection);
            defaultOrderBy = "name";
            break;
        case COUNTRYID:
            qb.setTables("countries");
            qb.setProjectionMap(countryProjection);
            qb.appendWhere(Country._ID + "=" + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;
        // Both null and empty sortOrder fall back to the table default. That default is null for
        // item URIs.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = defaultOrderBy;
        } else {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data
        // changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Item URIs AND the path id with the caller's where clause, in parentheses. Example:
     * .../airports/5 with "name=?" deletes using "_id=5 AND (name=?)". Observers are notified even
     * when no row was deleted.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
        case AIRPORTS:
            count = db.delete("airports", where, whereArgs);
            break;
        case AIRPORTID:
            String airportId = uri.getPathSegments().get(1);
            count = db.delete("airports", Airport._ID + "=" + airportId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case COUNTRIES:
            count = db.delete("countries", where, whereArgs);
            break;
        case COUNTRYID:
            String countryId = uri.getPathSegments().get(1);
            count = db.delete("countries", Country._ID + "=" + countryId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI for delete " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns a dir MIME type for table URIs and an item type for id URIs. Any other URI throws.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
        case AIRPORTS:
            type = "vnd.android.cursor.dir/vnd.norbeza.airport";
            break;
        case AIRPORTID:
            type = "vnd.android.cursor.item/vnd.norbeza.airport";
            break;
        case COUNTRIES:
            type = "vnd.android.cursor.dir/vnd.norbeza.country";
            break;
        case COUNTRYID:
            type = "vnd.android.cursor.item/vnd.norbeza.country";
            break;
        default:
            throw new IllegalArgumentException("Unknown URI for getType " + uri);
        }
        return type;
    }

    /**
     * Only the two table URIs are accepted; id URIs throw. The values are copied first, so filling
     * in defaults never changes the caller's object.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Log.i(TAG, "Provider insert uri " + uri);
        
        final Uri insertedToUri;
            // If no values are passed in then create an empty one
        ContentValues valuesCopy;
        if (values != null) {
            valuesCopy = new ContentValues(values);
        } else {
            valuesCopy = new ContentValues();
        }
        
        switch (uriMatcher.match(uri)) {
            case AIRPORTS:
                insertedToUri = insertAirport(uri, valuesCopy);
                break;
            case COUNTRIES:
                insertedToUri = insertCountry(uri, valuesCopy);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI for insert " + uri);
        }
        return insertedToUri;
    }    
    
    /**
     * Fills every missing column with a default. Created and modified get the same millisecond
     * timestamp, and NAME serves as the null-column hack. SQLite returns -1 on failure, so only a
     * positive id produces the new item URI, which is then notified and returned; otherwise
     * SQLException is thrown. Called directly, it writes the defaults into the passed values.
     */
    public Uri insertAirport(Uri uri, ContentValues values) {
        // Make sure that the fields are all set
        Long now = Long.valueOf(System.currentTimeMillis());
        if (!values.containsKey(CREATED)) {
            values.put(CREATED, now);
        }
        if (!values.containsKey(MODIFIED)) {
            values.put(MODIFIED, now);
        }
        if (!values.containsKey(NAME)) {
            values.put(NAME, "");
        }
        if (!values.containsKey("longitude")) {
            values.put("longitude", 0);
        }
        if (!values.containsKey("latitude")) {
            values.put("latitude", 0);
        }
        if (!values.containsKey("altitude")) {
            values.put("altitude", 0);
        }
        if (!values.containsKey("notes")) {
            values.put("notes", "");
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert("airports", NAME, values);
        // If the insert succeeded, then the rowId is positive
        if (rowId > 0) {
            Uri airportUri = ContentUris.withAppendedId(Airport.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(airportUri, null);
            return airportUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }    

    /**
     * Defaults only the two timestamps, so name and code must come from the caller. Success and
     * failure are handled as in insertAirport.
     */
    public Uri insertCountry(Uri uri, ContentValues values) {
        // Make sure that the fields are all set
        Long now = Long.valueOf(System.currentTimeMillis());
        if (!values.containsKey(CREATED)) {
            values.put(CREATED, now);
        }
        if (!values.containsKey(MODIFIED)) {
            values.put(MODIFIED, now);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert("countries", NAME, values);
        // If the insert succeeded, then the rowId is positive
        if (rowId > 0) {
            Uri countryUri = ContentUris.withAppendedId(Country.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(countryUri, null);
            return countryUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Going through the helper means this may itself open the file and trigger onUpgrade.
     */
    public String getDatabasePath() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.getPath();
    }

    public String getJournalMode() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("PRAGMA journal_mode", null);
        c.moveToNext();
        String mode = c.getString(0);
        c.close();
        return mode;
    }

    public String setJournalModeDelete() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("PRAGMA journal_mode=DELETE", null);
        c.moveToNext();
        String mode = c.getString(0);
        c.close();
        return mode;
    }

    /**
     * Closes the old helper's connections. ensureDatabase is not called here, so the new helper
     * opens the existing file on its next access.
     */
    public void reopenDatabase() {
        dbHelper.close();
        dbHelper = new AviationDbHelper(getContext());
    }

    /**
     * The values go to SQLite unchanged; unlike insert, modified is not filled here. Item URIs
     * combine the id and the where clause as delete does, and observers of the URI are notified
     * with the row count returned.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
        case AIRPORTS:
            count = db.update("airports", values, where, whereArgs);
            break;
        case AIRPORTID:
            String airportId = uri.getPathSegments().get(1);
            count = db.update("airports", values, AIRPORT_ID + "=" + airportId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        case COUNTRIES:
            count = db.update("countries", values, where, whereArgs);
            break;
        case COUNTRYID:
            String countryId = uri.getPathSegments().get(1);
            count = db.update("countries", values, Country._ID + "=" + countryId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI for update " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    static {
        // '#' matches only a numeric segment, so .../airports/abc gets NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "airports", AIRPORTS);
        uriMatcher.addURI(AUTHORITY, "airports/#", AIRPORTID);
        uriMatcher.addURI(AUTHORITY, "countries", COUNTRIES);
        uriMatcher.addURI(AUTHORITY, "countries/#", COUNTRYID);

        // Identity mappings: each exposed column name maps to itself.
        airportProjection = new HashMap<String, String>();
        airportProjection.put(Airport._ID, Airport._ID);
        airportProjection.put("name", "name");
        airportProjection.put("city", "city");
        airportProjection.put("state", "state");
        airportProjection.put("country", "country");
        airportProjection.put("icao", "icao");
        airportProjection.put("iata", "iata");
        airportProjection.put("faa", "faa");
        airportProjection.put("longitude", "longitude");
        airportProjection.put("latitude", "latitude");
        airportProjection.put("altitude", "altitude");
        airportProjection.put("tz", "tz");
        airportProjection.put("dst", "dst");
        airportProjection.put("notes", "notes");
        airportProjection.put("created", "created");
        airportProjection.put("modified", "modified");
        airportProjection.put("system", "system");

        countryProjection = new HashMap<String, String>();
        countryProjection.put(Country._ID, Country._ID);
        countryProjection.put("code", "code");
        countryProjection.put("name", "name");
        countryProjection.put("created", "created");
        countryProjection.put("modified", "modified");
    }

}
