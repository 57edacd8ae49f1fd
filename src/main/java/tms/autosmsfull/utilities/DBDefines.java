/*
 * Holds the names used to build and query the app's database: the file name, its schema version,
 * eight table names, and nested classes of column-name strings for seven of those tables. Each
 * nested class implements BaseColumns, so it also carries the standard _ID and _COUNT names next
 * to its own columns. The Java constant names do not always match the stored strings (FROM_DATE
 * holds "start_date"), so queries must go through the constants rather than guess column text from
 * a name.
 */
package tms.autosmsfull.utilities;

import android.provider.BaseColumns;

public class DBDefines {
	

	// Name of the database file
    public static final String DATABASE_NAME = "AutoSMS.db";
    public static final int DATABASE_VERSION = 1;
    
 // Define the table names
    public static final String SCHEDULES_TABLE_NAME = "schedules";
    public static final String TIMER_TABLE_NAME = "timer";
    public static final String AUTO_RESPONSE_TABLE_NAME = "auto_response";
    public static final String TEMPLATES_TABLE_NAME = "templates";
    /**
     * This constant's name differs from the table it names: the table is "expire_date", the same
     * text as TableExpireDate.EXPIRE_DATE, so one word serves as both table and column name.
     */
    public static final String VALIDATION_TABLE_NAME = "expire_date";
    public static final String FORWARD_SETTING_TABLE_NAME = "fw_setting";
    public static final String SMS_HISTORY_TABLE_NAME = "sms_history";
    /**
     * No nested column class below pairs with this table.
     */
    public static final String SCHEDULES_REPORT_TABLE_NAME = "schedules_report";
    
    /**
     * Sentinel of -1, the same value SQLiteDatabase.insert returns when a row cannot be inserted.
     */
    public static final int DB_ACCESS_FAILED = -1;
    
    
    /**
     * Column names for the expire_date table; besides EXPIRE_DATE it has only the names inherited
     * from BaseColumns.
     */
    public static final  class TableExpireDate implements BaseColumns{
        
        public static final String DEFAULT_SORT_ORDER = "name DESC";
        public static final String EXPIRE_DATE ="expire_date";
    }
    
    public static final  class TableTemplates implements BaseColumns{
        
        public static final String DEFAULT_SORT_ORDER = "name DESC";
        
        public static final String CONTENTS ="contents";
        public static final String EDIT_FLAG ="edit_flag";
        
    }
    
    /**
     * Columns for the schedules table: a flag per weekday plus EVERY_DAY_FLAG, a date range and a
     * time range, the message text or a template reference, the recipients, and DATE_TIME and
     * MAX_SMS.
     */
    public static final  class TableSchedules implements BaseColumns{
        
        public static final String DEFAULT_SORT_ORDER = "name DESC";
        
        public static final String EVERY_DAY_FLAG ="every_day_flag";
        public static final String MONDAY_fLAG ="monday_flag";
        public static final String TUESDAY_fLAG ="tuesday_flag";
        public static final String WEDNESDAY_fLAG ="wednesday_flag";
        public static final String THURSDAY_fLAG ="thursday_flag";
        public static final String FRIDAY_fLAG ="friday_flag";
        public static final String SATURDAYDAY_fLAG ="saturday_flag";
        public static final String SUNDAY_fLAG ="sunday_flag";
        /**
         * FROM_ and TO_ names map to start_ and end_ column strings; the auto-response and
         * forward-setting classes use the same mapping.
         */
        public static final String FROM_DATE ="start_date";
        public static final String TO_DATE ="end_date";
        public static final String FROM_TIME ="start_time";
        public static final String TO_TIME ="end_time";
        public static final String CONTENTS ="contents";
        public static final String TEMPLATE_ID ="template_id";
        public static final String CONTACTS ="contacts";
        
        public static final String DATE_TIME ="date_time";
        public static final String MAX_SMS ="max_sms";
    }

    /**
     * Timer rows hold one date and one time instead of ranges, with IS_SENT kept beside them.
     */
    public static final  class TableTimer implements BaseColumns{
        
        public static final String DEFAULT_SORT_ORDER = "name DESC";
        public static final String DATE ="date";
        public static final String TIME ="time";
        public static final String CONTENTS ="contents";
        public static final String TEMPLATE_ID ="template_id";
        public static final String CONTACTS ="contacts";
        public static final String IS_SENT ="is_sent";
        
    }
    
    public static final  class TableAutoResponse implements BaseColumns{
        
        public static final String DEFAULT_SORT_ORDER = "name DESC";
        public static final String FROM_DATE ="start_date";
        public static final String TO_DATE ="end_date";
        public static final String FROM_TIME ="start_time";
        public static final String TO_TIME ="end_time";
        public static final String CONTAIN ="contain";
        public static final String CONTENTS ="contents";
        public static final String TEMPLATE_ID ="template_id";
        
    }
    
    /**
     * Forward-setting columns: date and time windows, a from/to number pair, separate FW_SMS and
     * FW_CALL columns, and FW_NUMBER.
     */
    public static final  class TableFWSetting implements BaseColumns{
        
        public static final String DEFAULT_SORT_ORDER = "name DESC";
        public static final String FROM_DATE ="start_date";
        public static final String TO_DATE ="end_date";
        public static final String FROM_TIME ="start_time";
        public static final String TO_TIME ="end_time";
        public static final String FROM_NUMBER ="from_number";
        public static final String TO_NUMBER ="to_number";
        public static final String FW_SMS ="fw_sms";
        public static final String FW_CALL ="fw_call";
        public static final String FW_NUMBER ="fw_number";
        
    }
    
    /**
     * History columns; SERVICE_ID and SERVICE_TYPE map to the short strings svc_id and svc_type.
     */
    public static final  class TableSMSHistory implements BaseColumns{
        
        public static final String DEFAULT_SORT_ORDER = "name DESC";
        public static final String CONTACT ="contact";
        public static final String CONTENTS ="contents";
        public static final String SERVICE_ID ="svc_id";
        public static final String SERVICE_TYPE ="svc_type";        
        public static final String LOG_DATE ="log_date";        
        public static final String LOG_TIME ="log_time";
        public static final String CONTACT_TYPE ="contact_type"; 
        
    }
	
}
