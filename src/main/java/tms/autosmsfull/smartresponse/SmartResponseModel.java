/*
 * Holds one auto-reply rule: its id, keyword string, reply text, template id, and start and end
 * date and time stored as integers. The editor builds or loads one, changes it through the setters
 * and hands it to DBAdapter to save, while SmartResponseUtil reads the keyword string to match
 * incoming messages. No setter checks its value.
 */
package tms.autosmsfull.smartresponse;

//the object model which contain information about rule He Thong Tra Loi Tu Dong
public class SmartResponseModel{
        /**
         * Key of the intent extra whose long value the editor narrows to int and uses to load an
         * existing rule.
         */
        public static final String RESPONSE_ID_TAG = "smart_response";
		/**
		 * New rules built by the editor pass -1 here before they are saved.
		 */
		int id;
		/**
		 * May hold several keywords joined by ";", which SmartResponseUtil splits for matching and
		 * duplicate checks.
		 */
		String contained;
		String reply;
		int template_id;
		/**
		 * These four values come from DateUtil.dateFormatDB and timeFormatDB, the same encoding
		 * getCurrentRules uses for the current moment.
		 */
		int start_date;
		int start_time;
		int end_date;
		int end_time;
        //constructor to initialize object
	    public SmartResponseModel(int id, String contained, String reply, int template_id, int start_date, int start_time, int end_date, int end_time){
	            this.id = id;
	            this.contained = contained;
	            this.reply = reply;
	            this.template_id = template_id;
	            this.start_date = start_date;
	            this.start_time = start_time;
	            this.end_date = end_date;
	            this.end_time = end_time;
	    }
        public void setID(int id)
        {
                this.id = id;                
        }
        public void setContainedString(String contained)
        {
                this.contained = contained;
        }
        public void setReplyMessage(String reply)
        {
                this.reply = reply;
        }
        public void setTemplateID(int template_id)
        {
                this.template_id = template_id;
        }
        public void setStartDate(int start_date)
        {
                this.start_date = start_date;
        }
        public void setStartTime(int start_time)
        {
                this.start_time = start_time;
        }
        public void setEndDate(int end_date)
        {
                this.end_date = end_date;
        }
        public void setEndTime(int end_time)
        {
                this.end_time = end_time;
        }
        public int getID()
        {
                return this.id;
        }
        public String getContainedString()
        {
                return this.contained;
        }
        public String getReplyMessage()
        {
                return this.reply;
        }
        public int getTemplateID()
        {
                return this.template_id;
        }
        public int getStartDate()
        {
                return this.start_date;
        }
        public int getStartTime()
        {
                return this.start_time;
        }
        public int getEndDate()
        {
                return this.end_date;
        }
        public int getEndTime()
        {
                return this.end_time;
        }
}
