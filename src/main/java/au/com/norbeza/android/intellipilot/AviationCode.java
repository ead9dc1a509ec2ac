package au.com.norbeza.android.intellipilot;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Convenience definitions for {@link AviationProvider}.
 *
 */
public final class AviationCode {
    // This class cannot be instantiated
    private AviationCode() {
    }

    /**
     * Airports.
     */
    public static final class Airport implements BaseColumns {
        // This class cannot be instantiated
        private Airport() {
        }

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://au.com.norbeza.android.intellipilot.Aviation/airports");

    }

    /**
     * Aviation Countries.
     *
     */
    public static final class Country implements BaseColumns {

        // This class cannot be instantiated
        private Country() {
        }

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://au.com.norbeza.android.intellipilot.Aviation/countries");

    }

}
