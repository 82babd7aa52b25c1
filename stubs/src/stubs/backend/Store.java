/*
 * The in-memory data of the backend stand-in: users, blood requests, notifications and uploaded
 * files (kept as the FilePart they came in). Who requested blood from whom and who accepted whose
 * request are read from the stored notifications. Not thread-safe: BackendServer uses it under one lock.
 */
package stubs.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Store {

	static final class User {
		String id;
		String firstName = "", lastName = "", email = "", phone = "", countryCode = "", city = "";
		String userType = "", otherContact = "", bloodType = "", lastDonationDate = "";
		String allergy = "0", allergyDesc = "", authType = "0", socialToken = "", gcmToken = "";
		String latitude = "0.0", longitude = "0.0";
		String profileImage = "", qrCode = "", bloodProof = "", idProof = "";
		boolean admin, bloodVerified, idVerified, emailVerified, phoneVerified;
		boolean setNotification = true, setEmail = true, setSms = true;
		/** "" = none (social users have no password). */
		String password = "", tempPassword = "";
		String smsCode, mailToken;
	}

	static final class BloodRequest {
		String id, userId;
		String patientName = "", bloodGroup = "", bloodType = "", phoneNo = "", description = "";
		String hospitalLoc = "", reqCity = "", relation = "", noOfBottle = "", name = "", within = "", date = "";
	}

	/** type "1": from_user accepted user's request; "2": from_user asked user for blood; "3": rejected. */
	static final class Notice {
		String id, userId, fromUserId, type, message, requestId, date;
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, BloodRequest> requests = new LinkedHashMap<String, BloodRequest>();
	final List<Notice> notices = new ArrayList<Notice>();
	final Map<String, Multipart.FilePart> uploads = new HashMap<String, Multipart.FilePart>();
	final Map<String, String> lastMail = new HashMap<String, String>();
	final SecureRandom random = new SecureRandom();
	private int lastUser, lastRequest, lastNotice, lastUpload;

	User addUser() {
		User u = new User();
		u.id = String.valueOf(++lastUser);
		users.put(u.id, u);
		return u;
	}

	BloodRequest addRequest(String userId) {
		BloodRequest r = new BloodRequest();
		r.id = String.valueOf(++lastRequest);
		r.userId = userId;
		requests.put(r.id, r);
		return r;
	}

	Notice addNotice() {
		Notice n = new Notice();
		n.id = String.valueOf(++lastNotice);
		notices.add(n);
		return n;
	}

	/** Stores a file and gives the name it is served under. */
	String addUpload(String prefix, Multipart.FilePart file) {
		int dot = file.filename.lastIndexOf('.');
		String ext = dot >= 0 && file.filename.substring(dot).matches("\\.[A-Za-z0-9]{1,5}") ? file.filename.substring(dot) : "";
		String name = prefix + "_" + (++lastUpload) + ext.toLowerCase();
		uploads.put(name, file);
		return name;
	}

	User user(String id) {
		return id == null ? null : users.get(id.trim());
	}

	User byEmail(String email) {
		return email.isEmpty() ? null : find(u -> u.email.equalsIgnoreCase(email));
	}

	User byPhone(String phone) {
		return digits(phone).isEmpty() ? null : find(u -> digits(u.phone).equals(digits(phone)));
	}

	User bySocialToken(String token) {
		return token.isEmpty() ? null : find(u -> u.socialToken.equals(token));
	}

	private User find(Predicate<User> test) {
		for (User u : users.values()) {
			if (test.test(u)) {
				return u;
			}
		}
		return null;
	}

	static String digits(String phone) {
		return phone.replaceAll("[^0-9+]", "");
	}

	/** True when a notification of this type was sent; a null argument matches any value. */
	boolean sent(String type, String fromUserId, String userId, String requestId) {
		for (Notice n : notices) {
			if (n.type.equals(type) && (fromUserId == null || n.fromUserId.equals(fromUserId))
					&& (userId == null || n.userId.equals(userId)) && (requestId == null || n.requestId.equals(requestId))) {
				return true;
			}
		}
		return false;
	}

	/** True when the donor has accepted a request of (or a request from) the recipient. */
	boolean worksWith(String donorId, String recipientId) {
		return sent("1", donorId, recipientId, null);
	}

	/** The donors who accepted a request, first acceptance first. */
	List<User> acceptedBy(String requestId) {
		List<User> donors = new ArrayList<User>();
		for (Notice n : notices) {
			User d = users.get(n.fromUserId);
			if (n.type.equals("1") && n.requestId.equals(requestId) && d != null && !donors.contains(d)) {
				donors.add(d);
			}
		}
		return donors;
	}

	/** A password matches only a stored one that is not "" (none). */
	static boolean matches(String stored, String password) {
		return !password.isEmpty() && password.equals(stored);
	}
}
