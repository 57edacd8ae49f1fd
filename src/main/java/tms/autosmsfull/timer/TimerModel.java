/*
 * Mutable record of one timed SMS: every field except the id has a setter, so a loaded timer can
 * be changed in place. The sent flag stays an int throughout, matching its database column.
 */
package tms.autosmsfull.timer;

/**
 * One timed SMS. Date and time are the DB integers of DateUtil; is_sent is 0 until TimerService
 * has sent the content to every contact.
 */
public class TimerModel {
	/**
	 * Package-private, so code in the same package can also read the fields directly.
	 */
	int iD;
	String content;
	int date;
	int time;
	String contact;// : numbers separated by ';'
	int templateID;
	int is_sent;

	/**
	 * Takes the fields in column order; the id can only be set here.
	 */
	public TimerModel(int id, String content, int date, int time, String contact, int templateID,
			int isSent) {
		this.iD = id;
		this.content = content;
		this.date = date;
		this.time = time;
		this.contact = contact;
		this.templateID = templateID;
		this.is_sent = isSent;
	}

	public int getID() {
		return iD;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public int getTemplateID() {
		return templateID;
	}

	public void setTemplateID(int templateID) {
		this.templateID = templateID;
	}

	/**
	 * Returns the raw int flag rather than a boolean, so callers compare it with 0.
	 */
	public int isMessageSent() {
		return is_sent;
	}

	public void setSent(int isSent) {
		this.is_sent = isSent;
	}
}
