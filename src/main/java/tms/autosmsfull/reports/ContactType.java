/*
 * Holds the two contact-type strings, "Sms" and "Fone", as shared constants.
 */
package tms.autosmsfull.reports;

public class ContactType {
    public static final String CONTACT_TYPE_SMS = "Sms";
    public static final String CONTACT_TYPE_PHONE = "Fone";
}
