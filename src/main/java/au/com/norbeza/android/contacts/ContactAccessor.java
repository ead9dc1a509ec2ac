/*
 * Supplies one shared contact-access implementation, chosen by reflection from the device's SDK
 * level and cached in a static field. Callers use getInstance, then getPickIntent to start a
 * contact picker and getContactInfo to read the contact it returns.
 */
package au.com.norbeza.android.contacts;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Wrapper interface to access Contacts API.
 * 
 */
public abstract class ContactAccessor {

    /**
     * Null until the first getInstance call. From then on every caller gets this one object.
     */
    private static ContactAccessor instance;

    public static ContactAccessor getInstance() {
        if (instance == null) {
            // The SDK string is parsed as an integer. Levels below ECLAIR (API 5) load the older
            // Contacts-based class, and all others load the ContactsContract-based class.
            String className = Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR
                    ? "au.com.norbeza.android.contacts.ContactAccessorSdk3_4"
                    : "au.com.norbeza.android.contacts.ContactAccessorSdk5";
            Class<? extends ContactAccessor> klass;
            try {
                klass = Class.forName(className).asSubclass(ContactAccessor.class);
                instance = klass.newInstance();
            } catch (Exception e) {
                // A missing class, a failed cast or a failed instantiation all surface as one
                // unchecked exception.
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /**
     * @return {@link ContactInfo}
     */
    public abstract ContactInfo getContactInfo(ContentResolver resolver, Uri uri);

    /**
     * @return intent to pick contacts
     */
    public abstract Intent getPickIntent();
}
