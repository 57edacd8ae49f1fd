package tms.autosmsfull.autoreply;

import java.io.Serializable;

/**
 * Serializable schedule record. The constructor leaves every day flag at 0, so they must be set
 * through the setters.
 */
public class ScheduleModel implements Serializable {
	public static final String SCHEDULE_ID_TAG	="schedule_id";
	/**
	 * Keep this fixed so instances serialized earlier still deserialize after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	int iD;// : using for save id into table
	String content;// : the message of schedule
	
	int from_time;// : start time of sending message
	int from_date;// : start date of sending message
	int to_time;// : end time of sending message
	int to_date;// : end date of sending message
	
	String phoneNos;//: mobile phone numbers
	
	int maxSMS;// : the maximum of numbers of message can sent to each phone number
	int templateID;
	int everyday_flag;//	the flag for every day
	int monday_flag;// :Monday
	int tuesday_flag;// :Tuesday
	int wednesday_flag;// :Wednesday
	int thursday_flag;// :Thursday
	int friday_flag;// :Friday
	int saturday_flag;// :Saturday
	int sunday_flag;// :Sunday
	
	
	/**
	 * Note that date comes before time in each pair, for example fromDate, fromTime.
	 */
	public ScheduleModel(int id, String content, int fromDate, int fromTime,int toDate, int toTime, String phoneNos,
			int max, int templateID) {
		this.iD = id;
		this.content = content;
		this.from_date = fromDate;
		this.from_time = fromTime;
		this.to_date = toDate;
		this.to_time = toTime;
		
		this.phoneNos = phoneNos;
		this.maxSMS = max;
		
		this.templateID = templateID;
		
	}

	public int getID() {
		return iD;
	}

	public String getContent() {
		return content;
	}

	public int getStartTime() {
		return from_time;
	}

	public int getStartDate() {
		return from_date;
	}

	public int getEndTime() {
		return to_time;
	}

	public int getEndDate() {
		return to_date;
	}
	public String getEffectiveNumbers() {
		return phoneNos;
	}

	public int getMaxSMS() {
		return maxSMS;
	}
	public int getEverydayFlag() {
		return everyday_flag;
	}
	public int getMondayFlag() {
		return monday_flag;
	}

	public int getTuesdayFlag() {
		return tuesday_flag;
	}

	public int getWednesdayFlag() {
		return wednesday_flag;
	}

	public int getThurdayFlag() {
		return thursday_flag;
	}

	public int getFridayFlag() {
		return friday_flag;
	}

	public int getSaturdayFlag() {
		return saturday_flag;
	}

	public int getSundayFlag() {
		return sunday_flag;
	}
	
	public int getTemplateID() {
		return templateID;
	}
	
	public void setContent(String _content){
		this.content = _content;
	}

	public void setStartTime(int _stime){
		this.from_time = _stime;
	}

	public void setEndTime(int _etime){
		this.to_time = _etime;
	}

	public void setStartDate(int _sday){
		this.from_date = _sday;
	}

	public void setEndDate(int _eday){
		this.to_date = _eday;
	}

	public void setEffectiveNumbers(String effectives) {
		this.phoneNos = effectives;
	}

	public void setMaxSMS(int maxSMS) {
		this.maxSMS = maxSMS;
	}
	public void setEverydayFlag(int everyday_flag) {
		this.everyday_flag = everyday_flag;
	}

	public void setMondayFlag(int mon_flag) {
		this.monday_flag = mon_flag;
	}

	public void setTuesdayFlag(int tue_flag) {
		this.tuesday_flag = tue_flag;
	}

	public void setWednesadayFlag(int wed_flag) {
		this.wednesday_flag = wed_flag;
	}

	public void setThursdayFlag(int thu_flag) {
		this.thursday_flag = thu_flag;
	}

	public void setFridayFlag(int fri_flag) {
		this.friday_flag = fri_flag;
	}

	public void setSaturdayFlag(int sat_flag) {
		this.saturday_flag = sat_flag;
	}

	public void setSundayFlag(int sun_flag) {
		this.sunday_flag = sun_flag;
	}
	
	public void setTemplateID(int templateID) {
		this.templateID = templateID;
	}
	
}
