/*
 * Reads a contact's display name and one phone number through the pre-ECLAIR Contacts provider,
 * then fills a ContactInfo with them. It runs two queries in a fixed order: first the name on the
 * contact URI, then the phones subdirectory of that same URI. Each cursor is closed in a finally
 * block before the next query.
 */
package au.com.norbeza.android.contacts;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts.People;
import android.provider.Contacts.PeopleColumns;

/**
 * Implementation of {@link ContactAccessor} for SDK 3 and 4.
 *
 */
public class ContactAccessorSdk3_4 extends ContactAccessor {

    @Override
    public ContactInfo getContactInfo(ContentResolver resolver, Uri uri) {
        ContactInfo contactInfo = new ContactInfo();
        Cursor cursor = resolver.query(uri, new String[] { PeopleColumns.DISPLAY_NAME }, null, null, null);
        try {
            // With no matching row the name stays unset, and the phone query still runs.
            if (cursor.moveToFirst()) {
                contactInfo.setName(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        // The phones directory is appended to the picked contact's URI. Sorting by ISPRIMARY
        // descending puts the primary number first, so only that row is read.
        cursor = resolver.query(Uri.withAppendedPath(uri, People.Phones.CONTENT_DIRECTORY.toString()),
                new String[] { People.Phones.NUMBER, People.Phones.TYPE }, null, null, People.Phones.ISPRIMARY + " DESC");
        try {
            if (cursor.moveToFirst()) {
                contactInfo.setPhone(cursor.getString(0));
                contactInfo.setPhoneType(cursor.getInt(1));
                // The primary flag comes from the phone type, not the ISPRIMARY column: it is true
                // only for a mobile number.
                contactInfo.setPrimary(contactInfo.getPhoneType() == People.Phones.TYPE_MOBILE);
            }
        } finally {
            cursor.close();
        }
        return contactInfo;
    }

    @Override
    public Intent getPickIntent() {
        return new Intent(Intent.ACTION_PICK, People.CONTENT_URI);
    }

}
