package au.com.norbeza.android.intellipilot;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Convenience definitions for the flight log content provider.
 *
 */
public final class FlightLog {

    // This class cannot be instantiated
    private FlightLog() {

    }

    /**
     * Flight data.
     */
    public static final class Flight implements BaseColumns {

        // This class cannot be instantiated
        private Flight() {

        }

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://au.com.norbeza.android.intellipilot.Flight/flights");

        /**
         * The content:// style URL for next flight number.
         */
        public static final Uri FLIGHT_NUM_URI = Uri.parse("content://au.com.norbeza.android.intellipilot.Flight/flightnum");

    }

    /**
     * Aircraft regos.
     */
    public static final class Rego implements BaseColumns {

        // This class cannot be instantiated
        private Rego() {

        }

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://au.com.norbeza.android.intellipilot.Flight/regos");

    }

    /**
     * Aircraft types.
     */
    public static final class Aircraft implements BaseColumns {

        // This class cannot be instantiated
        private Aircraft() {

        }

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://au.com.norbeza.android.intellipilot.Flight/aircrafts");

    }

    /**
     * Flight Summary data.
     */
    public static final class Summary implements BaseColumns {

        // This class cannot be instantiated
        private Summary() {

        }

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://au.com.norbeza.android.intellipilot.Flight/summary");

        /**
         * The content:// style URL for this table.
         */
        public static final Uri AIRCRAFT_CONTENT_URI = Uri.parse("content://au.com.norbeza.android.intellipilot.Flight/summaryaircraft");

    }

    /**
     * Flight past hours stats.
     */
    public static final class PastHours implements BaseColumns {

        // This class cannot be instantiated
        private PastHours() {

        }

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://au.com.norbeza.android.intellipilot.Flight/pasthours");

        /**
         * The content:// style URL for this table.
         */
        public static final Uri SUMMARY_CONTENT_URI = Uri.parse("content://au.com.norbeza.android.intellipilot.Flight/summarypasthours");

    }

}
