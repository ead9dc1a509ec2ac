/*
 * Mutable holder that the contact accessors fill field by field. Only name and phone type have
 * getters, so phone and primary are written but never read back through this class.
 */
package au.com.norbeza.android.contacts;

/**
 * Contact info.
 *
 */
public class ContactInfo {

    private String name;
    private String phone;
    private int phoneType;
    private boolean primary;

    public String getName() {
        return name;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
