/*
 * Stores a pilot's flight log in a local SQLite file and serves it through Android's
 * ContentProvider interface, so callers work with content URIs instead of SQL. The tables hold
 * flights, aircraft registrations, aircraft, and per-aircraft stored totals. A static UriMatcher,
 * filled in the static block at the end, turns each URI path into an integer code. query, getType,
 * insert, delete and update each switch on that code to pick a table and, for "/#" paths, an _id
 * row filter. The nested DatabaseHelper owns the schema: it builds version 9 directly for new
 * files and migrates older files step by step. Successful inserts, and every delete and update,
 * notify the ContentResolver, and query cursors watch their URI.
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
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class FlightProvider extends ContentProvider
{
	/**
	 * Built once in the static block. match() returns one of the codes below, or
	 * UriMatcher.NO_MATCH for any other URI. Every switch in this class sends NO_MATCH to its
	 * default branch, which throws IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Match codes, compared only for equality, so their values need only be distinct. Each table's
	 * collection code is paired with a single-row code for its "/#" path, whose row id is path
	 * segment 1. SUMMARY_AIRCRAFT is 12, out of sequence with its neighbours, which changes
	 * nothing.
	 */
	private static final int FLIGHTS = 1;
	private static final int FLIGHT_ID = 2;
	private static final int REGOS = 3;
	private static final int REGO_ID = 4;
	private static final int AIRCRAFTS = 5;
	private static final int AIRCRAFTS_ID = 6;
	/**
	 * The summary and flight-number codes are read-only views with no "/#" form. insert, update
	 * and delete fall to their default branch and throw for them.
	 */
	private static final int SUMMARY = 7;
	private static final int SUMMARY_AIRCRAFT = 12;
	/**
	 * Flights grouped by flight_num: query passes flight_num as the GROUP BY clause for this code.
	 */
	private static final int FLIGHT_NUMS= 8;
	private static final int PAST_HOURS = 9;
	private static final int PAST_HOUR_ID = 10;
	private static final int SUMMARY_PAST_HOURS = 11;
	
	/**
	 * Identity maps from requested column name to table column, handed to SQLiteQueryBuilder. With
	 * a map set, a null projection selects every column in the map, and a requested column absent
	 * from the map is rejected by the builder. A column added to a table must therefore also be
	 * added to its map before callers can select it.
	 */
	private static HashMap<String, String> flightsProjectionMap;
	private static HashMap<String, String> regosProjectionMap;
	private static HashMap<String, String> aircraftsProjectionMap;
	private static HashMap<String, String> pastHoursProjectionMap;

	/**
	 * Opens flight.db at schema version 9. The framework calls onCreate when the file has no
	 * schema yet and onUpgrade when the stored version is older. Neither runs until a database is
	 * first requested.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			// The version 9 here must match the case label in onUpgrade that ends the fall-through
			// with break. Raising it needs a new migration case for 9, placed before that break,
			// so older files reach the new schema.
			super(context, "flight.db", null, 9);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Builds the full version 9 schema in one go rather than replaying the migrations.
			// Every column and index that onUpgrade adds must also appear here, or new installs
			// and upgraded installs end up with different tables.
			Log.i("FlightProvider", "Flight Provider onCreate");
			
			db.execSQL(
            	"CREATE TABLE flights (" +
				"_id INTEGER PRIMARY KEY," +
				"depart_date DATE," +
				"depart_time TIME," +
				"from_airport TEXT," +
				"arrive_date DATE," +
				"arrive_time TIME," +
				"to_airport TEXT," +
				"duration REAL," +
				"flight_num TEXT," +
				"captain TEXT," +
				"rego TEXT," +
				"aircraft TEXT," +
				"approach TEXT," +
				"app_ils1 INTEGER," +
				"app_ils2 INTEGER," +
				"app_ils3a INTEGER," +
				"app_ils3b INTEGER," +
				"app_lnav INTEGER," +
				"app_lpv INTEGER," +
				"app_vor INTEGER," +
				"app_ndb INTEGER," +
				"app_loc INTEGER," +
				"app_rnav INTEGER," +
				"app_tacan INTEGER," +
				"app_par INTEGER," +
				"app_vis INTEGER," +
				"app_mls INTEGER," +
				"app_asr INTEGER," +
				"app_sdf INTEGER," +
				"app_hold INTEGER," +
				"app_bc INTEGER," +
				"app_goaround INTEGER," +
				"num_day_takeoff INTEGER," +
				"num_day_landings INTEGER," +
				"num_night_takeoff INTEGER," +
				"num_night_landings INTEGER," +
				"time_instructions REAL," +
				"time_simulated_instrument REAL," +
				"time_day_p1 REAL," +
				"time_day_p2 REAL," +
				"time_day_dual REAL," +
				"time_day_icus REAL," +
				"time_day_instruct REAL," +
				"time_night_p1 REAL," +
				"time_night_p2 REAL," +
				"time_night_dual REAL," +
				"time_night_icus REAL," +
				"time_night_instruct REAL," +
				"time_total_p1 REAL," +
				"time_total_p2 REAL," +
				"time_total_dual REAL," +
				"time_total_icus REAL," +
				"time_total_instruct REAL," +
				"comments TEXT," +
				"airport_code_type TEXT," +
				"schedule TEXT," +
				"flying TEXT," +
				"xc TEXT," +
				"time_xc REAL," +
				"deadhead TEXT," +
				"time_deadhead REAL," +
				"simulator TEXT," +
				"position1 TEXT," +
				"name1 TEXT," +
				"position2 TEXT," +
				"name2 TEXT," +
				"position3 TEXT," +
				"name3 TEXT," +
				"position4 TEXT," +
				"name4 TEXT," +
				"position5 TEXT," +
				"name5 TEXT," +
				"position6 TEXT," +
				"name6 TEXT," +
				"crew_comments TEXT," +
				"trip_id TEXT," +
				"trip_notes TEXT," +
				"duty_start_date DATE," +
				"duty_start_time TIME," +
				"duty_end_date DATE," +
				"duty_end_time TIME," +
				"duty_hours TIME," +
				"created TIMESTAMP," +
				"modified TIMESTAMP" +
				");"
			);
			// The descending depart_date index matches query's default "depart_date DESC,
			// depart_time DESC" ordering for the flights collection. The others cover route,
			// flight number, aircraft and registration columns.
			db.execSQL("CREATE INDEX flights_depdate ON flights (depart_date desc)");
			db.execSQL("CREATE INDEX flights_route ON flights (from_airport, to_airport)");
			db.execSQL("CREATE INDEX flights_flightnum ON flights (flight_num)");
			db.execSQL("CREATE INDEX flights_aircraft ON flights (aircraft)");
			db.execSQL("CREATE INDEX flights_rego ON flights (rego)");
			
			db.execSQL(
		    	"CREATE TABLE regos (" +
	    		"_id INTEGER PRIMARY KEY," +
	    		"name TEXT NOT NULL," +
	    		"type TEXT," +
	    		"notes TEXT," +
	    		"created TIMESTAMP," +
	    		"modified TIMESTAMP" +
	    		");"
	    	);
	    	// Unique on name. A second rego with an existing name makes SQLiteDatabase.insert
	    	// return -1, which insertRego turns into an SQLException.
	    	db.execSQL("CREATE UNIQUE INDEX rego_name ON regos (name)");
	    	
	    	db.execSQL(
		    	"CREATE TABLE aircrafts (" +
	    		"_id INTEGER PRIMARY KEY," +
	    		"name TEXT NOT NULL," +
	    		"type TEXT," +
	    		"engine TEXT," +
	    		"engine_count TEXT," +
	    		"simulator TEXT," +
	    		"notes TEXT," +
	    		"created TIMESTAMP," +
	    		"modified TIMESTAMP" +
	    		");"
	    	);
	    	// Unique on name, so insertAircraft throws for a duplicate aircraft name just as
	    	// insertRego does for regos.
	    	db.execSQL("CREATE UNIQUE INDEX aircrafts_name ON aircrafts (name)");
	    	
			// One row of stored totals per aircraft. The tot_ column names are the same aliases
			// the SUMMARY query gives its flight sums. As a result, SUMMARY and SUMMARY_PAST_HOURS
			// return identically named columns.
			db.execSQL(
	            	"CREATE TABLE pasthours (" +
					"_id INTEGER PRIMARY KEY," +
					"aircraft TEXT," +
					"num_flights INTEGER," +
					"tot_duration REAL," +
					"tot_num_day_takeoff INTEGER," +
					"tot_num_day_landings INTEGER," +
					"tot_num_night_takeoff INTEGER," +
					"tot_num_night_landings INTEGER," +
					"tot_num_takeoff INTEGER," +
					"tot_num_landings INTEGER," +
					"tot_time_instruments REAL," +
					"tot_time_sim_instruments REAL," +
					"tot_time_xc REAL," +
					"tot_time_deadhead REAL," +
					"tot_time_day_p1 REAL," +
					"tot_time_day_p2 REAL," +
					"tot_time_day_dual REAL," +
					"tot_time_day_icus REAL," +
					"tot_time_day_instruct REAL," +
					"tot_time_night_p1 REAL," +
					"tot_time_night_p2 REAL," +
					"tot_time_night_dual REAL," +
					"tot_time_night_icus REAL," +
					"tot_time_night_instruct REAL," +
					"tot_time_p1 REAL," +
					"tot_time_p2 REAL," +
					"tot_time_dual REAL," +
					"tot_time_icus REAL," +
					"tot_time_instruct REAL," +
					"tot_duty_hours TIME," +
					"notes TEXT," +
					"created TIMESTAMP," +
					"modified TIMESTAMP" +
					");"
				);
			// Unique on aircraft, so there is at most one totals row per aircraft name. A
			// duplicate makes insertPastHours throw.
			db.execSQL("CREATE UNIQUE INDEX pasthours_aircraft ON pasthours (aircraft)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Migrates an older file in place by running each version step from the stored version
			// up to 9. Unknown stored versions are rebuilt from scratch instead.
			Log.w("FlightProvider", "Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
		
			// A stored version that is not older leaves the file untouched, whatever schema it
			// has.
			if (newVersion <= oldVersion) {
				Log.w("FlightProvider", "Don't know how to downgrade. Will not touch database and hope they are compatible.");
				return;
			}
			
	        // None of the cases from 1 to 8 has a break. Starting at the stored version, each case
	        // applies one step and falls into the next, until case 9 breaks. For example, a
	        // version 3 file runs the steps for 3, 4, 5, 6, 7 and 8 in that order. Each step
	        // relies on columns and tables that earlier steps created, so steps must stay in
	        // ascending order.
	        switch (oldVersion) {
	        	// Step from version 1: adds the flying flag and four crew position/name pairs, the
	        	// route index and the regos table.
	        	case 1:
					db.execSQL("CREATE INDEX flights_route ON flights (from_airport, to_airport)");
					db.execSQL("ALTER TABLE flights ADD COLUMN flying TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN position1 TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN name1 TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN position2 TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN name2 TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN position3 TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN name3 TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN position4 TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN name4 TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN crew_comments TEXT");
					
					db.execSQL(
				    	"CREATE TABLE regos (" +
			    		"_id INTEGER PRIMARY KEY," +
			    		"name TEXT NOT NULL," +
			    		"type TEXT," +
			    		"notes TEXT," +
			    		"created TIMESTAMP," +
			    		"modified TIMESTAMP" +
			    		");"
			    	);
			    	db.execSQL("CREATE UNIQUE INDEX rego_name ON regos (name)");
			    	
			    	// Seeds regos with one row per distinct rego found in existing flights, taking
			    	// type from that group's aircraft value. GROUP BY yields each rego once, so
			    	// the unique name index is not hit by repeats.
			    	db.execSQL("INSERT INTO regos(name,type"
			    			+ ") SELECT rego,aircraft FROM flights GROUP BY rego");
			    	
					// Every existing flight is given the same crew positions and flying flag, and
					// empty names, because the columns are new and hold nothing yet.
					db.execSQL("UPDATE flights SET position1='Captain', position2='Co-pilot', flying='Y'"
							+ ", name1='', name2='', name3='', name4=''");
					
		        // Step from version 2: adds the instruct times and the xc and simulator flags.
		        // Existing flights get 'N' for both flags and '' for both instruct times.
		        case 2:
					db.execSQL("ALTER TABLE flights ADD COLUMN time_day_instruct REAL");
					db.execSQL("ALTER TABLE flights ADD COLUMN time_night_instruct REAL");
					db.execSQL("ALTER TABLE flights ADD COLUMN xc TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN simulator TEXT");
					
					db.execSQL("UPDATE flights SET xc='N', simulator"
							+ "='N', time_day_instruct='', time_night_instruct=''");
					
					
		        // For example, a stored duration of 1.5 becomes 90. Because this step runs only
		        // for files stored at version 3 or lower, each file is multiplied once. The ''
		        // that step 2 wrote into the instruct columns becomes 0 here, since SQLite treats
		        // '' as 0 in arithmetic.
		        case 3:	// Convert all time fields from hours to minutes
					db.execSQL("UPDATE flights SET "
							+ "duration=duration*60, "
							+ "time_instructions=time_instructions*60, "
							+ "time_day_p1=time_day_p1*60, "
							+ "time_night_p1=time_night_p1*60, "
							+ "time_day_p2=time_day_p2*60, "
							+ "time_night_p2=time_night_p2*60, "
							+ "time_day_dual=time_day_dual*60, "
							+ "time_night_dual=time_night_dual*60, "
							+ "time_day_instruct=time_day_instruct*60, "
							+ "time_night_instruct=time_night_instruct*60");
					
		        // Step from version 4: adds airport_code_type and sets it to 'I' on every existing
		        // flight.
		        case 4:
					db.execSQL("ALTER TABLE flights ADD COLUMN airport_code_type TEXT");
					db.execSQL("UPDATE flights SET airport_code_type='I'");
					
		        // Step from version 5: adds per-role totals, simulated instrument time, a fifth
		        // and sixth crew slot, and one counter column per approach kind.
		        case 5:
					db.execSQL("ALTER TABLE flights ADD COLUMN time_total_p1 REAL");
					db.execSQL("ALTER TABLE flights ADD COLUMN time_total_p2 REAL");
					db.execSQL("ALTER TABLE flights ADD COLUMN time_total_dual REAL");
					db.execSQL("ALTER TABLE flights ADD COLUMN time_total_instruct REAL");
					db.execSQL("ALTER TABLE flights ADD COLUMN time_simulated_instrument REAL");
					db.execSQL("ALTER TABLE flights ADD COLUMN position5 TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN name5 TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN position6 TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN name6 TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_ils1 INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_ils2 INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_ils3a INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_ils3b INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_lnav INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_lpv INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_vor INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_ndb INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_loc INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_rnav INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_tacan INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_par INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_vis INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_mls INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_asr INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_sdf INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_hold INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN app_bc INTEGER");
					// Each total is the sum of its day and night parts. For example, 60 day and 30
					// night P1 minutes give time_total_p1 = 90. If either part is NULL the total
					// is NULL, and '' counts as 0. New crew slots read '(Vacant)' and the new
					// counters start as ''.
					db.execSQL("UPDATE flights SET "
							+ "position5='(Vacant)', position6='(Vacant)', "
							+ "name5='', name6='', "
							+ "app_ils1='', app_ils2='', "
							+ "app_ils3a='', app_ils3b='', "
							+ "app_lnav='', app_lpv='', "
							+ "app_vor='', app_ndb='', "
							+ "app_loc='', app_rnav='', "
							+ "app_tacan='', app_par='', "
							+ "app_vis='', app_mls='', "
							+ "app_asr='', app_sdf='', "
							+ "app_hold='', app_bc='', "
							+ "time_simulated_instrument='', "
							+ "time_total_p1=time_day_p1+time_night_p1, "
							+ "time_total_p2=time_day_p2+time_night_p2, "
							+ "time_total_dual=time_day_dual+time_night_dual, "
							+ "time_total_instruct=time_day_instruct+time_night_instruct");
					
					db.execSQL("CREATE INDEX flights_flightnum ON flights (flight_num)");
					
		        // Step from version 6: adds the schedule flag and cross-country time, and creates
		        // the pasthours table.
		        case 6:
					db.execSQL("ALTER TABLE flights ADD COLUMN time_xc REAL");
					db.execSQL("ALTER TABLE flights ADD COLUMN schedule TEXT");
					
					db.execSQL("UPDATE flights SET schedule='N'");
					
					// Cross-country time is the sum of the four totals when xc is 'Y', e.g. P1 90
					// plus 0 elsewhere gives 90. It is 0 when xc is 'N'. Any other xc value leaves
					// time_xc NULL.
					db.execSQL("UPDATE flights SET time_xc=time_total_p1+time_total_p2+time_total_dual+time_total_instruct WHERE xc='Y'");
					db.execSQL("UPDATE flights SET time_xc=0 WHERE xc='N'");
					
					// Same layout as the pasthours table in onCreate, but without the deadhead,
					// ICUS and duty columns. Steps 7 and 8 add those with ALTER TABLE.
					db.execSQL(
			            	"CREATE TABLE pasthours (" +
							"_id INTEGER PRIMARY KEY," +
							"aircraft TEXT," +
							"num_flights INTEGER," +
							"tot_duration REAL," +
							"tot_num_day_takeoff INTEGER," +
							"tot_num_day_landings INTEGER," +
							"tot_num_night_takeoff INTEGER," +
							"tot_num_night_landings INTEGER," +
							"tot_num_takeoff INTEGER," +
							"tot_num_landings INTEGER," +
							"tot_time_instruments REAL," +
							"tot_time_sim_instruments REAL," +
							"tot_time_xc REAL," +
							"tot_time_day_p1 REAL," +
							"tot_time_day_p2 REAL," +
							"tot_time_day_dual REAL," +
							"tot_time_day_instruct REAL," +
							"tot_time_night_p1 REAL," +
							"tot_time_night_p2 REAL," +
							"tot_time_night_dual REAL," +
							"tot_time_night_instruct REAL," +
							"tot_time_p1 REAL," +
							"tot_time_p2 REAL," +
							"tot_time_dual REAL," +
							"tot_time_instruct REAL," +
							"notes TEXT," +
							"created TIMESTAMP," +
							"modified TIMESTAMP" +
							");"
						);
					db.execSQL("CREATE UNIQUE INDEX pasthours_aircraft ON pasthours (aircraft)");
					
				// Step from version 7: adds go-around, ICUS, deadhead, trip and duty columns to
				// flights and ICUS and deadhead totals to pasthours. New flight values are ''
				// except deadhead, which is 'N'.
				case 7:
					db.execSQL("ALTER TABLE flights ADD COLUMN app_goaround INTEGER");
					db.execSQL("ALTER TABLE flights ADD COLUMN time_day_icus REAL");
					db.execSQL("ALTER TABLE flights ADD COLUMN time_night_icus REAL");
					db.execSQL("ALTER TABLE flights ADD COLUMN time_total_icus REAL");
					db.execSQL("ALTER TABLE flights ADD COLUMN deadhead TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN time_deadhead REAL");
					db.execSQL("ALTER TABLE flights ADD COLUMN trip_id TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN trip_notes TEXT");
					db.execSQL("ALTER TABLE flights ADD COLUMN duty_start_date DATE");
					db.execSQL("ALTER TABLE flights ADD COLUMN duty_start_time TIME");
					db.execSQL("ALTER TABLE flights ADD COLUMN duty_end_date DATE");
					db.execSQL("ALTER TABLE flights ADD COLUMN duty_end_time TIME");
					db.execSQL("UPDATE flights SET "
							+ "app_goaround='', time_day_icus='', "
							+ "time_night_icus='', time_total_icus='', "
							+ "deadhead='N', time_deadhead='', "
							+ "trip_id='', trip_notes='', "
							+ "duty_start_date='', duty_start_time='', "
							+ "duty_end_date='', duty_end_time=''");
					// Recomputes time_xc for 'Y' flights from the P1, P2, dual and ICUS totals.
					// For existing rows time_total_icus was just set to '', which adds as 0.
					db.execSQL("UPDATE flights SET time_xc=time_total_p1+time_total_p2+time_total_dual+time_total_icus WHERE xc='Y'");
					db.execSQL("CREATE INDEX flights_aircraft ON flights (aircraft)");
					db.execSQL("CREATE INDEX flights_rego ON flights (rego)");
					db.execSQL("ALTER TABLE pasthours ADD COLUMN tot_time_deadhead REAL");
					db.execSQL("ALTER TABLE pasthours ADD COLUMN tot_time_day_icus REAL");
					db.execSQL("ALTER TABLE pasthours ADD COLUMN tot_time_night_icus REAL");
					db.execSQL("ALTER TABLE pasthours ADD COLUMN tot_time_icus REAL");
					// Zero rather than NULL, so summing the existing totals rows in
					// SUMMARY_PAST_HOURS gives 0 instead of NULL.
					db.execSQL("UPDATE pasthours SET tot_time_deadhead=0, "
							+ "tot_time_day_icus=0, tot_time_night_icus=0, "
							+ "tot_time_icus=0");
					
				// Step from version 8: derives the captain flag and duty_hours, adds the duty
				// total to pasthours, and makes sure the aircrafts table exists.
				case 8:
					db.execSQL("ALTER TABLE flights ADD COLUMN duty_hours TIME");
					// Order matters. Any P2 time first sets 'N', then any P1 time sets 'Y', so a
					// flight with both ends up 'Y'. A flight with neither, or with NULL totals,
					// keeps its old captain value.
					db.execSQL("UPDATE flights SET captain='N' where time_total_p2<>0");
					db.execSQL("UPDATE flights SET captain='Y' where time_total_p1<>0");
					// Flights with no duty end date get '' for duty_hours, matching the ''
					// defaults that step 7 wrote.
					db.execSQL("UPDATE flights SET duty_hours='' where duty_end_date=''");
					// Duty length in minutes: each date and time are joined with 'T',
					// strftime('%s') gives Unix seconds, and the difference is divided by 60. For
					// example, 08:00 to 14:30 on one date is 23400 seconds, giving 390. If either
					// value is not in a form strftime accepts, the result is NULL.
					db.execSQL("UPDATE flights SET duty_hours=(strftime('%s',duty_end_date||'T'||duty_end_time)-strftime('%s',duty_start_date||'T'||duty_start_time))/60 where duty_end_date<>''");
					db.execSQL("ALTER TABLE pasthours ADD COLUMN tot_duty_hours REAL");
					db.execSQL("UPDATE pasthours SET tot_duty_hours=0");
					// IF NOT EXISTS, here and on the index below, lets this step succeed whether
					// or not the file already has the aircrafts table.
					db.execSQL(
				    	"CREATE TABLE IF NOT EXISTS aircrafts (" +
			    		"_id INTEGER PRIMARY KEY," +
			    		"name TEXT NOT NULL," +
			    		"type TEXT," +
			    		"engine TEXT," +
			    		"engine_count TEXT," +
			    		"simulator TEXT," +
			    		"notes TEXT," +
			    		"created TIMESTAMP," +
			    		"modified TIMESTAMP" +
			    		");"
			    	);
			    	db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS aircrafts_name ON aircrafts (name)");
					
				// Current version: the chain of steps stops here.
				case 9:
					break;
					
	        	// Reached only for a stored version with no case above. It drops every table and
	        	// index, including the regos and aircrafts tables, and rebuilds the version 9
	        	// schema through onCreate. All stored rows are lost.
	        	default:
					Log.w("FlightProvider", "Unknown version " + oldVersion + ". Creating new database.");
					db.execSQL("DROP INDEX IF EXISTS aircrafts_name");
			    	db.execSQL("DROP TABLE IF EXISTS aircrafts");
			    	db.execSQL("DROP INDEX IF EXISTS rego_name");
			    	db.execSQL("DROP TABLE IF EXISTS regos");
					db.execSQL("DROP INDEX IF EXISTS flights_depdate");
					db.execSQL("DROP INDEX IF EXISTS flights_route");
					db.execSQL("DROP INDEX IF EXISTS flights_flightnum");
					db.execSQL("DROP INDEX IF EXISTS flights_aircraft");
					db.execSQL("DROP INDEX IF EXISTS flights_rego");
					db.execSQL("DROP TABLE IF EXISTS flights");
					db.execSQL("DROP TABLE IF EXISTS pasthours_aircraft");
					db.execSQL("DROP TABLE IF EXISTS pasthours");
					onCreate(db);
			}
		}
	};

	/**
	 * Every method fetches its database from this helper at call time, so a helper swapped in by
	 * resetDatabase takes effect on the next call.
	 */
	private DatabaseHelper dbHelper;

	@Override
	public boolean onCreate()
	{
		// Only constructs the helper. The file is opened, created or migrated when a method first
		// asks for a database. Returning true reports the provider as loaded.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// Stays null for single-row queries and for FLIGHT_NUMS, so without a caller sort order
		// those rows come back in SQLite's own order. The summary queries below never use it.
		String defaultOrderBy = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		// Configures the builder per code. SUMMARY, SUMMARY_PAST_HOURS and SUMMARY_AIRCRAFT set
		// only a table, because their SQL is written out below and the builder is not used for
		// them. FLIGHT_NUMS uses the builder without a projection map, so it accepts any requested
		// column.
		switch (uriMatcher.match(uri)) {
			case FLIGHTS:
				qb.setTables("flights");
				qb.setProjectionMap(flightsProjectionMap);
				defaultOrderBy = "depart_date DESC, depart_time DESC";
				break;

			case FLIGHT_ID:
				qb.setTables("flights");
				qb.setProjectionMap(flightsProjectionMap);
				// Row id from path segment 1, e.g. flights/42 gives _id=42. The "#" pattern in the
				// matcher only matches a numeric segment. The builder ANDs this with any caller
				// selection.
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;

			case REGOS:
				qb.setTables("regos");
				qb.setProjectionMap(regosProjectionMap);
				defaultOrderBy = "name";
				break;

			case REGO_ID:
				qb.setTables("regos");
				qb.setProjectionMap(regosProjectionMap);
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;

			case AIRCRAFTS:
				qb.setTables("aircrafts");
				qb.setProjectionMap(aircraftsProjectionMap);
				defaultOrderBy = "name";
				break;

			case AIRCRAFTS_ID:
				qb.setTables("aircrafts");
				qb.setProjectionMap(aircraftsProjectionMap);
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;

			case SUMMARY:
				qb.setTables("flights");
				break;

			case FLIGHT_NUMS:
				qb.setTables("flights");
				break;

			case PAST_HOURS:
				qb.setTables("pasthours");
				qb.setProjectionMap(pastHoursProjectionMap);
				defaultOrderBy = "aircraft";
				break;

			case PAST_HOUR_ID:
				qb.setTables("pasthours");
				qb.setProjectionMap(pastHoursProjectionMap);
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
				
			case SUMMARY_PAST_HOURS:
				qb.setTables("pasthours");
				break;
				
			case SUMMARY_AIRCRAFT:
				qb.setTables("flights");
				break;

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		// An empty string counts as no sort order, the same as null.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = defaultOrderBy;
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c;
		// The URI is matched again here to choose how the query runs. For the three summary codes
		// the SQL is fixed: projection, selection and sortOrder are ignored, and only
		// selectionArgs reach the placeholders.
		if (SUMMARY == uriMatcher.match(uri)) {
			// selectionArgs must hold three values in placeholder order: start date (inclusive),
			// end date (exclusive), and a LIKE pattern for aircraft, e.g. '%' for any non-null
			// aircraft. The result is always exactly one row. With no matching flights,
			// num_flights is 0 and every sum is NULL. Combined counts add the day and night sums,
			// e.g. 3 day and 1 night takeoffs give tot_num_takeoff 4.
			c = db.rawQuery("select"
					+ " count(*) as num_flights"
					+ ", sum(duration) as tot_duration"
					+ ", sum(num_day_takeoff) as tot_num_day_takeoff"
					+ ", sum(num_night_takeoff) as tot_num_night_takeoff"
					+ ", sum(num_day_landings) as tot_num_day_landings"
					+ ", sum(num_night_landings) as tot_num_night_landings"
					+ ", sum(num_day_takeoff)"
						+ "+sum(num_night_takeoff) as tot_num_takeoff"
					+ ", sum(num_day_landings)"
						+ "+sum(num_night_landings) as tot_num_landings"
					+ ", sum(time_instructions) as tot_time_instruments"
					+ ", sum(time_day_p1) as tot_time_day_p1"
					+ ", sum(time_day_p2) as tot_time_day_p2"
					+ ", sum(time_day_dual) as tot_time_day_dual"
					+ ", sum(time_day_icus) as tot_time_day_icus"
					+ ", sum(time_night_p1) as tot_time_night_p1"
					+ ", sum(time_night_p2) as tot_time_night_p2"
					+ ", sum(time_night_dual) as tot_time_night_dual"
					+ ", sum(time_night_icus) as tot_time_night_icus"
					+ ", sum(time_total_p1) as tot_time_p1"
					+ ", sum(time_total_p2) as tot_time_p2"
					+ ", sum(time_total_dual) as tot_time_dual"
					+ ", sum(time_total_icus) as tot_time_icus"
					+ ", sum(time_day_instruct) as tot_time_day_instruct"
					+ ", sum(time_night_instruct) as tot_time_night_instruct"
					+ ", sum(time_total_instruct) as tot_time_instruct"
					+ ", sum(time_xc) as tot_time_xc"
					+ ", sum(time_deadhead) as tot_time_deadhead"
					+ ", sum(time_simulated_instrument) as tot_time_sim_instruments"
					+ ", sum(duty_hours) as tot_duty_hours"
					+ " from flights"
					+ " where depart_date >= ?"
						+ " and depart_date < ?"
						+ " and aircraft like ?", selectionArgs);
		} else if (SUMMARY_PAST_HOURS == uriMatcher.match(uri)) {
			// Needs one selectionArgs value, a LIKE pattern on aircraft. It sums the matching
			// totals rows into one row whose column names match the SUMMARY query, with
			// num_flights summed rather than counted.
			c = db.rawQuery("select"
					+ " sum(num_flights) as num_flights"
					+ ", sum(tot_duration) as tot_duration"
					+ ", sum(tot_num_day_takeoff) as tot_num_day_takeoff"
					+ ", sum(tot_num_night_takeoff) as tot_num_night_takeoff"
					+ ", sum(tot_num_day_landings) as tot_num_day_landings"
					+ ", sum(tot_num_night_landings) as tot_num_night_landings"
					+ ", sum(tot_num_day_takeoff)"
						+ "+sum(tot_num_night_takeoff) as tot_num_takeoff"
					+ ", sum(tot_num_day_landings)"
						+ "+sum(tot_num_night_landings) as tot_num_landings"
					+ ", sum(tot_time_instruments) as tot_time_instruments"
					+ ", sum(tot_time_sim_instruments) as tot_time_sim_instruments"
					+ ", sum(tot_time_day_p1) as tot_time_day_p1"
					+ ", sum(tot_time_day_p2) as tot_time_day_p2"
					+ ", sum(tot_time_day_dual) as tot_time_day_dual"
					+ ", sum(tot_time_day_icus) as tot_time_day_icus"
					+ ", sum(tot_time_night_p1) as tot_time_night_p1"
					+ ", sum(tot_time_night_p2) as tot_time_night_p2"
					+ ", sum(tot_time_night_dual) as tot_time_night_dual"
					+ ", sum(tot_time_night_icus) as tot_time_night_icus"
					+ ", sum(tot_time_p1) as tot_time_p1"
					+ ", sum(tot_time_p2) as tot_time_p2"
					+ ", sum(tot_time_dual) as tot_time_dual"
					+ ", sum(tot_time_icus) as tot_time_icus"
					+ ", sum(tot_time_day_instruct) as tot_time_day_instruct"
					+ ", sum(tot_time_night_instruct) as tot_time_night_instruct"
					+ ", sum(tot_time_instruct) as tot_time_instruct"
					+ ", sum(tot_time_xc) as tot_time_xc"
					+ ", sum(tot_time_deadhead) as tot_time_deadhead"
					+ ", sum(tot_duty_hours) as tot_duty_hours"
					+ " from pasthours"
					+ " where aircraft like ?", selectionArgs);
		} else if (SUMMARY_AIRCRAFT == uriMatcher.match(uri)) {
			// selectionArgs must hold two values: a start date (inclusive) and an end date
			// (exclusive). The result has one row per distinct aircraft flown in that range,
			// ordered by aircraft.
			c = db.rawQuery("select distinct aircraft"
					+ " from flights"
					+ " where depart_date >= ?"
						+ " and depart_date < ? order by aircraft", selectionArgs);
		} else if (FLIGHT_NUMS == uriMatcher.match(uri)) {
			// flight_num is passed as the GROUP BY clause, so the rows are grouped by flight
			// number. Caller projection, selection and order are still applied.
			c = qb.query(
					db,
					projection,
					selection,
					selectionArgs,
					"flight_num",
					null,
					orderBy
			);
		} else {
			// Plain table and single-row reads, filtered by the _id set above (if any) and the
			// caller's selection, and ordered by orderBy.
			c = qb.query(
					db,
					projection,
					selection,
					selectionArgs,
					null,
					null,
					orderBy
			);
		}

		// Tell the cursor what uri to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri)
	{
		// "dir" types describe collections and "item" types single rows. FLIGHT_NUMS reports the
		// flights collection type, SUMMARY_PAST_HOURS the pasthours collection type, and both
		// SUMMARY and SUMMARY_AIRCRAFT the summary type.
		switch (uriMatcher.match(uri)) {
			case FLIGHTS:
				return "vnd.android.cursor.dir/vnd.norbeza.flight";

			case FLIGHT_ID:
				return "vnd.android.cursor.item/vnd.norbeza.flight";

			case REGOS:
				return "vnd.android.cursor.dir/vnd.norbeza.rego";

			case REGO_ID:
				return "vnd.android.cursor.item/vnd.norbeza.rego";

			case AIRCRAFTS:
				return "vnd.android.cursor.dir/vnd.norbeza.aircraft";

			case AIRCRAFTS_ID:
				return "vnd.android.cursor.item/vnd.norbeza.aircraft";

			case FLIGHT_NUMS:
				return "vnd.android.cursor.dir/vnd.norbeza.flight";

			case PAST_HOURS:
				return "vnd.android.cursor.dir/vnd.norbeza.pasthours";

			case PAST_HOUR_ID:
				return "vnd.android.cursor.item/vnd.norbeza.pasthours";

			case SUMMARY_PAST_HOURS:
				return "vnd.android.cursor.dir/vnd.norbeza.pasthours";

			case SUMMARY:
				return "vnd.android.cursor.dir/vnd.norbeza.summary";

			case SUMMARY_AIRCRAFT:
				return "vnd.android.cursor.dir/vnd.norbeza.summary";

			default:
				throw new IllegalArgumentException("Unknown URI for getType " + uri);
		}
	}

	/**
	 * Create a new flight, record or other entry in the database. If the values are null, an entry with all default values will
	 * be created.
	 *
	 * @param uri    the content:// URI of the insertion request, used to choose the table that received the record.
	 * @param values the initial values for the new record, may be null.
	 *
	 * @return a URI for the newly created record.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Log.i("FlightProvider", "Provider insert uri " + uri);
		
		// Copied so that the timestamps the insert helpers add never appear in the caller's
		// ContentValues. A null argument becomes an empty set, which the helpers then fill with
		// timestamps.
		ContentValues valuesCopy;
		if (values != null) {
			valuesCopy = new ContentValues(values);
		} else {
			valuesCopy = new ContentValues();
		}

		// Only collection URIs accept inserts. A "/#" URI or any summary code reaches the default
		// branch and throws.
		switch (uriMatcher.match(uri)) {
			case FLIGHTS:
				return insertFlight(uri, valuesCopy);

			case REGOS:
				return insertRego(uri, valuesCopy);

			case AIRCRAFTS:
				return insertAircraft(uri, valuesCopy);

			case PAST_HOURS:
				return insertPastHours(uri, valuesCopy);

			default:
				throw new IllegalArgumentException("Unknown URI for insert " + uri);
		}
	}

	/**
	 * Fills in missing created and modified timestamps, inserts into flights, notifies observers
	 * of the new row's URI and returns that URI. The URI is built on FlightLog.Flight.CONTENT_URI.
	 */
	public Uri insertFlight(Uri uri, ContentValues values)
	{
		// Make sure that the timestamps are set
		Long now = Long.valueOf(System.currentTimeMillis());

		// Both timestamps default to the same System.currentTimeMillis value, so a new row's
		// modified equals its created. Values the caller supplies are kept.
		if (values.containsKey("created") == false) {
			values.put("created", now);
		}

		if (values.containsKey("modified") == false) {
			values.put("modified", now);
		}

		// Create the flight
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// comments is the null-column hack argument: SQLite needs one named column to insert a
		// NULL into when values is empty.
		long rowId = db.insert("flights", "comments", values);
		// insert returns -1 on failure, such as a constraint violation. Rowids it assigns start at
		// 1, so any positive id means the row was written.
		if (rowId > 0) {
			Uri flightUri = ContentUris.withAppendedId(FlightLog.Flight.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(flightUri, null);
			return flightUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}
	
	/**
	 * Closes the current helper, which closes its open database, then builds a new one. The next
	 * call reopens flight.db and runs onCreate or onUpgrade again if the file calls for it.
	 */
	public void resetDatabase()
	{
	    dbHelper.close();
		
		dbHelper = new DatabaseHelper(getContext());
	}

	/**
	 * Same flow as insertFlight, for regos. name is both the null-column hack and NOT NULL with a
	 * unique index. A missing or duplicate name therefore makes insert return -1, and this method
	 * throws.
	 */
	public Uri insertRego(Uri uri, ContentValues values)
	{
		// Make sure that the timestamps are set
		Long now = Long.valueOf(System.currentTimeMillis());

		if (values.containsKey("created") == false) {
			values.put("created", now);
		}

		if (values.containsKey("modified") == false) {
			values.put("modified", now);
		}

		// Create the rego
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert("regos", "name", values);
		if (rowId > 0) {
			Uri regoUri = ContentUris.withAppendedId(FlightLog.Rego.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(regoUri, null);
			return regoUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}
	
	/**
	 * Getting the database may create or migrate the file first. The path returned is the one
	 * SQLite reports for the open connection.
	 */
	public String getDatabasePath()
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		return db.getPath();
	}

	/**
	 * Same flow as insertRego, for the aircrafts table, whose name is also NOT NULL and unique.
	 * The returned URI is built on FlightLog.Aircraft.CONTENT_URI.
	 */
	public Uri insertAircraft(Uri uri, ContentValues values)
	{
		// Make sure that the timestamps are set
		Long now = Long.valueOf(System.currentTimeMillis());

		if (values.containsKey("created") == false) {
			values.put("created", now);
		}

		if (values.containsKey("modified") == false) {
			values.put("modified", now);
		}

		// Create the aircraft
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert("aircrafts", "name", values);
		if (rowId > 0) {
			Uri aircraftUri = ContentUris.withAppendedId(FlightLog.Aircraft.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(aircraftUri, null);
			return aircraftUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}
	
	public String getJournalMode()
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String mode;
		
		Cursor cursor = db.rawQuery("PRAGMA journal_mode", null);
		cursor.moveToNext();
		mode = cursor.getString(0);
		cursor.close();
		
		return mode;
	}
	
	/**
	 * Same flow as the other inserts, for pasthours. aircraft has a unique index, so a second
	 * totals row for the same aircraft makes this throw SQLException.
	 */
	public Uri insertPastHours(Uri uri, ContentValues values)
	{
		// Make sure that the timestamps are set
		Long now = Long.valueOf(System.currentTimeMillis());

		if (values.containsKey("created") == false) {
			values.put("created", now);
		}

		if (values.containsKey("modified") == false) {
			values.put("modified", now);
		}

		// Create the past hours entry
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert("pasthours", "aircraft", values);
		if (rowId > 0) {
			Uri pastHoursUri = ContentUris.withAppendedId(FlightLog.PastHours.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(pastHoursUri, null);
			return pastHoursUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}
	
	public String setDeleteJournalMode()
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String mode;
		
		Cursor cursor = db.rawQuery("PRAGMA journal_mode=DELETE", null);
		cursor.moveToNext();
		mode = cursor.getString(0);
		cursor.close();
		
		return mode;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// Collection codes pass the caller's selection through unchanged. "/#" codes put the path
		// id first and AND any caller selection inside parentheses: for example, regos/5 with
		// "type=?" becomes "_id=5 AND (type=?)".
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
			case FLIGHTS:
				// A null or empty selection deletes every row in the table.
				count = db.delete("flights", selection, selectionArgs);
				break;

			case FLIGHT_ID:
				String flightId = uri.getPathSegments().get(1);
				count = db.delete(
						"flights",
						"_id=" + flightId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
						selectionArgs
				);
				break;

			case REGOS:
				count = db.delete("regos", selection, selectionArgs);
				break;

			case REGO_ID:
				String regoId = uri.getPathSegments().get(1);
				count = db.delete(
						"regos",
						"_id=" + regoId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
						selectionArgs
				);
				break;

			case AIRCRAFTS:
				count = db.delete("aircrafts", selection, selectionArgs);
				break;

			case AIRCRAFTS_ID:
				String aircraftId = uri.getPathSegments().get(1);
				count = db.delete(
						"aircrafts",
						"_id=" + aircraftId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
						selectionArgs
				);
				break;

			case PAST_HOURS:
				count = db.delete("pasthours", selection, selectionArgs);
				break;

			case PAST_HOUR_ID:
				String pastHoursId = uri.getPathSegments().get(1);
				count = db.delete(
						"pasthours",
						"_id=" + pastHoursId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
						selectionArgs
				);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI for delete " + uri);
		}
		// Notifies the URI exactly as passed, even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// Unlike insert, update adds no timestamp. modified changes only if the caller puts it in
		// values. Row filtering follows the same rules as delete.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
			case FLIGHTS:
				// A null selection updates every flight.
				count = db.update("flights", values, selection, selectionArgs);
				break;

			case FLIGHT_ID:
				String flightId = uri.getPathSegments().get(1);
				count = db.update("flights",
								  values,
								  "_id=" + flightId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
								  selectionArgs);
				break;

			case REGOS:
				count = db.update("regos", values, selection, selectionArgs);
				break;

			case REGO_ID:
				String regoId = uri.getPathSegments().get(1);
				count = db.update("regos",
								  values,
								  "_id=" + regoId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
								  selectionArgs);
				break;

			case AIRCRAFTS:
				count = db.update("aircrafts", values, selection, selectionArgs);
				break;

			case AIRCRAFTS_ID:
				String aircraftId = uri.getPathSegments().get(1);
				count = db.update("aircrafts",
								  values,
								  "_id=" + aircraftId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
								  selectionArgs);
				break;

			case PAST_HOURS:
				count = db.update("pasthours", values, selection, selectionArgs);
				break;

			case PAST_HOUR_ID:
				String pastHoursId = uri.getPathSegments().get(1);
				count = db.update("pasthours",
								  values,
								  "_id=" + pastHoursId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
								  selectionArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URI for update " + uri);
		}
		// As in delete, observers of the URI are notified even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static {
		// Runs once when the class loads, before any provider method, so the matcher and maps are
		// ready by the time onCreate runs.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// All paths share one authority, which incoming URIs must carry to match. In "flights/#",
		// the "#" only matches a numeric segment, so flights/abc gives NO_MATCH.
		uriMatcher.addURI("au.com.norbeza.android.intellipilot.Flight", "flights", FLIGHTS);
		uriMatcher.addURI("au.com.norbeza.android.intellipilot.Flight", "flights/#", FLIGHT_ID);
		uriMatcher.addURI("au.com.norbeza.android.intellipilot.Flight", "regos", REGOS);
		uriMatcher.addURI("au.com.norbeza.android.intellipilot.Flight", "regos/#", REGO_ID);
		uriMatcher.addURI("au.com.norbeza.android.intellipilot.Flight", "aircrafts", AIRCRAFTS);
		uriMatcher.addURI("au.com.norbeza.android.intellipilot.Flight", "aircrafts/#", AIRCRAFTS_ID);
		// summary, summaryaircraft, flightnum and summarypasthours have no "/#" form. Only query
		// and getType accept them.
		uriMatcher.addURI("au.com.norbeza.android.intellipilot.Flight", "summary", SUMMARY);
		uriMatcher.addURI("au.com.norbeza.android.intellipilot.Flight", "summaryaircraft", SUMMARY_AIRCRAFT);
		uriMatcher.addURI("au.com.norbeza.android.intellipilot.Flight", "flightnum", FLIGHT_NUMS);
		uriMatcher.addURI("au.com.norbeza.android.intellipilot.Flight", "pasthours", PAST_HOURS);
		uriMatcher.addURI("au.com.norbeza.android.intellipilot.Flight", "pasthours/#", PAST_HOUR_ID);
		uriMatcher.addURI("au.com.norbeza.android.intellipilot.Flight", "summarypasthours", SUMMARY_PAST_HOURS);

		// Each flights column maps to itself. The list must track the flights CREATE TABLE in
		// onCreate, since a column missing here cannot be selected through the flights URIs.
		flightsProjectionMap = new HashMap<String, String>();
		flightsProjectionMap.put("_id", "_id");
		flightsProjectionMap.put("depart_date", "depart_date");
		flightsProjectionMap.put("depart_time", "depart_time");
		flightsProjectionMap.put("from_airport", "from_airport");
		flightsProjectionMap.put("arrive_date", "arrive_date");
		flightsProjectionMap.put("arrive_time", "arrive_time");
		flightsProjectionMap.put("to_airport", "to_airport");
		flightsProjectionMap.put("duration", "duration");
		flightsProjectionMap.put("flight_num", "flight_num");
		flightsProjectionMap.put("captain", "captain");
		flightsProjectionMap.put("rego", "rego");
		flightsProjectionMap.put("aircraft", "aircraft");
		flightsProjectionMap.put("approach", "approach");
		flightsProjectionMap.put("app_ils1", "app_ils1");
		flightsProjectionMap.put("app_ils2", "app_ils2");
		flightsProjectionMap.put("app_ils3a", "app_ils3a");
		flightsProjectionMap.put("app_ils3b", "app_ils3b");
		flightsProjectionMap.put("app_lnav", "app_lnav");
		flightsProjectionMap.put("app_lpv", "app_lpv");
		flightsProjectionMap.put("app_vor", "app_vor");
		flightsProjectionMap.put("app_ndb", "app_ndb");
		flightsProjectionMap.put("app_loc", "app_loc");
		flightsProjectionMap.put("app_rnav", "app_rnav");
		flightsProjectionMap.put("app_tacan", "app_tacan");
		flightsProjectionMap.put("app_par", "app_par");
		flightsProjectionMap.put("app_vis", "app_vis");
		flightsProjectionMap.put("app_mls", "app_mls");
		flightsProjectionMap.put("app_asr", "app_asr");
		flightsProjectionMap.put("app_sdf", "app_sdf");
		flightsProjectionMap.put("app_hold", "app_hold");
		flightsProjectionMap.put("app_bc", "app_bc");
		flightsProjectionMap.put("app_goaround", "app_goaround");
		flightsProjectionMap.put("num_day_takeoff", "num_day_takeoff");
		flightsProjectionMap.put("num_day_landings", "num_day_landings");
		flightsProjectionMap.put("num_night_takeoff", "num_night_takeoff");
		flightsProjectionMap.put("num_night_landings", "num_night_landings");
		flightsProjectionMap.put("time_instructions", "time_instructions");
		flightsProjectionMap.put("time_simulated_instrument", "time_simulated_instrument");
		flightsProjectionMap.put("time_day_p1", "time_day_p1");
		flightsProjectionMap.put("time_day_p2", "time_day_p2");
		flightsProjectionMap.put("time_day_dual", "time_day_dual");
		flightsProjectionMap.put("time_day_icus", "time_day_icus");
		flightsProjectionMap.put("time_day_instruct", "time_day_instruct");
		flightsProjectionMap.put("time_night_p1", "time_night_p1");
		flightsProjectionMap.put("time_night_p2", "time_night_p2");
		flightsProjectionMap.put("time_night_dual", "time_night_dual");
		flightsProjectionMap.put("time_night_icus", "time_night_icus");
		flightsProjectionMap.put("time_night_instruct", "time_night_instruct");
		flightsProjectionMap.put("time_total_p1", "time_total_p1");
		flightsProjectionMap.put("time_total_p2", "time_total_p2");
		flightsProjectionMap.put("time_total_dual", "time_total_dual");
		flightsProjectionMap.put("time_total_icus", "time_total_icus");
		flightsProjectionMap.put("time_total_instruct", "time_total_instruct");
		flightsProjectionMap.put("comments", "comments");
		flightsProjectionMap.put("airport_code_type", "airport_code_type");
		flightsProjectionMap.put("schedule", "schedule");
		flightsProjectionMap.put("flying", "flying");
		flightsProjectionMap.put("xc", "xc");
		flightsProjectionMap.put("time_xc", "time_xc");
		flightsProjectionMap.put("deadhead", "deadhead");
		flightsProjectionMap.put("time_deadhead", "time_deadhead");
		flightsProjectionMap.put("simulator", "simulator");
		flightsProjectionMap.put("position1", "position1");
		flightsProjectionMap.put("position2", "position2");
		flightsProjectionMap.put("position3", "position3");
		flightsProjectionMap.put("position4", "position4");
		flightsProjectionMap.put("position5", "position5");
		flightsProjectionMap.put("position6", "position6");
		flightsProjectionMap.put("name1", "name1");
		flightsProjectionMap.put("name2", "name2");
		flightsProjectionMap.put("name3", "name3");
		flightsProjectionMap.put("name4", "name4");
		flightsProjectionMap.put("name5", "name5");
		flightsProjectionMap.put("name6", "name6");
		flightsProjectionMap.put("crew_comments", "crew_comments");
		flightsProjectionMap.put("trip_id", "trip_id");
		flightsProjectionMap.put("trip_notes", "trip_notes");
		flightsProjectionMap.put("duty_start_date", "duty_start_date");
		flightsProjectionMap.put("duty_start_time", "duty_start_time");
		flightsProjectionMap.put("duty_end_date", "duty_end_date");
		flightsProjectionMap.put("duty_end_time", "duty_end_time");
		flightsProjectionMap.put("duty_hours", "duty_hours");
		flightsProjectionMap.put("created", "created");
		flightsProjectionMap.put("modified", "modified");

		// Covers every regos column, including the timestamps set by insertRego.
		regosProjectionMap = new HashMap<String, String>();
		regosProjectionMap.put("_id", "_id");
		regosProjectionMap.put("name", "name");
		regosProjectionMap.put("type", "type");
		regosProjectionMap.put("notes", "notes");
		regosProjectionMap.put("created", "created");
		regosProjectionMap.put("modified", "modified");

		// Covers every aircrafts column, mirroring the table built in onCreate and in step 8 of
		// onUpgrade.
		aircraftsProjectionMap = new HashMap<String, String>();
		aircraftsProjectionMap.put("_id", "_id");
		aircraftsProjectionMap.put("name", "name");
		aircraftsProjectionMap.put("type", "type");
		aircraftsProjectionMap.put("engine", "engine");
		aircraftsProjectionMap.put("engine_count", "engine_count");
		aircraftsProjectionMap.put("simulator", "simulator");
		aircraftsProjectionMap.put("notes", "notes");
		aircraftsProjectionMap.put("created", "created");
		aircraftsProjectionMap.put("modified", "modified");

		// Covers every pasthours column, including those added by steps 7 and 8.
		// SUMMARY_PAST_HOURS does not use this map because its SQL is fixed.
		pastHoursProjectionMap = new HashMap<String, String>();
		pastHoursProjectionMap.put("_id", "_id");
		pastHoursProjectionMap.put("aircraft", "aircraft");
		pastHoursProjectionMap.put("num_flights", "num_flights");
		pastHoursProjectionMap.put("tot_duration", "tot_duration");
		pastHoursProjectionMap.put("tot_num_day_takeoff", "tot_num_day_takeoff");
		pastHoursProjectionMap.put("tot_num_day_landings", "tot_num_day_landings");
		pastHoursProjectionMap.put("tot_num_night_takeoff", "tot_num_night_takeoff");
		pastHoursProjectionMap.put("tot_num_night_landings", "tot_num_night_landings");
		pastHoursProjectionMap.put("tot_num_takeoff", "tot_num_takeoff");
		pastHoursProjectionMap.put("tot_num_landings", "tot_num_landings");
		pastHoursProjectionMap.put("tot_time_instruments", "tot_time_instruments");
		pastHoursProjectionMap.put("tot_time_sim_instruments", "tot_time_sim_instruments");
		pastHoursProjectionMap.put("tot_time_day_p1", "tot_time_day_p1");
		pastHoursProjectionMap.put("tot_time_day_p2", "tot_time_day_p2");
		pastHoursProjectionMap.put("tot_time_day_dual", "tot_time_day_dual");
		pastHoursProjectionMap.put("tot_time_day_icus", "tot_time_day_icus");
		pastHoursProjectionMap.put("tot_time_day_instruct", "tot_time_day_instruct");
		pastHoursProjectionMap.put("tot_time_night_p1", "tot_time_night_p1");
		pastHoursProjectionMap.put("tot_time_night_p2", "tot_time_night_p2");
		pastHoursProjectionMap.put("tot_time_night_dual", "tot_time_night_dual");
		pastHoursProjectionMap.put("tot_time_night_icus", "tot_time_night_icus");
		pastHoursProjectionMap.put("tot_time_night_instruct", "tot_time_night_instruct");
		pastHoursProjectionMap.put("tot_time_xc", "tot_time_xc");
		pastHoursProjectionMap.put("tot_time_deadhead", "tot_time_deadhead");
		pastHoursProjectionMap.put("tot_time_p1", "tot_time_p1");
		pastHoursProjectionMap.put("tot_time_p2", "tot_time_p2");
		pastHoursProjectionMap.put("tot_time_dual", "tot_time_dual");
		pastHoursProjectionMap.put("tot_time_icus", "tot_time_icus");
		pastHoursProjectionMap.put("tot_time_instruct", "tot_time_instruct");
		pastHoursProjectionMap.put("tot_duty_hours", "tot_duty_hours");
		pastHoursProjectionMap.put("notes", "notes");
		pastHoursProjectionMap.put("created", "created");
		pastHoursProjectionMap.put("modified", "modified");
	}
}
