/*
 * Reads a contact's display name and one phone number through ContactsContract, then fills a
 * ContactInfo with them. The first query on the picked URI gives the contact id and the name. That
 * id then filters a second query over all phone data rows. Each cursor is closed in a finally
 * block before the next step.
 */
package au.com.norbeza.android.contacts;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Implementation of {@link ContactAccessor} for SDK 5+.
 * 
 */
public class ContactAccessorSdk5 extends ContactAccessor {

    @Override
    public ContactInfo getContactInfo(ContentResolver resolver, Uri uri) {
        ContactInfo contactInfo = new ContactInfo();
        // Stays -1 when the first query returns no row. The phone query then filters on contact id
        // -1.
        long contactId = -1;
        Cursor cursor = resolver.query(uri, new String[] { android.provider.BaseColumns._ID, PhoneLookup.DISPLAY_NAME },
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                contactId = cursor.getLong(0);
                contactInfo.setName(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        // The selection is built by concatenating the numeric id, e.g. contact_id=42. Sorting by
        // IS_SUPER_PRIMARY descending puts the user's default number first, and only that first
        // row is read.
        cursor = resolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.TYPE }, Phone.CONTACT_ID + '=' + contactId, null, Phone.IS_SUPER_PRIMARY
                + " DESC");
        try {
            if (cursor.moveToFirst()) {
                contactInfo.setPhone(cursor.getString(0));
                contactInfo.setPhoneType(cursor.getInt(1));
                // Set true only when the first number's type is mobile, whatever its super-primary
                // status.
                contactInfo.setPrimary(contactInfo.getPhoneType() == Phone.TYPE_MOBILE);
            }
        } finally {
            cursor.close();
        }
        return contactInfo;
    }

    @Override
    public Intent getPickIntent() {
        return new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
    }
}
