/*
 * Holds one forwarding rule as plain data with getters and setters. It can be built in two ways:
 * with SMS and call forward values plus a target number, or with a from/to date and time range
 * plus from and to number strings. Each constructor fills only its own group of fields, so the
 * others keep Java defaults (0 or null) until a setter assigns them.
 */
package tms.autosmsfull.forward;

/**
 * Model for a forwarding rule.
 */
public class ForwardModel {
	
	public ForwardModel(int id, int forwardSMS, int forwardCall, String forwardNumber) {
		super();
		
		this.id = id;
		this.forwardSMS = forwardSMS;
		this.forwardCall = forwardCall;
		this.forwardNumber = forwardNumber;
	}
	
	/**
	 * Time-window form. The arguments run from_date, from_time, to_date, to_time, which differs
	 * from the order the fields are declared in.
	 */
	public ForwardModel(int id, int from_date, int from_time, int to_date, int to_time, String fromNumer, String toNumer) {
		super();
		this.id = id;
		this.from_date = from_date;
		this.from_time = from_time;
		this.to_date = to_date;
		this.to_time = to_time;
		this.fromNumer = fromNumer;
		this.toNumer = toNumer;
	}

	private int id;
	private int forwardSMS;
	private int forwardCall;
	private String forwardNumber;
	int from_date;
	int to_date;
	int from_time;
	int to_time;
    String startDate;
    String endDate;
    String fromNumer;
    String toNumer;
	
	// Getter
	public int getForwardID()  {
		return id;
	}
	
	public int getForwardSMS() {
		return forwardSMS;
	}
	
	public int getForwardCall() {
		return forwardCall;
	}
	
	public String getForwardNumber() {
		return forwardNumber;
	}
	
    /**
     * The start/end getters and setters read and write the int from_/to_ fields, not the startDate
     * and endDate strings.
     */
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
    
    public String getFromNumbers() {
        return fromNumer;
    }

    public String getToNumbers() {
        return toNumer;
    }
	
    // Setter
	public void setForwardID(int value) {
		this.id = value;
	}
	
	public void setForwardSMS(int value) {
		this.forwardSMS = value;
	}
	
	public void setForwardCall(int value) {
		this.forwardCall = value;
	}
	
	public void setForwardNumber(String value) {
		this.forwardNumber = value;
	}
	
    public void setStartTime(int start_time) {
        this.from_time = start_time;
    }

    public void setEndTime(int end_time) {
        this.to_time = end_time;
    }

    public void setStartDate(int start_date) {
        this.from_date = start_date;
    }

    public void setEndDate(int end_date) {
        this.to_date = end_date;
    }
    
    public void setFromNumbers(String effectives) {
        fromNumer = effectives;
    }

    public void setToNumbers(String effectives) {
    	toNumer = effectives;
    }
}
