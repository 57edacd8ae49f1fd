/*
 * Plain holder filled field by field through setters; only the phone number can be read back.
 */
package tms.autosmsfull.utilities;

/**
 * A picked contact as PhoneContactsUtil reads it. The phone is "" when the contact has no number,
 * so callers can test its length.
 */
public class PhoneContactModel {
	/**
	 * Starts as "" rather than null, so a contact without a number still has a length of 0, until
	 * setPhone stores something else.
	 */
	private String phone = "";
	/**
	 * These fields stay null until their setters run.
	 */
	private String name;
	private String email;
	private String poBox;
	private String street;
	private String city;
	private String state;
	private String postalCode;
	private String country;
	private String type;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPOBox(String poBox) {
		this.poBox = poBox;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setType(String type) {
		this.type = type;
	}
}
