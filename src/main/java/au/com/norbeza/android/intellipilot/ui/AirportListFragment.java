package au.com.norbeza.android.intellipilot.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import au.com.norbeza.android.intellipilot.AviationCode;
import au.com.norbeza.android.intellipilot.R;

/**
 * A list fragment representing a list of Airports. This fragment also supports tablet devices by allowing list items
 * to be given an 'activated' state upon selection. This helps indicate which item is currently being viewed in a
 * {@link AirportDetailFragment}.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks} interface.
 */
public class AirportListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Columns queried for the airport list.
     */
    private static final String[] projection = new String[]{"_id", "icao", "iata", "faa", "name", "city"};
    /**
     * A dummy implementation of the {@link Callbacks} interface that does nothing. Used only when this fragment is not
     * attached to an activity.
     */
    private static Callbacks dummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(long id) {
        }

        @Override
        public void onItemDeleted(long id) {
        }

        @Override
        public void onAddItem() {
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
     * The code column shown in each row: icao, iata or faa, per the airportcode preference.
     */
    private String codeColumn;
    /**
     * "name", or the code column, per the airportsort preference.
     */
    private String sortColumn;

    /**
     * Marks the given list position as activated, or clears the current one for an invalid position.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        activatedPosition = position;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        return new CursorLoader(getActivity(), AviationCode.Airport.CONTENT_URI, projection, null, null,
                sortColumn);
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation
     * changes).
     */
    public AirportListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        callbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // I = ICAO, A = IATA, F = FAA
        String codeType = prefs.getString(getString(R.string.airportcode), "I");
        if ("A".equals(codeType)) {
            codeColumn = "iata";
        } else if ("F".equals(codeType)) {
            codeColumn = "faa";
        } else {
            codeColumn = "icao";
        }
        // N = by name, else by the code column
        sortColumn = "N".equals(prefs.getString(getString(R.string.airportsort), "N")) ? "name" : codeColumn;

        // For the cursor adapter, specify which columns go into which views
        String[] fromColumns = {codeColumn, "name", "city"};
        getLoaderManager().initLoader(1, null, this);
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.airportlist_item, null, fromColumns,
                new int[]{R.id.code, R.id.name, R.id.city}, 0);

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
            Log.e("AirportListFragment", "bad menuInfo", e);
            return false;
        }
        boolean result = false;
        switch (item.getItemId()) {
            case 1: { //delete airport
                final long id = info.id;
                new AlertDialog.Builder(getActivity()).setTitle("Delete Airport Confirmation")
                        .setMessage("Are you sure that you want to delete this airport?")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().getContentResolver().delete(
                                        ContentUris.withAppendedId(AviationCode.Airport.CONTENT_URI, id), null, null);
                                callbacks.onItemDeleted(id);
                            }
                        }).show();
                result = true;
                break;
            }
            case 2: //insert new airport
                callbacks.onAddItem();
                result = true;
                break;
            case 3: //edit airport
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
            Log.e("AirportListFragment", "bad menuInfo", e);
            return;
        }

        // Get the row from the cursor
        Cursor cursor = (Cursor) getListAdapter().getItem(info.position);

        if (null != cursor) {
            // Set the context menu header
            menu.setHeaderTitle(cursor.getString(4)); //airport name
            // Add menu items
            menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_edit_airport);
            menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_add_airport);
            menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_delete_airport);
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
         * Callback for when an item has been deleted.
         */
        public void onItemDeleted(long id);

        /**
         * Callback for when a new airport should be added.
         */
        public void onAddItem();
    }
}
