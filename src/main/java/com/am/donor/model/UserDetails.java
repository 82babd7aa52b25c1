/*
 * Serializable data holder for a user's profile, verification flags, social login, location and a
 * blood request, mostly kept as strings, plus some boolean UI flags, local File attachments and a
 * nested list of the same type. The accessors only read or write fields and never validate or
 * convert values. Flags and counts are strings defaulting to "0", so callers must compare text or
 * parse it. Some request fields look like profile fields but are separate, so setting one never
 * changes the other.
 */
package com.am.donor.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class UserDetails implements Serializable {
	/**
	 * Fixed at 1 so serialized objects stay readable after compatible class changes; changing it
	 * makes older serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Package-private fields: other classes in com.am.donor.model can read them directly and
	 * bypass the getters. Initialised to "" or "0", so their getters never return null unless a
	 * setter stores null.
	 */
	String firstName = "",lastName = "",phone = "",email = "",password = "",city = "",isSocial="0",socialToken = "";
	String userType = "",otherContact = "",bloodGroup = "",lastDonationDate = "",allery = "0";
	String isPhoneAuth = "",devceType="1",socialType="",profileImage="default.png";
	/**
	 * Coordinates are decimal text defaulting to "0.0", which Double.parseDouble reads as 0.0.
	 */
	String gcmAndroidToken = "0",allergyDesc="",latitude = "0.0",longitude = "0.0";
	/**
	 * blood_group and phone_no are distinct from bloodGroup and phone, and req_city from city.
	 */
	String miles = "0",blood_group = "",patient_name = "",blood_req_type = "",phone_no = "",description = "",hospital_loc = "",req_city = "";
	String isDetailVisible = "2";
	boolean isDetailOpen = false;
	boolean isProfileSelected = false;
	String emailVerified = "0";
	String phoneVerified = "0";
	String bloodverified = "0";
	String idVerified = "0";
	String requestId = "0";
	String countryCode = "0";
	String noOfBottle = "0";
	String withInHours = "0";
	String isAccept = "0",isRequested = "0";
	boolean isSameProof =false;
	/**
	 * No initialiser, so these stay null until set, unlike the string fields above.
	 */
	String bloodRequest;
	String user_id;
	String bloodProofUrl,idProofUrl,QRURl;
	/**
	 * Returns the stored list itself, so changes the caller makes show up in this object.
	 */
	public ArrayList<UserDetails> getDonorUser() {
		return donorUser;
	}

	public void setDonorUser(ArrayList<UserDetails> donorUser) {
		this.donorUser = donorUser;
	}

	/**
	 * Serializing this object also serializes every nested UserDetails in the list, recursively.
	 */
	ArrayList<UserDetails> donorUser;
	/**
	 * Serializing a File stores only its path, not the file contents.
	 */
	File bloodProof,idProof,ProfileImageFile,QRCodeFile;
	
	public boolean isSameProof() {
		return isSameProof;
	}

	public void setIsSameProof(boolean isSameProof) {
		this.isSameProof = isSameProof;
	}

	public String getIsRequested() {
		return isRequested;
	}

	public void setIsRequested(String isRequested) {
		this.isRequested = isRequested;
	}

	public String getIsAccept() {
		return isAccept;
	}

	public void setIsAccept(String isAccept) {
		this.isAccept = isAccept;
	}

	/**
	 * Bottle count as text, default "0"; parse it before doing arithmetic.
	 */
	public String getNoOfBottle() {
		return noOfBottle;
	}

	public void setNoOfBottle(String noOfBottle) {
		this.noOfBottle = noOfBottle;
	}

	public String getWithInHours() {
		return withInHours;
	}

	public void setWithInHours(String withInHours) {
		this.withInHours = withInHours;
	}
	
	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * Default "0" until a request id is set.
	 */
	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Verification flags default to "0" until set.
	 */
	public String getEmailVerified() {
		return emailVerified;
	}

	public void setEmailVerified(String emailVerified) {
		this.emailVerified = emailVerified;
	}

	public String getPhoneVerified() {
		return phoneVerified;
	}

	public void setPhoneVerified(String phoneVerified) {
		this.phoneVerified = phoneVerified;
	}

	public String getBloodverified() {
		return bloodverified;
	}

	public void setBloodverified(String bloodverified) {
		this.bloodverified = bloodverified;
	}

	public String getIdVerified() {
		return idVerified;
	}

	public void setIdVerified(String idVerified) {
		this.idVerified = idVerified;
	}

	public String getIdProofUrl() {
		return idProofUrl;
	}

	public void setIdProofUrl(String idProofUrl) {
		this.idProofUrl = idProofUrl;
	}

	public File getIdProof() {
		return idProof;
	}

	public void setIdProof(File idProof) {
		this.idProof = idProof;
	}

	public File getProfileImageFile() {
		return ProfileImageFile;
	}

	/**
	 * The field name starts with a capital letter, so it differs from the parameter name and no
	 * this. prefix is needed.
	 */
	public void setProfileImageFile(File profileImageFile) {
		ProfileImageFile = profileImageFile;
	}

	public boolean isProfileSelected() {
		return isProfileSelected;
	}

	public void setIsProfileSelected(boolean isProfileSelected) {
		this.isProfileSelected = isProfileSelected;
	}

	public String getBloodProofUrl() {
		return bloodProofUrl;
	}

	public void setBloodProofUrl(String bloodProofUrl) {
		this.bloodProofUrl = bloodProofUrl;
	}

	public File getBloodProof() {
		return bloodProof;
	}

	public void setBloodProof(File bloodProof) {
		this.bloodProof = bloodProof;
	}

	public String getQRURl() {
		return QRURl;
	}

	/**
	 * Same pattern as ProfileImageFile: the capitalised field differs from the parameter name.
	 */
	public void setQRURl(String qRURl) {
		QRURl = qRURl;
	}

	public File getQRCodeFile() {
		return QRCodeFile;
	}

	public void setQRCodeFile(File qRCodeFile) {
		QRCodeFile = qRCodeFile;
	}

	public String getBloodRequest() {
		return bloodRequest;
	}

	public void setBloodRequest(String bloodRequest) {
		this.bloodRequest = bloodRequest;
	}

	public boolean isDetailOpen() {
		return isDetailOpen;
	}

	public void setIsDetailOpen(boolean isDetailOpen) {
		this.isDetailOpen = isDetailOpen;
	}

	public String getIsDetailVisible() {
		return isDetailVisible;
	}

	public void setIsDetailVisible(String isDetailVisible) {
		this.isDetailVisible = isDetailVisible;
	}

	public String getReq_city() {
		return req_city;
	}

	public void setReq_city(String req_city) {
		this.req_city = req_city;
	}

	public String getBlood_group() {
		return blood_group;
	}

	public void setBlood_group(String blood_group) {
		this.blood_group = blood_group;
	}

	public String getPatient_name() {
		return patient_name;
	}

	public void setPatient_name(String patient_name) {
		this.patient_name = patient_name;
	}

	public String getBlood_req_type() {
		return blood_req_type;
	}

	public void setBlood_req_type(String blood_req_type) {
		this.blood_req_type = blood_req_type;
	}

	public String getPhone_no() {
		return phone_no;
	}

	public void setPhone_no(String phone_no) {
		this.phone_no = phone_no;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHospital_loc() {
		return hospital_loc;
	}

	public void setHospital_loc(String hospital_loc) {
		this.hospital_loc = hospital_loc;
	}

	/**
	 * Text value defaulting to "0".
	 */
	public String getMiles() {
		return miles;
	}

	public void setMiles(String miles) {
		this.miles = miles;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Static accessor that always returns 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getAllergyDesc() {
		return allergyDesc;
	}

	public void setAllergyDesc(String allergyDesc) {
		this.allergyDesc = allergyDesc;
	}

	public String getSocialType() {
		return socialType;
	}

	public void setSocialType(String socialType) {
		this.socialType = socialType;
	}

	/**
	 * Defaults to "default.png"; independent of ProfileImageFile.
	 */
	public String getProfileImage() {
		return profileImage;
	}

	public void setProfileImage(String profileImage) {
		this.profileImage = profileImage;
	}

	/**
	 * Defaults to "0" until a token is set.
	 */
	public String getGcmAndroidToken() {
		return gcmAndroidToken;
	}

	public void setGcmAndroidToken(String gcmAndroidToken) {
		this.gcmAndroidToken = gcmAndroidToken;
	}

	public String getIsPhoneAuth() {
		return isPhoneAuth;
	}

	public void setIsPhoneAuth(String isPhoneAuth) {
		this.isPhoneAuth = isPhoneAuth;
	}

	/**
	 * Defaults to "1", unlike the other string flags.
	 */
	public String getDevceType() {
		return devceType;
	}

	public void setDevceType(String devceType) {
		this.devceType = devceType;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getIsSocial() {
		return isSocial;
	}

	public void setIsSocial(String isSocial) {
		this.isSocial = isSocial;
	}

	public String getSocialToken() {
		return socialToken;
	}

	public void setSocialToken(String socialToken) {
		this.socialToken = socialToken;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getOtherContact() {
		return otherContact;
	}

	public void setOtherContact(String otherContact) {
		this.otherContact = otherContact;
	}

	public String getBloodGroup() {
		return bloodGroup;
	}

	public void setBloodGroup(String bloodGroup) {
		this.bloodGroup = bloodGroup;
	}

	public String getLastDonationDate() {
		return lastDonationDate;
	}

	public void setLastDonationDate(String lastDonationDate) {
		this.lastDonationDate = lastDonationDate;
	}

	/**
	 * String flag defaulting to "0"; the description is kept separately in allergyDesc.
	 */
	public String getAllery() {
		return allery;
	}

	public void setAllery(String allery) {
		this.allery = allery;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Defaults to ""; countryCode is stored separately.
	 */
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Profile city; the request's city is held separately in req_city.
	 */
	public void setCity(String city) {
		this.city = city;
	}
	
}
