/*
 * Edits one aircraft row through the content resolver. onCreate reads the three option arrays and
 * the autosave preference. onViewCreated then binds the widgets and fills the spinners, and, based
 * on the "action" argument, either loads the row at the given URI (edit) or leaves the form blank
 * (insert). save writes the form back as an insert or an update, then exit either finishes the
 * host activity or removes this fragment. In "dialog" mode a bottom bar with its own save and
 * discard buttons is shown, and an insert also sets an OK result on the activity.
 */
package au.com.norbeza.android.intellipilot.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.ActivityUtil;

/**
 * Allows editing of details for a single {@link au.com.norbeza.android.intellipilot.FlightLog.Aircraft} entry.
 */
public class AircraftDetailFragment extends Fragment {

    /**
     * Columns read by loadAircraft; each value is looked up by column name, so the order here does
     * not matter.
     */
    private static final String[] projection = new String[]{BaseColumns._ID, "name",
            "type", "engine", "engine_count",
            "simulator", "notes"};
    EditText nameField;
    Spinner typeSpinner;
    Spinner engineSpinner;
    Spinner engineCountSpinner;
    CheckBox simulatorCheckBox;
    EditText notesField;
    /**
     * These arrays are both the spinner contents and the lookup tables that turn a stored string
     * back into a spinner position, so the adapters and loadAircraft must use the same arrays.
     */
    String[] aircraftTypes;
    String[] engineTypes;
    String[] engineCounts;
    /**
     * Read once in onCreate, defaulting to "D"; a preference change takes effect only in the next
     * editor instance.
     */
    String autosaveMode;
    SharedPreferences preferences;
    Button saveButton;
    Button discardButton;
    private Cursor cursor;
    private Uri uri;
    /**
     * Set only in onViewCreated; save uses it to choose between insert and update.
     */
    private int action; //0 - edit, 1 - insert
    private String mode = "standard";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AircraftDetailFragment() {
    }

    /**
     * Writes the form, then leaves the editor. Any exception from the write is shown in a
     * "Database error" dialog and exit is skipped, so the editor stays open with the user's input
     * intact.
     */
    private void save() {
        try {
            if (action == 1) { //insert
                insertAircraft();
                if (mode.equals("dialog")) {
                    // For a dialog-mode insert, the entered name goes back to the caller as the
                    // "type" extra of a RESULT_OK intent.
                    getArguments().putString("result", nameField.getText().toString());
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("type", nameField.getText().toString());
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                }
            } else { //edit
                updateAircraft();
            }
            exit();
        } catch (Exception e) {
            new AlertDialog.Builder(getActivity()).setTitle("Database error").setMessage(e.getLocalizedMessage())
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    private void prepareInsert() {
    }

    /**
     * Reads the first row at the row URI. Each spinner is positioned by finding the stored
     * string's index in its option array through ActivityUtil.indexOfString. The cursor is closed
     * once the fields are filled.
     */
    private void loadAircraft() {
        cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        cursor.moveToFirst();
        nameField.setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        typeSpinner.setSelection(ActivityUtil.indexOfString(aircraftTypes,
                cursor.getString(cursor.getColumnIndexOrThrow("type"))));
        engineSpinner.setSelection(ActivityUtil.indexOfString(engineTypes,
                cursor.getString(cursor.getColumnIndexOrThrow("engine"))));
        engineCountSpinner.setSelection(ActivityUtil.indexOfString(engineCounts,
                cursor.getString(cursor.getColumnIndexOrThrow("engine_count"))));
        // The simulator flag is stored as "Y" or "N"; any value other than "Y" leaves the box
        // unchecked.
        if (cursor.getString(cursor.getColumnIndexOrThrow("simulator")).equals("Y")) {
            simulatorCheckBox.setChecked(true);
        } else {
            simulatorCheckBox.setChecked(false);
        }
        notesField.setText(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
        cursor.close();
    }

    /**
     * Inserts at the URI passed in, which for an insert is the collection URI from the list
     * screen. The URI returned for the new row is not kept.
     */
    private void insertAircraft() {
        ContentResolver contentResolver = getActivity().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", nameField.getText().toString());
        values.put("type", typeSpinner.getSelectedItem().toString());
        values.put("engine", engineSpinner.getSelectedItem().toString());
        values.put("engine_count", engineCountSpinner.getSelectedItem().toString());
        if (simulatorCheckBox.isChecked()) {
            values.put("simulator", "Y");
        } else {
            values.put("simulator", "N");
        }
        values.put("notes", notesField.getText().toString());
        contentResolver.insert(uri, values);
    }

    /**
     * Builds the same values as insertAircraft plus a "modified" timestamp, and updates only the
     * row addressed by the URI, since no selection is given.
     */
    private void updateAircraft() {
        ContentResolver contentResolver = getActivity().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", nameField.getText().toString());
        values.put("type", typeSpinner.getSelectedItem().toString());
        values.put("engine", engineSpinner.getSelectedItem().toString());
        values.put("engine_count", engineCountSpinner.getSelectedItem().toString());
        if (simulatorCheckBox.isChecked()) {
            values.put("simulator", "Y");
        } else {
            values.put("simulator", "N");
        }
        values.put("notes", notesField.getText().toString());
        // Current time in epoch milliseconds.
        values.put("modified", System.currentTimeMillis());
        contentResolver.update(uri, values, null, null);
    }

    /**
     * The instanceof check also matches AircraftDialogActivity, which extends
     * AircraftDetailActivity. In the two-pane list, removing the fragment empties the detail
     * container, so the next Back finishes the list activity.
     */
    private void exit() {
        //if fragment was started from an activity then close the activity, otherwise it was added as dialog
        if (getActivity() instanceof AircraftDetailActivity) {
            //close activity
            getActivity().finish();
        } else {
            //remove fragment
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_aircraft_detail, container, false);
    }

    /**
     * Called from the hosts' onBackPressed, and Up in the detail activities reaches it too. "D"
     * leaves without saving and "S" saves first. Any other value shows a dialog with Save, Discard
     * and Ignore, where Ignore only dismisses it and stays in the editor.
     */
    public void handleBack() {
        if ("D".equals(autosaveMode)) {
            exit();
        } else if ("S".equals(autosaveMode)) {
            save();
        } else {
            new AlertDialog.Builder(getActivity()).setTitle("Warning").setMessage(getString(R.string.text_leave))
                    .setPositiveButton(R.string.text_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            save();
                        }
                    }).setNeutralButton(R.string.text_discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exit();
                }
            }).setNegativeButton(R.string.text_ignore, null)
                    .show();
        }
    }

    /**
     * Runs before onViewCreated, so the option arrays exist by the time the adapters are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment's save, discard and help items join the host activity's menu.
        setHasOptionsMenu(true);
        if (getArguments().containsKey("aircraft_id")) {
        }
        aircraftTypes = getResources().getStringArray(R.array.aircraft_type);
        engineTypes = getResources().getStringArray(R.array.engine_type);
        engineCounts = getResources().getStringArray(R.array.engine_count);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        autosaveMode = preferences.getString(getString(R.string.autosave), "D");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.aircraft_detail_fragment_menu, menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameField = (EditText) view.findViewById(R.id.name);
        typeSpinner = (Spinner) view.findViewById(R.id.type);
        engineSpinner = (Spinner) view.findViewById(R.id.engine);
        engineCountSpinner = (Spinner) view.findViewById(R.id.enginecount);
        simulatorCheckBox = (CheckBox) view.findViewById(R.id.simulator);
        notesField = (EditText) view.findViewById(R.id.notes);

        // The adapters must be set before loadAircraft runs, or setSelection would have no items
        // to select.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, aircraftTypes);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        ArrayAdapter<String> engineAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, engineTypes);
        engineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        engineSpinner.setAdapter(engineAdapter);
        ArrayAdapter<String> engineCountAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, engineCounts);
        engineCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        engineCountSpinner.setAdapter(engineCountAdapter);

        // This local shadows the field; the field is assigned below through this.action.
        String action = getArguments().getString("action");
        String sUri = getArguments().getString("uri");
        mode = getArguments().getString("mode");

        // The bottom bar's buttons call the same save and exit as the menu items.
        if (mode.equals("dialog")) {
            ((LinearLayout) view.findViewById(R.id.bottom_bar)).setVisibility(View.VISIBLE);
            saveButton = (Button) view.findViewById(R.id.btnSave);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save();
                }
            });
            discardButton = (Button) view.findViewById(R.id.btnDiscard);
            discardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit();
                }
            });
        }

        // The action string comes from the host's intent or from the list activity's arguments;
        // with any other value the editor logs the problem and finishes the host activity.
        if (Intent.ACTION_EDIT.equals(action)) {
            this.action = 0;
            uri = Uri.parse(sUri);
            loadAircraft();
        } else if (Intent.ACTION_INSERT.equals(action)) {
            this.action = 1;
            uri = Uri.parse(sUri);
            prepareInsert();
        } else {
            Log.e("AircraftDetail", "Unknown AircraftDetail action, exiting");
            getActivity().finish();
        }
    }

    /**
     * The Save and Discard menu items act at once, regardless of the autosave mode that handleBack
     * applies.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.save_aircraft:
                save();
                break;
            case R.id.discard_aircraft:
                exit();
                break;
            case R.id.detail_help:
                ActivityUtil.openInfoPage(getActivity(), "aircrafteditor.html", "Aircraft Detail Info");
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
