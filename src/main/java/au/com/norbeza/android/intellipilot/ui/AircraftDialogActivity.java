/*
 * Inherits all of AircraftDetailActivity; exit finishes it through instanceof.
 */
package au.com.norbeza.android.intellipilot.ui;

public class AircraftDialogActivity extends AircraftDetailActivity {
}
