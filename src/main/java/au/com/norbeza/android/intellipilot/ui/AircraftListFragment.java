package au.com.norbeza.android.intellipilot.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;

/**
 * A list fragment representing a list of Aircraft. This fragment also supports tablet devices by allowing list items
 * to be given an 'activated' state upon selection. This helps indicate which item is currently being viewed in a
 * {@link AircraftDetailFragment}.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks} interface.
 */
public class AircraftListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Columns queried for the aircraft list.
     */
    private static final String[] projection = new String[]{BaseColumns._ID, "name",
            "type", "engine",
            "engine_count", "simulator", "notes"};
    /**
     * A dummy implementation of the {@link Callbacks} interface that does nothing. Used only when this fragment is not
     * attached to an activity.
     */
    private static Callbacks dummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(long id) {
        }

        @Override
        public void onAddAircraft() {
        }
    };
    /**
     * The fragment's current callback object, which is notified of list item clicks.
     */
    private Callbacks callbacks = dummyCallbacks;
    /**
     * The current activated item position. Only used on tablets.
     */
    private int activatedPosition = ListView.INVALID_POSITION;
    /**
     * Starts with no cursor. onLoadFinished and onLoaderReset swap cursors in and out.
     */
    private SimpleCursorAdapter adapter;

    /**
     * Marks the given list position as activated, or clears the current one for an invalid position.
     */
    private void setActivatedPosition(int position) {
        // Clearing unchecks the previously stored position, so activatedPosition is updated only
        // after this branch.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        activatedPosition = position;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Always queries the Aircraft content URI sorted by name, whatever the host's data URI is.
        // The id and bundle are not used.
        return new CursorLoader(getActivity(), FlightLog.Aircraft.CONTENT_URI, projection, null, null,
                "name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aircraftlist, null, false);
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation
     * changes).
     */
    public AircraftListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // A host without Callbacks fails at attach time rather than on the first click.
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        callbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For the cursor adapter, specify which columns go into which views
        String[] fromColumns = {"name", "type",
                "engine", "engine_count", "notes"};
        // The adapter starts with a null cursor. Rows appear once onLoadFinished swaps in the
        // loader's result.
        getLoaderManager().initLoader(1, null, this);
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.aircraftlist_item, null, fromColumns,
                new int[]{R.id.name, R.id.type, R.id.engine, R.id.enginecount, R.id.notes}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                boolean result = false;
                // The column index follows the projection: _ID 0, name 1, type 2, engine 3,
                // engine_count 4, simulator 5, notes 6. Reordering the projection changes which
                // column this catches. Empty notes hide the view. Visibility is set in both
                // branches because row views are recycled.
                if (columnIndex == 6) { //notes
                    TextView textView = (TextView) view;
                    if ("".equals(cursor.getString(6))) {
                        textView.setVisibility(View.GONE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(cursor.getString(6));
                    }
                    result = true;
                }
                // Returning false lets the adapter bind the other columns as plain text.
                return result;
            }
        });

        // Assign adapter to ListView
        setListAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        adapter.swapCursor(cursor);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Create a new Intent to edit the selected aircraft entry
        boolean haveItems = getListAdapter().getCount() > 0;

        // addIntentOptions adds an entry for each activity that handles an alternative intent on
        // the selected row. specifics puts an explicit edit entry first, and items[0] receives
        // that entry or stays null if nothing matches.
        if (haveItems) { // if aircraft do exist
            Uri uri = ContentUris.withAppendedId(FlightLog.Aircraft.CONTENT_URI, getSelectedItemId());
            Intent[] specifics = new Intent[1];
            specifics[0] = new Intent(Intent.ACTION_EDIT, uri);
            MenuItem[] items = new MenuItem[1];
            // Create a new Intent in order to add the selected aircraft as an option for the menu
            Intent intent = new Intent(null, uri);
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, null, specifics, intent, 0, items);
            // If an aircraft was selected, then define the shortcut for the new menu item
            if (items[0] != null) {
                // Numeric shortcut 1, alphabetic shortcut e.
                items[0].setShortcut('1', 'e');
            }
        } else {
            // With no rows there is no row URI, so old alternative entries are removed.
            menu.removeGroup(Menu.CATEGORY_ALTERNATIVE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers this fragment as the context-menu builder for list rows.
        getListView().setOnCreateContextMenuListener(this);
        getListView().setFastScrollEnabled(true);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
            setActivatedPosition(savedInstanceState.getInt("activated_position"));
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        activatedPosition = position;

        // Notify the active callbacks interface (the activity, if the fragment is attached to one) that an item
        // has been selected.
        callbacks.onItemSelected(id);
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be given the 'activated' state when
     * touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically give items the 'activated' state when
        // touched.
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the active callbacks interface to the dummy implementation.
        callbacks = dummyCallbacks;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        // Retrieve the info for the context menu.
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("AircraftListFragment", "bad menuInfo", e);
            return false;
        }
        boolean result = false;
        switch (item.getItemId()) {
            // Item ids 1, 2 and 3 match those added in onCreateContextMenu. Deletion runs only
            // after OK, and the row URI is captured before the dialog is shown.
            case 1: { //delete aircraft type
                final Uri uri = ContentUris.withAppendedId(FlightLog.Aircraft.CONTENT_URI, info.id);
                new AlertDialog.Builder(getActivity()).setTitle("Delete Aircraft Confirmation")
                        .setMessage("Are you sure that you want to delete this aircraft type?")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().getContentResolver().delete(uri, null, null);
                            }
                        }).show();
                result = true;
                break;
            }
            case 2: //insert new aircraft type
                callbacks.onAddAircraft();
                result = true;
                break;
            case 3: //edit aircraft type
                callbacks.onItemSelected(info.id);
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt("activated_position", activatedPosition);
        }
    }

    /**
     * Builds the context menu for a list item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        // Retrieve the info for the cursor position
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e("AircraftListFragment", "bad menuInfo", e);
            return;
        }

        // Get the row from the cursor
        Cursor cursor = (Cursor) getListAdapter().getItem(info.position);

        if (null != cursor) {
            // Set the context menu header
            menu.setHeaderTitle(cursor.getString(1)); //item name/type
            // Add menu items
            menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_edit_aircraft);
            menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_add_aircraft);
            menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_delete_aircraft);
        }
    }

    /**
     * A callback interface that all activities containing this fragment must implement. This mechanism allows activities
     * to be notified of item selections.
     */
    public interface Callbacks {

        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(long id);

        /**
         * Callback for when a new aircraft should be added.
         */
        public void onAddAircraft();
    }
}
