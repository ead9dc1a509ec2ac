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
import android.support.v4.b.l;
import android.support.v4.b.z;
import android.support.v4.c.i;
import android.support.v4.widget.x;
import android.support.v7.app.d;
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
public class RegoDetailFragment extends l implements
		z.a<Cursor> {

	/**
	 * Name of the record's aircraft type, or the name returned by the add-type dialog. It selects
	 * the matching spinner entry once the types have loaded.
	 */
	private String typeName;

	private Uri uri;
	// 0 = update an existing record, 1 = insert a new record
	private int action;

	private Cursor cursor;
	private x typeAdapter;

	EditText nameField;
	EditText notesField;

	Spinner typeSpinner;
	Button saveButton;
	Button discardButton;

	private static final String[] regoProjection = { BaseColumns._ID,
			"name", "type", "notes" };

	/**
	 * Reassigned on every create. Index 1 must stay "name" because insert and update read the
	 * selected type with getString(1).
	 */
	static String[] aircraftProjection;

	private String mode = "standard";

	/**
	 * Keeps the type selection to the first load, so later reloads do not override the user's
	 * choice. It is cleared when a new type is added.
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
	 * Autosave "D" closes without saving, "S" saves and closes only if the save succeeds, and any
	 * other value asks. Ignore keeps the editor open.
	 */
	public void handleBackPressed() {
		if ("D".equals(autosaveMode)) {
			closeRego();
		} else if ("S".equals(autosaveMode)) {
			saveRego();
		} else {
			new d.a(
					i())
					.a("Warning")
					.b(a(R.string.text_leave))
					.a(R.string.text_save,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									saveRego();
								}
							})
					.c(R.string.text_discard,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									closeRego();
								}
							})
					.b(R.string.text_ignore, null).c();
		}
	}

	private void saveRego() {
		String validationMessage = validateRego();
		// An empty message means valid. On any failure the editor stays open with the error shown.
		if ("".equals(validationMessage)) {
			try {
				if (action == 1) {
					insertRego();
					// In dialog mode the saved name goes back to the caller as the "type" extra
					// with RESULT_OK.
					if (mode.equals("dialog")) {
						g().putString("result", nameField.getText().toString());
						Intent intent = new Intent();
						intent.putExtra("type", nameField.getText().toString());
						
						i().setResult(Activity.RESULT_OK, intent);
					}
				} 
				else
					updateRego();

				closeRego();
			} catch (Exception e) {
				new d.a(
						i())
						.a("Database error")
						.b(e.getLocalizedMessage())
						.a(android.R.string.ok, null).c();
			}
		} else {
			new d.a(i())
					.a("Validation error").b(validationMessage)
					.a(android.R.string.ok, null).c();
		}

	}

	private String validateRego() {
		StringBuffer validationMessage = new StringBuffer();
		// A whitespace-only name is rejected, but the stored name is not trimmed.
		if ("".equals(nameField.getText().toString().trim())) {
			validationMessage.append("- Reg# not supplied!\n");
		}
		return validationMessage.toString();
	}

	private void prepareInsert() {
	}
	
	private void loadRego() {

		// Runs on the calling thread and closes the cursor here. Values come from the first row.
		cursor = i().getContentResolver()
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
		ContentResolver resolver = i()
				.getContentResolver();

		// Define a row to insert
		ContentValues values = new ContentValues();
		values.put("name", nameField.getText().toString());
		// The type is stored as its name text, not its ID. With no types the selected item is
		// null, and the exception surfaces through saveRego's "Database error" dialog.
		values.put("type",
				((Cursor) typeSpinner.getSelectedItem()).getString(1));
		values.put("notes", notesField.getText().toString());

		 resolver.insert(uri, values);

	}

	private void updateRego() {
		ContentResolver resolver = i()
				.getContentResolver();

		// Define the row values to update
		ContentValues values = new ContentValues();
		values.put("name", nameField.getText().toString());
		values.put("type",
				((Cursor) typeSpinner.getSelectedItem()).getString(1));
		values.put("notes", notesField.getText().toString());
		// Updates stamp "modified" in epoch milliseconds; inserts do not.
		values.put("modified", System.currentTimeMillis());

		resolver.update(uri, values, null, null);

	}

	private void closeRego() {
		// RegoDialogActivity is a subclass, so it is finished here too.
		if (i() instanceof RegoDetailActivity) {
			i().finish();			
		} else {
			i().e()
					.a().a(this)
					.a();
		}

	}

	@Override
	public void a(int requestCode, int resultCode, Intent data) {		
		// if this is the result of adding an aircraft type and if it
		// succeeded
		if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
			// remember the new aircraft type so it gets selected
			String typeResult = data.getStringExtra("type");
			if (typeResult != null) {
				typeName = typeResult;
				typeLoaded = false;
			}
		}
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);

		d(true);

		if (g().containsKey("rego_id")) {
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(i());
		autosaveMode = prefs.getString(a(R.string.autosave), "D");
		
		aircraftProjection = new String[] { BaseColumns._ID,
				"name"

		};

		String[] from = { "name" };
		int[] to = { android.R.id.text1 };

		// The spinner adapter starts without a cursor; the type list arrives through the loader
		// callbacks.
		o().a(1, null, this);

		typeAdapter = new x(i(),
				android.R.layout.simple_spinner_item, null, from, to, 0);
		typeAdapter
				.a(android.R.layout.simple_spinner_dropdown_item);

	}

	@Override
	public android.support.v4.c.l<Cursor> a(int loaderID, Bundle args) {
		// Load the aircraft types for the type spinner
		return new i(i(), FlightLog.Aircraft.CONTENT_URI,
				aircraftProjection, null, null, "name");
	}

	@Override
	public void a(android.support.v4.c.l<Cursor> arg0) {
		typeAdapter.b(null);
	}

	@Override
	public void a(android.support.v4.c.l<Cursor> cursorLoader,
			Cursor data) {
		typeAdapter.b(data);

		// By now loadRego has set typeName, since the view is set up before the data arrives.
		if (!typeLoaded && action == 0) {
			selectType(typeName);
			typeLoaded = true;
		}
		
		// if inserting a new record then it is likely that the aircraft doesn't
		// have any type yet, so notify user about this
		if (action == 1
				&& typeSpinner.getCount() <= 0) {
			new d.a(
					i())
					.b("You have not created any Aircraft Type yet!\n\n"
							+ "You can either long press the Aircraft Type field to add a new aircraft type "
							+ "on-the-fly, or go back to the Dashboard to access the Aircraft function."
							)
					.a(android.R.string.ok, null).c();
		}

	}

	private void selectType(String typeCheck) {
		boolean found = false;
		// Exact, case-sensitive name match. When nothing matches, the user is told and the
		// selection stays unchanged.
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
			new d.a(
					i())
					.b("Aircraft type \""
							+ typeCheck
							+ "\" does not seem to exist anymore?\n\nPlease check.")
					.a(android.R.string.ok, null).c();
		}
	}

	@Override
	public void a(Menu menu, MenuInflater inflater) {
		super.a(menu, inflater);
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.rego_detail_fragment_menu, menu);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_rego_detail,
				container, false);
	}

	@Override
	public void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);

		nameField = (EditText) view.findViewById(R.id.name);
		typeSpinner = (Spinner) view.findViewById(R.id.type);
		notesField = (EditText) view.findViewById(R.id.notes);

		typeSpinner = (Spinner) view.findViewById(R.id.type);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnCreateContextMenuListener(this);

		String action = g().getString("action");
		String uri = g().getString("uri");
		mode = g().getString("mode");

		// Only dialog mode shows the inline Save and Discard bar; standard mode relies on the
		// menu.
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

		// EDIT loads the existing row; INSERT starts empty. Any other action ends the host
		// activity.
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
			i().finish();
		}

	}

	@Override
	public boolean a(MenuItem item) {
		// Defaults to handled; only unknown IDs fall back to super.
		boolean eventProcessed = true;
		switch (item.getItemId()) {
		case R.id.save_rego:
			saveRego();
			break;
		case R.id.discard_rego:
			closeRego();
			break;
		case R.id.detail_help:
			ActivityUtil.openInfoPage(i(),
					"regoeditor.html", "Rego Detail Info");
			break;
		default:
			eventProcessed = super.a(item);
			break;

		}
		return eventProcessed;
	}

	@Override
	public boolean b(MenuItem item) {
		switch (item.getItemId()) {
		// 7 adds a type and expects a result back under the same code. 6 edits the selected type
		// without a result and needs at least one type to exist.
		case 7:
			Intent i = new Intent(i(), AircraftDialogActivity.class);
			i.setAction(Intent.ACTION_INSERT);
			i.setData(FlightLog.Aircraft.CONTENT_URI);
			i.putExtra("mode", "dialog");

			a(i, 7);
			return true;
		case 6:
			if (typeSpinner.getCount() > 0) {
				Cursor cursor = (Cursor) typeSpinner.getSelectedItem();
				Uri uri = ContentUris.withAppendedId(FlightLog.Aircraft.CONTENT_URI,
						cursor.getLong(0));
				Intent i2 = new Intent(i(), AircraftDialogActivity.class);
				i2.setAction(Intent.ACTION_EDIT);
				i2.setData(uri);
				i2.putExtra("mode", "dialog");
				a(i2);
				return true;
			} else {
				return false;
			}
		default:
			break;
		}

		return false;

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {

		// The only view registered for this menu is the type spinner.
		menu.setHeaderTitle("Choose Aircraft Type Action");

		menu.add(Menu.NONE, 7, Menu.NONE, R.string.menu_add_aircraft);
		menu.add(Menu.NONE, 6, Menu.NONE, R.string.menu_edit_aircraft);
	}
}
