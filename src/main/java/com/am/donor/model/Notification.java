/*
 * Holds one notification as plain fields with setters; message and date are what
 * NotificationAdapter displays, and the UserDetails rides along for opening details.
 */
package com.am.donor.model;

import java.io.Serializable;

/**
 * One entry of the user's notification list: who sent it, its type ("1" opens
 * the donor details, "2" the recipient details), the message, its date and the
 * user or request it is about. The strings start empty, usrDetails null.
 */
public class Notification implements Serializable {
	/**
	 * A fixed value keeps serialized copies readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Empty defaults make the getters return "" rather than null for fields never set; user_id and
	 * from_user_id have setters only.
	 */
	String user_id = "", from_user_id = "", type = "", message = "", notDate = "";
	UserDetails usrDetails;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setFrom_user_id(String from_user_id) {
		this.from_user_id = from_user_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNotDate() {
		return notDate;
	}

	public void setNotDate(String notDate) {
		this.notDate = notDate;
	}

	public UserDetails getUsrDetails() {
		return usrDetails;
	}

	public void setUsrDetails(UserDetails usrDetails) {
		this.usrDetails = usrDetails;
	}
}
