/*
 * Robolectric tests of the registration list, editor and dialog screens, run against the
 * registered providers. Before each test, addTypes inserts the types A320 and B737, so the
 * editor's type spinner starts with those two entries; types returns the spinner once its loader
 * has delivered them. Editors are reached through start, which resolves an intent through the
 * manifest, or are built directly. Results are read back from the provider. Dialogs are answered
 * with click, which idles the main looper so posted work runs before the assertions.
 */
package au.com.norbeza.android.intellipilot.ui;

import static au.com.norbeza.android.intellipilot.ui.UiTesting.insert;
import static au.com.norbeza.android.intellipilot.ui.UiTesting.resolver;
import static au.com.norbeza.android.intellipilot.ui.UiTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.norbeza.android.intellipilot.FlightLog;
import au.com.norbeza.android.intellipilot.R;
import au.com.norbeza.android.intellipilot.util.Info;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class RegoScreensTest extends UiTesting {
  /**
   * Registration table URI, used for inserts, queries and editor intents.
   */
  private static final Uri REGOS = FlightLog.Rego.CONTENT_URI;

  @Before
  public void addTypes() {
    insert(FlightLog.Aircraft.CONTENT_URI, "name", "A320");
    insert(FlightLog.Aircraft.CONTENT_URI, "name", "B737");
  }

  /**
   * The editor fragment inside RegoDetailActivity's container; the cast fails for any other
   * activity.
   */
  private static RegoDetailFragment fragment(Activity a) {
    return (RegoDetailFragment) ((RegoDetailActivity) a).getSupportFragmentManager()
        .findFragmentById(R.id.rego_detail_container);
  }

  /**
   * Waits for at least the two types from addTypes; a type inserted later may still be loading
   * when this returns.
   */
  private static Spinner types(Activity a) {
    final Spinner spinner = (Spinner) a.findViewById(R.id.type);
    waitFor(() -> spinner.getCount() >= 2);
    return spinner;
  }

  /**
   * Spinner items are cursor rows, and column 1 holds the type name.
   */
  private static String selectedType(Spinner spinner) {
    return ((Cursor) spinner.getSelectedItem()).getString(1);
  }

  /**
   * Returns null once the row is gone, which the delete check relies on.
   */
  private static String notes(Uri uri) {
    return value(uri, "notes", null);
  }

  /**
   * Presses a button on the latest dialog, then runs the main-thread work it posted.
   */
  private static void click(int button) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static RegoListActivity list() {
    return Robolectric.buildActivity(RegoListActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), RegoListActivity.class)).setup().get();
  }

  private static void edit(Activity a, String name, String notes) {
    ((EditText) a.findViewById(R.id.name)).setText(name);
    ((EditText) a.findViewById(R.id.notes)).setText(notes);
  }

  /**
   * Every rego made here has type A320 and empty notes.
   */
  private static Uri insertRego(String name) {
    return insert(REGOS, "name", name, "type", "A320", "notes", "");
  }

  @Test
  public void listsRegosByNameWithType() {
    // Inserted out of name order, so VH-AAA listed first shows the list is sorted by name.
    insert(REGOS, "name", "VH-ZZZ", "type", "B737", "notes", "");
    insert(REGOS, "name", "VH-AAA", "type", "A320", "notes", "leased");
    final ListView lv = (ListView) list().findViewById(android.R.id.list);
    waitFor(() -> lv.getAdapter().getCount() == 2);
    android.view.View first = lv.getAdapter().getView(0, null, lv);
    assertEquals("VH-AAA", ((TextView) first.findViewById(R.id.name)).getText().toString());
    assertEquals("A320", ((TextView) first.findViewById(R.id.type)).getText().toString());
    assertEquals("VH-ZZZ", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.name)).getText().toString());
  }

  @Test
  public void addsRegoAndRefusesEmptyName() throws Exception {
    RegoListActivity l = list();
    shadowOf(l).clickMenuItem(R.id.add_rego);
    Activity a = start(shadowOf(l).getNextStartedActivity());
    Spinner spinner = types(a);
    // Saving with an empty name shows a message dialog and keeps the editor open.
    shadowOf(a).clickMenuItem(R.id.save_rego);
    assertEquals("- Reg# not supplied!\n", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    assertFalse(a.isFinishing());
    edit(a, "VH-NEW", "note");
    // Position 1 is B737; the save must store exactly one row with this name, type and notes.
    spinner.setSelection(1);
    shadowOf(a).clickMenuItem(R.id.save_rego);
    assertTrue(a.isFinishing());
    try (Cursor c = resolver().query(REGOS, new String[] {"_id"}, "name='VH-NEW' and type='B737' and notes='note'", null, null)) {
      assertEquals(1, c.getCount());
    }
  }

  @Test
  public void editsAndDeletesFromList() throws Exception {
    Uri uri = insertRego("VH-OLD");
    long id = ContentUris.parseId(uri);
    RegoListActivity l = list();
    final ListView lv = (ListView) l.findViewById(android.R.id.list);
    waitFor(() -> lv.getAdapter().getCount() == 1);
    RegoListFragment f = (RegoListFragment) l.getSupportFragmentManager().findFragmentById(R.id.rego_list);
    // Context item 3 on row 0 opens the editor for that row id; item 1 below deletes the row once
    // confirmed.
    f.onContextItemSelected(rowItem(3, 0, id));
    Activity a = start(shadowOf(l).getNextStartedActivity());
    types(a);
    edit(a, "VH-OLD", "changed");
    shadowOf(a).clickMenuItem(R.id.save_rego);
    assertEquals("changed", notes(uri));
    f.onContextItemSelected(rowItem(1, 0, id));
    click(DialogInterface.BUTTON_POSITIVE);
    // After confirmation the row is gone, so notes reads null.
    assertEquals(null, notes(uri));
  }

  @Test
  public void addedTypeIsSelectedWhenEditingAndAdding() throws Exception {
    int n = 0;
    // The loop passes once editing an A320 rego and once adding; both must start on A320, and n
    // makes each pass's new type name distinct (C172-0, C172-1).
    for (Intent intent : new Intent[] {new Intent(Intent.ACTION_EDIT, insertRego("VH-TYP")), new Intent(Intent.ACTION_INSERT, REGOS)}) {
      Activity a = start(intent);
      Spinner spinner = types(a);
      assertEquals("A320", selectedType(spinner));
      // Context item 7 starts AircraftDialogActivity for a result.
      fragment(a).onContextItemSelected(new RoboMenuItem(7));
      IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
      assertEquals(AircraftDialogActivity.class.getName(), started.intent.getComponent().getClassName());
      String type = "C172-" + n++;
      // The count is taken before the insert, so waitFor sees the reload that includes the new
      // type before the result naming it arrives and the spinner must move to it.
      int count = spinner.getCount();
      insert(FlightLog.Aircraft.CONTENT_URI, "name", type);
      waitFor(() -> spinner.getCount() > count);
      shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("type", type));
      waitFor(() -> type.equals(selectedType(spinner)));
    }
  }

  @Test
  public void dialogModeSaveReturnsName() throws Exception {
    // In dialog mode, btnSave returns the entered name in the "type" extra with RESULT_OK and
    // finishes.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegoDialogActivity.class);
    intent.setAction(Intent.ACTION_INSERT);
    intent.setData(REGOS);
    intent.putExtra("mode", "dialog");
    Activity a = start(intent);
    types(a);
    edit(a, "VH-DLG", "");
    a.findViewById(R.id.btnSave).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    assertEquals("VH-DLG", shadowOf(a).getResultIntent().getStringExtra("type"));
    assertTrue(a.isFinishing());
  }

  @Test
  public void aPickedTypeOutlivesRecreation() {
    ActivityController<RegoDetailActivity> c = Robolectric.buildActivity(RegoDetailActivity.class,
        new Intent(Intent.ACTION_EDIT, insertRego("VH-ROT"))).setup();
    // Picks B737 at position 1; after recreation it must still be selected, though the stored type
    // is A320.
    types(c.get()).setSelection(1);
    c.recreate();
    assertEquals("B737", selectedType(types(c.get())));
  }

  @Test
  public void backFollowsAutosave() throws Exception {
    Uri uri = insertRego("VH-BCK");
    // Notes are set to the mode letter, so the stored notes show whether the edit was kept. Under
    // D, back discards and the notes stay "". Under S, the up item saves. Under A, back asks first
    // and saves when confirmed. Each pass edits the same row.
    for (String mode : new String[] {"D", "S", "A"}) {
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
          .putString("autosave", mode).commit();
      Activity a = start(new Intent(Intent.ACTION_EDIT, uri));
      types(a);
      edit(a, "VH-BCK", mode);
      // S presses the home (up) item; D and A press back.
      if (mode.equals("S")) shadowOf(a).clickMenuItem(android.R.id.home); else a.onBackPressed();
      if (mode.equals("A")) {
        assertFalse(a.isFinishing());
        click(DialogInterface.BUTTON_POSITIVE);
      }
      assertTrue(a.isFinishing());
      assertEquals(mode.equals("D") ? "" : mode, notes(uri));
    }
  }

  @Test
  public void helpOpensRegoEditorPage() throws Exception {
    Activity a = start(new Intent(Intent.ACTION_INSERT, REGOS));
    // The editor's help item has the id detail_help and opens regoeditor.html.
    shadowOf(a).clickMenuItem(R.id.detail_help);
    Intent info = shadowOf(a).getNextStartedActivity();
    assertEquals(Info.class.getName(), info.getComponent().getClassName());
    assertEquals("regoeditor.html", info.getStringExtra(a.getString(R.string.extra_page)));
  }
}
