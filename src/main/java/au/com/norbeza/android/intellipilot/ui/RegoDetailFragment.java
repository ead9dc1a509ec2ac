/*
 * Edits or creates one rego record (name, aircraft type, notes) through the content resolver.
 * onViewCreated reads the action, uri and mode arguments. ACTION_EDIT loads the record at once and
 * sets action 0, ACTION_INSERT sets action 1, and any other action finishes the activity. Aircraft
 * types load separately into the spinner through loader 1. When they arrive, onLoadFinished
 * selects typeName, which comes from the loaded record, the saved state or a newly added type.
 * Leaving goes through handleBackPressed, saveRego or closeRego. A successful save always closes
 * the screen, while a failed one keeps it open with an error dialog.
 */
package au.com.norbeza.android.intellipilot.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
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
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.ActivityUtil;

/**
 * A fragment for viewing and editing a single Rego record.
 */
public class RegoDetailFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Name of the aircraft type to select once the spinner has rows; loadRego, the add-type result
	 * and the saved state can each set it.
	 */
	private String typeName;

	/**
	 * For ACTION_EDIT the record's URI, which update writes to; for ACTION_INSERT the URI passed
	 * to insert.
	 */
	private Uri uri;
	// 0 = update an existing record, 1 = insert a new record
	private int action;

	/**
	 * Used only inside loadRego and closed there.
	 */
	private Cursor cursor;
	/**
	 * Spinner rows are cursors over _ID and name, so column 1 of a selected item is the type name.
	 */
	private SimpleCursorAdapter typeAdapter;

	EditText nameField;
	EditText notesField;

	Spinner typeSpinner;
	Button saveButton;
	Button discardButton;

	private static final String[] regoProjection = { BaseColumns._ID,
			"name", "type", "notes" };

	/**
	 * Set in onCreate before initLoader, because onCreateLoader reads it.
	 */
	static String[] aircraftProjection;

	/**
	 * Replaced by the "mode" argument in onViewCreated; "dialog" shows the bottom Save and Discard
	 * buttons and makes an insert return a result.
	 */
	private String mode = "standard";

	/**
	 * Stops onLoadFinished from selecting typeName on every reload, so later reloads keep the
	 * user's choice; it is cleared when a new type is added.
	 */
	private boolean typeLoaded = false;

	SharedPreferences prefs;
	String autosaveMode;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public RegoDetailFragment() {
	}

	/**
	 * "D" leaves without saving, and "S" saves, which leaves only if validation and the write
	 * succeed. Any other value asks the user, and Ignore just dismisses the dialog and stays.
	 */
	public void handleBackPressed() {
		if ("D".equals(autosaveMode)) {
			closeRego();
		} else if ("S".equals(autosaveMode)) {
			saveRego();
		} else {
			new AlertDialog.Builder(
					getActivity())
					.setTitle("Warning")
					.setMessage(getString(R.string.text_leave))
					.setPositiveButton(R.string.text_save,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									saveRego();
								}
							})
					.setNeutralButton(R.string.text_discard,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									closeRego();
								}
							})
					.setNegativeButton(R.string.text_ignore, null).show();
		}
	}

	private void saveRego() {
		String validationMessage = validateRego();
		// An empty message means the input passed validation.
		if ("".equals(validationMessage)) {
			try {
				if (action == 1) {
					insertRego();
					if (mode.equals("dialog")) {
						// The new name is also set as the activity result under the "type" extra,
						// so a caller that started this screen for a result can read it.
						getArguments().putString("result", nameField.getText().toString());
						Intent intent = new Intent();
						intent.putExtra("type", nameField.getText().toString());
						
						getActivity().setResult(Activity.RESULT_OK, intent);
					}
				} 
				else
					updateRego();

				// Reached only when the write did not throw, so a failed save keeps the screen and
				// the user's input.
				closeRego();
			} catch (Exception e) {
				new AlertDialog.Builder(
						getActivity())
						.setTitle("Database error")
						.setMessage(e.getLocalizedMessage())
						.setPositiveButton(android.R.string.ok, null).show();
			}
		} else {
			new AlertDialog.Builder(getActivity())
					.setTitle("Validation error").setMessage(validationMessage)
					.setPositiveButton(android.R.string.ok, null).show();
		}

	}

	/**
	 * Returns "" for a name that is not blank after trimming; a name of "  " returns "- Reg# not
	 * supplied!\n".
	 */
	private String validateRego() {
		StringBuffer validationMessage = new StringBuffer();
		if ("".equals(nameField.getText().toString().trim())) {
			validationMessage.append("- Reg# not supplied!\n");
		}
		return validationMessage.toString();
	}

	private void prepareInsert() {
	}
	
	/**
	 * Runs on the calling thread and needs uri to match a row, since the cursor is read right
	 * after moveToFirst. It sets typeName for later selection, because the types may not have
	 * loaded yet.
	 */
	private void loadRego() {

		cursor = getActivity().getContentResolver()
				.query(uri, regoProjection, null, null, null);

		// Loads the first record
		cursor.moveToFirst();
		typeName = cursor.getString(cursor
				.getColumnIndexOrThrow("type"));

		nameField.setText(cursor.getString(cursor
				.getColumnIndexOrThrow("name")));

		notesField
				.setText(cursor.getString(cursor
						.getColumnIndexOrThrow("notes")));

		cursor.close();
	}
	
	private void insertRego() {
		ContentResolver resolver = getActivity()
				.getContentResolver();

		// Define a row to insert
		ContentValues values = new ContentValues();
		values.put("name", nameField.getText().toString());
		// Stores the selected type's name, not its id. With no type selected, getSelectedItem is
		// null, and the resulting exception surfaces in saveRego's "Database error" dialog.
		values.put("type",
				((Cursor) typeSpinner.getSelectedItem()).getString(1));
		values.put("notes", notesField.getText().toString());

		 resolver.insert(uri, values);

	}

	private void updateRego() {
		ContentResolver resolver = getActivity()
				.getContentResolver();

		// Define the row values to update
		ContentValues values = new ContentValues();
		values.put("name", nameField.getText().toString());
		values.put("type",
				((Cursor) typeSpinner.getSelectedItem()).getString(1));
		values.put("notes", notesField.getText().toString());
		// Only updates stamp "modified", in milliseconds since the epoch.
		values.put("modified", System.currentTimeMillis());

		resolver.update(uri, values, null, null);

	}

	/**
	 * RegoDetailActivity and its subclass RegoDialogActivity are finished; in any other host only
	 * this fragment is removed.
	 */
	private void closeRego() {
		if (getActivity() instanceof RegoDetailActivity) {
			getActivity().finish();			
		} else {
			getActivity().getSupportFragmentManager()
					.beginTransaction().remove(this)
					.commit();
		}

	}

	/**
	 * Request code 7 is the add-type activity started from onContextItemSelected. Clearing
	 * typeLoaded and restarting loader 1 reloads the types and selects the returned name.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// if this is the result of adding an aircraft type and if it
		// succeeded
		if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
			// remember the new aircraft type so it gets selected
			String typeResult = data.getStringExtra("type");
			if (typeResult != null) {
				typeName = typeResult;
				typeLoaded = false;
				getLoaderManager().restartLoader(1, null, this);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this call, onCreateOptionsMenu and the save, discard and help items would not be
		// used.
		setHasOptionsMenu(true);

		if (getArguments().containsKey("rego_id")) {
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		autosaveMode = prefs.getString(getString(R.string.autosave), "D");
		
		aircraftProjection = new String[] { BaseColumns._ID,
				"name"

		};

		String[] from = { "name" };
		int[] to = { android.R.id.text1 };

		getLoaderManager().initLoader(1, null, this);

		typeAdapter = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_spinner_item, null, from, to, 0);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
		// Load the aircraft types for the type spinner
		return new CursorLoader(getActivity(), FlightLog.Aircraft.CONTENT_URI,
				aircraftProjection, null, null, "name");
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> cursorLoader) {
		typeAdapter.swapCursor(null);
	}

	/**
	 * Runs after every load, including the restart that follows adding a type.
	 */
	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> cursorLoader,
			Cursor data) {
		typeAdapter.swapCursor(data);

		// When editing, loadRego has set typeName; when adding, only a type returned by the
		// add-type dialog sets it.
		if (!typeLoaded && (action == 0 || typeName != null)) {
			selectType(typeName);
			typeLoaded = true;
		}
		
		// if inserting a new record then it is likely that the aircraft doesn't
		// have any type yet, so notify user about this
		if (action == 1
				&& typeSpinner.getCount() <= 0) {
			new AlertDialog.Builder(
					getActivity())
					.setMessage("You have not created any Aircraft Type yet!\n\n"
							+ "You can either long press the Aircraft Type field to add a new aircraft type "
							+ "on-the-fly, or go back to the Dashboard to access the Aircraft function."
							)
					.setPositiveButton(android.R.string.ok, null).show();
		}

	}

	/**
	 * Linear scan by name that selects the first match. With rows "C172" and "PA28", "PA28"
	 * selects position 1. With no match the selection is left as it was and a warning is shown.
	 */
	private void selectType(String typeCheck) {
		boolean found = false;
		for (int i = 0; i < typeSpinner.getCount(); i++) {
			Cursor cursor = (Cursor) typeSpinner.getItemAtPosition(i);
			String typeName = cursor.getString(cursor.getColumnIndex("name"));
			if (typeCheck.equals(typeName)) {
				typeSpinner.setSelection(i);
				found = true;
				break;
			}
		}

		if (!found) {
			new AlertDialog.Builder(
					getActivity())
					.setMessage("Aircraft type \""
							+ typeCheck
							+ "\" does not seem to exist anymore?\n\nPlease check.")
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.rego_detail_fragment_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_rego_detail,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The fields must be found before loadRego below, which writes into them.
		nameField = (EditText) view.findViewById(R.id.name);
		typeSpinner = (Spinner) view.findViewById(R.id.type);
		notesField = (EditText) view.findViewById(R.id.notes);

		typeSpinner = (Spinner) view.findViewById(R.id.type);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnCreateContextMenuListener(this);

		// These locals hide the fields of the same names; the fields are set through this.
		String action = getArguments().getString("action");
		String uri = getArguments().getString("uri");
		mode = getArguments().getString("mode");

		if (mode.equals("dialog")) {
			LinearLayout bottomBar = (LinearLayout) view
					.findViewById(R.id.bottom_bar);
			bottomBar.setVisibility(View.VISIBLE);
			saveButton = (Button) view.findViewById(R.id.btnSave);
			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					saveRego();
				}
			});
			discardButton = (Button) view.findViewById(R.id.btnDiscard);
			discardButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeRego();
				}
			});
		}

		// Editing loads the record synchronously here, so the name and notes are filled before the
		// view is shown.
		if (Intent.ACTION_EDIT.equals(action)) {
			this.action = 0;
			this.uri = Uri.parse(uri);

			// get the cursor for the data to update
			loadRego();

		} else if (Intent.ACTION_INSERT.equals(action)) {
			this.action = 1;
			this.uri = Uri.parse(uri);
			prepareInsert();
		} else {
			// unrecognized action...
			Log.e("RegoDetail", "Unknown RegoDetail action, exiting");
			getActivity().finish();
		}
		// A recreated screen selects the type picked before, once the types are loaded.
		if (savedInstanceState != null && savedInstanceState.containsKey("type")) {
			typeName = savedInstanceState.getString("type");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the name of the selected type (column 1) for onViewCreated to restore.
		Cursor selectedType = (Cursor) typeSpinner.getSelectedItem();
		if (selectedType != null) {
			outState.putString("type", selectedType.getString(1));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventProcessed = true;
		switch (item.getItemId()) {
		case R.id.save_rego:
			saveRego();
			break;
		case R.id.discard_rego:
			closeRego();
			break;
		case R.id.detail_help:
			ActivityUtil.openInfoPage(getActivity(),
					"regoeditor.html", "Rego Detail Info");
			break;
		default:
			eventProcessed = super.onOptionsItemSelected(item);
			break;

		}
		return eventProcessed;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Request code 7 brings the new type's name back through onActivityResult.
		case 7:
			Intent addIntent = new Intent(getActivity(), AircraftDialogActivity.class);
			addIntent.setAction(Intent.ACTION_INSERT);
			addIntent.setData(FlightLog.Aircraft.CONTENT_URI);
			addIntent.putExtra("mode", "dialog");

			startActivityForResult(addIntent, 7);
			return true;
		case 6:
			// Editing needs a selected type, whose _ID (column 0) builds the aircraft URI; with an
			// empty spinner the menu action is refused.
			if (typeSpinner.getCount() > 0) {
				Cursor cursor = (Cursor) typeSpinner.getSelectedItem();
				Uri uri = ContentUris.withAppendedId(FlightLog.Aircraft.CONTENT_URI,
						cursor.getLong(0));
				Intent editIntent = new Intent(getActivity(), AircraftDialogActivity.class);
				editIntent.setAction(Intent.ACTION_EDIT);
				editIntent.setData(uri);
				editIntent.putExtra("mode", "dialog");
				startActivity(editIntent);
				return true;
			} else {
				return false;
			}
		default:
			break;
		}

		return false;

	}

	/**
	 * Registered on the type spinner in onViewCreated; ids 7 and 6 must match
	 * onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {

		menu.setHeaderTitle("Choose Aircraft Type Action");

		menu.add(Menu.NONE, 7, Menu.NONE, R.string.menu_add_aircraft);
		menu.add(Menu.NONE, 6, Menu.NONE, R.string.menu_edit_aircraft);
	}
}
