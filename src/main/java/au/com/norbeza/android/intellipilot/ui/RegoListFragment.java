package au.com.norbeza.android.intellipilot.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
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
 * A list fragment representing a list of Regos.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks} interface.
 */
public class RegoListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Columns queried for the rego list.
     */
    private static final String[] projection = new String[]{BaseColumns._ID, "name", "type", "notes"};
    /**
     * A dummy implementation of the {@link Callbacks} interface that does nothing. Used only when this fragment is not
     * attached to an activity.
     */
    private static Callbacks dummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(long id) {
        }

        @Override
        public void onAddRego() {
        }
    };
    /**
     * The fragment's current callback object, which is notified of list item clicks.
     */
    private Callbacks callbacks = dummyCallbacks;
    private SimpleCursorAdapter adapter;

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        return new CursorLoader(getActivity(), FlightLog.Rego.CONTENT_URI, projection, null, null, "name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.regolist, null, false);
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon screen orientation
     * changes).
     */
    public RegoListFragment() {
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
        // For the cursor adapter, specify which columns go into which views
        String[] fromColumns = {"name", "type", "notes"};
        getLoaderManager().initLoader(1, null, this);
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.regolist_item, null, fromColumns,
                new int[]{R.id.name, R.id.type, R.id.notes}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                boolean result = false;
                // The column index follows the projection: _ID 0, name 1, type 2, notes 3.
                // Empty notes hide the view.
                if (columnIndex == 3) { //notes
                    TextView textView = (TextView) view;
                    if ("".equals(cursor.getString(3))) {
                        textView.setVisibility(View.GONE);
                    } else {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(cursor.getString(3));
                    }
                    result = true;
                }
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers this fragment as the context-menu builder for list rows.
        getListView().setOnCreateContextMenuListener(this);
        getListView().setFastScrollEnabled(true);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        callbacks.onItemSelected(id);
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
            Log.e("RegoListFragment", "bad menuInfo", e);
            return false;
        }
        boolean result = false;
        switch (item.getItemId()) {
            // Item ids 1, 2 and 3 match those added in onCreateContextMenu.
            case 1: { //delete rego
                final Uri uri = ContentUris.withAppendedId(FlightLog.Rego.CONTENT_URI, info.id);
                new AlertDialog.Builder(getActivity()).setTitle("Delete Reg Confirmation")
                        .setMessage("Are you sure that you want to delete this reg?")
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
            case 2: //insert new rego
                callbacks.onAddRego();
                result = true;
                break;
            case 3: //edit rego
                callbacks.onItemSelected(info.id);
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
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
            Log.e("RegoListFragment", "bad menuInfo", e);
            return;
        }

        // Get the row from the cursor
        Cursor cursor = (Cursor) getListAdapter().getItem(info.position);

        if (null != cursor) {
            // Set the context menu header
            menu.setHeaderTitle(cursor.getString(1)); //rego name
            // Add menu items
            menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_edit_rego);
            menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_add_rego);
            menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_delete_rego);
        }
    }

    /**
     * A callback interface that all activities containing this fragment must implement.
     */
    public interface Callbacks {

        /**
         * Callback for when an item has been selected.
         */
        public void onItemSelected(long id);

        /**
         * Callback for when a new rego should be added.
         */
        public void onAddRego();
    }
}
