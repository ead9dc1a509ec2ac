package au.com.norbeza.android.intellipilot.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.ActivityUtil;

public class PastHoursDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pasthours_detail);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            // The launching intent must carry a data URI, because it is turned into a string for
            // the fragment. The id, URI and action are passed through as strings.
            arguments.putString("pasthours_id",
                getIntent().getStringExtra("pasthours_id"));
            arguments.putString("uri",
                getIntent().getData().toString());
            arguments.putString("action",
                getIntent().getAction());
            PastHoursDetailFragment fragment = new PastHoursDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.pasthours_detail_container, fragment)
                .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pasthours_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the home and help cases need no assignment. Only unhandled items take
        // the superclass result.
        boolean taken = true;
        switch (item.getItemId()) {
            // Up finishes instead of building a parent screen, returning to whichever screen
            // launched this one.
            case android.R.id.home:
                // This ID represents the Home or Up button.
                finish();
                break;
            case R.id.help:
                ActivityUtil.openInfoPage(this, "pasthourseditor.html", "PastHours Detail Info");
                break;
            default:
                taken = super.onOptionsItemSelected(item);
        }
        return taken;
    }
}
