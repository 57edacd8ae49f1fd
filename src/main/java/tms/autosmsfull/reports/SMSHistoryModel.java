/*
 * Carries one history log entry: the contact, the service type and id it belongs to, the message
 * content, the contact type, and the log date and time as ints. It is a plain holder with getters
 * and setters. The detail screen reads these entries to count them and to list distinct contacts.
 */
package tms.autosmsfull.reports;

public class SMSHistoryModel {
    public static final String SMS_HISTORY_MODEL_ID = "smsHistoryID";
    private int id;
    private String contact;
    private String svcType;
    private String contactType; //Fone, Sms
    private String contents;
    private int svcid;
    private int logDate;
    private int logTime;

    /**
     * Arguments come in the order contact, svcType, contents, contactType, then logDate, logTime,
     * svcID. The adjacent strings and the trailing ints are easy to swap by mistake. The id is not
     * set here and stays 0 until SetHistoryID is called.
     */
    public SMSHistoryModel(String contact, String svcType, String contents,
            String contactType, int logDate, int logTime,int svcID) {
        this.contact = contact;
        this.svcType = svcType;
        this.contactType = contactType;
        this.logDate = logDate;
        this.contents = contents;
        this.svcid = svcID;
        this.logTime = logTime;
    }

    public int GetHistoryID() {
        return this.id;
    }
    public String GetContact() {
        return this.contact;
    }
    public String GetServiceType() {
        return this.svcType;
    }
    public String GetContent() {
        return this.contents;
    }
    public int GetServiceID() {
        return this.svcid;
    }
    public int GetLogDate() {
        return this.logDate;
    }

    public int GetLogTime() {
        return this.logTime;
    }

    public String GetContactType() {
        return this.contactType;
    }

    public void SetHistoryID(int id) {
        this.id = id;
    }
    public void SetContact(String contact) {
        this.contact = contact;
    }
    public void SetServiceType(String svcType) {
        this.svcType = svcType;
    }
    public void SetContent(String contents) {
        this.contents = contents;
    }
    public void SetServiceID(int svcID) {
        this.svcid = svcID;
    }
    public void SetContactType(String type) {
        this.contactType = type;
    }

    public void SetLogDate(int logDate) {
        this.logDate = logDate;
    }

    public void SetLogTime(int logtime) {
        this.logTime = logtime;
    }
}
