/*
 * Checks the contact accessor against a fake contacts provider registered under the contacts
 * authority. The factory must return the SDK 5 accessor and its pick intent must use ACTION_PICK.
 * Looking up contact 7 through the pick URI must give the stored name and the type of the first
 * phone row.
 */
package au.com.norbeza.android.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactAccessorTest {

  /** Stands in for the host's contacts app: contact 7 is Jane Pilot, with a work and a mobile number. */
  public static class Contacts extends ContentProvider {
    @Override public boolean onCreate() { return true; }

    /**
     * Rows follow the caller's projection, so each query must ask for exactly two columns or
     * addRow throws. A path starting with /contacts gets the name row. Any other URI gets the two
     * phone rows only for the exact contact_id=7 selection with a sort led by IS_SUPER_PRIMARY;
     * otherwise the cursor is empty.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      MatrixCursor c = new MatrixCursor(projection);
      if (uri.getPath().startsWith("/contacts")) {
        c.addRow(new Object[] { 7L, "Jane Pilot" });
      } else if ((Phone.CONTACT_ID + "=7").equals(selection) && sort.startsWith(Phone.IS_SUPER_PRIMARY)) {
        c.addRow(new Object[] { "0400 000 000", Phone.TYPE_MOBILE });
        c.addRow(new Object[] { "02 0000 0000", Phone.TYPE_WORK });
      }
      return c;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Test
  public void thePickedContactGivesItsNameAndPrimaryPhoneType() {
    Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    ContactAccessor accessor = ContactAccessor.getInstance();
    assertTrue(accessor instanceof ContactAccessorSdk5);
    Intent pick = accessor.getPickIntent();
    assertEquals(Intent.ACTION_PICK, pick.getAction());

    ContactInfo info = accessor.getContactInfo(RuntimeEnvironment.getApplication().getContentResolver(),
        Uri.withAppendedPath(pick.getData(), "7"));
    assertEquals("Jane Pilot", info.getName());
    // Mobile is the first phone row, so this passes only when the accessor reads the first row of
    // its sorted phone query.
    assertEquals(Phone.TYPE_MOBILE, info.getPhoneType());
  }
}
