/*
 * Mutable holder for one inbox message: its id, sender number, body text and received time, used
 * by the search list and detail screens.
 */
package tms.autosmsfull.search;

public class SMSModel {
	private String contactNumber;
	private String smsContent;
	private long timeReceived;
	private long smsID;
	/**
	 * Intent extra key under which the list screen passes a message id to the detail screen.
	 */
	public final static String SMS_MODEL_TAG_ID = "SMS_TAG_ID";
	public SMSModel(long smsID, String contact, String content, long timeReceived){
		this.smsID = smsID;
		this.contactNumber = contact;
		this.smsContent = content;
		this.timeReceived = timeReceived;
	}
	public long getMessageID(){
		return smsID;
	}
	public String getContactNumber(){
		return contactNumber;
	}
	public String getMessageContent(){
		return smsContent;
	}
	public long getTimeReceived(){
		return timeReceived;
	}
	
	public void setMessageID(long sid){
		smsID = sid;
	}
	
	public void setContactNumber(String contact){
		contactNumber = contact;
	}
	
	public void setContent(String content){
		smsContent = content;
	}
	
	public void setTimeReceived(long time){
		timeReceived = time;
	}
}
