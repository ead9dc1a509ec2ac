package au.com.norbeza.android.intellipilot.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;

/**
 * An activity representing a list of Regos. Touching an item leads to a {@link RegoDetailActivity} for that item.
 * Single pane only.
 * <p/>
 * This activity implements the required {@link RegoListFragment.Callbacks} interface to listen for item selections.
 */
public class RegoListActivity extends AppCompatActivity implements RegoListFragment.Callbacks {

    /**
     * Starts the rego editor with ACTION_EDIT on the activity's data URI with the id appended.
     */
    @Override
    public void onItemSelected(long id) {
        startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(getIntent().getData(), id)));
    }

    /**
     * Opens the rego editor with action INSERT on the collection URI.
     */
    @Override
    public void onAddRego() {
        startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getData() == null) {
            intent.setData(FlightLog.Rego.CONTENT_URI);
        }
        setContentView(R.layout.activity_rego_list);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rego_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.add_rego:
                onAddRego();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
