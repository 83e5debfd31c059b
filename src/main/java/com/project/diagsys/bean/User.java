/*
 * Holds one user's record (login, contact, body and token fields) so that UserDao can store it as
 * a table row and Android components can pass it around as a Parcelable. UserDao builds instances
 * through the full constructor when loading and reads them back through the getters when saving.
 * The Parcel constructor and writeToParcel share one fixed field order, and that order is the
 * parcel format. Equality and hashing rest on userId alone, so two objects with the same id but
 * different profile data count as equal.
 */
package com.project.diagsys.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {

    /**
     * Primary key. It stays null for a new user, and UserDao fills it with the SQLite row id after
     * insert.
     */
    private Long userId;

    private String userName;

    private String userPwd;

    private String userPhone;

    private String userEmail;

    private int userState;

    private int userRole;

    private int userSex;

    private int parId;

    private String userRealname;

    private String userNativePlace;

    private int userAge;

    private float userHeight;

    private float userWeight;

    private String userBloodType;

    private String userAllergDrug;

    private String token;
    
    private String userNickname;
    
    private String userMemberPhone;
    
    private Integer keepworkId;
    
    /**
     * Starts at 0 for users made with the no-arg or Parcel constructor. The full constructor
     * replaces it, and so does every load through UserDao, where a NULL column yields null rather
     * than 0.
     */
    private Integer loginmode = 0;

    public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public String getUserMemberPhone() {
		return userMemberPhone;
	}

	public void setUserMemberPhone(String userMemberPhone) {
		this.userMemberPhone = userMemberPhone;
	}
	
	public Integer getKeepworkId() {
		return keepworkId;
	}

	public void setKeepworkId(Integer keepworkId) {
		this.keepworkId = keepworkId;
	}
	
	public Integer getLoginmode() {
		return loginmode;
	}

	public void setLoginmode(Integer loginmode) {
		this.loginmode = loginmode;
	}

	public User() {
		}

	/**
	 * UserDao.readEntity passes cursor columns to this constructor by position, so the parameter
	 * order must match that call. Several neighbouring parameters share a type, so a swap would
	 * still compile and put values in the wrong fields.
	 */
	public User(Long userId, String userName, String userPwd, String userPhone, String userEmail, int userState,
			int userRole, int userSex, int parId, String userRealname, String userNativePlace, int userAge,
			float userHeight, float userWeight, String userBloodType, String userAllergDrug, String token,String userNickname,String userMemberPhone,Integer keepworkId,Integer loginmode) {
		this.userId = userId;
		this.userName = userName;
		this.userPwd = userPwd;
		this.userPhone = userPhone;
		this.userEmail = userEmail;
		this.userState = userState;
		this.userRole = userRole;
		this.userSex = userSex;
		this.parId = parId;
		this.userRealname = userRealname;
		this.userNativePlace = userNativePlace;
		this.userAge = userAge;
		this.userHeight = userHeight;
		this.userWeight = userWeight;
		this.userBloodType = userBloodType;
		this.userAllergDrug = userAllergDrug;
		this.token = token;
		this.userNickname=userNickname;
		this.userMemberPhone=userMemberPhone;
		this.keepworkId=keepworkId;
		this.loginmode=loginmode;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, with userSex after
	 * userAllergDrug rather than beside userRole. Nickname, member phone, keepworkId and loginmode
	 * are not in the parcel, so a copy rebuilt here has the first three null and loginmode 0.
	 */
	protected User(Parcel in) {
		userId = in.readLong();
		userName = in.readString();
		userPwd = in.readString();
		userPhone = in.readString();
		userEmail = in.readString();
		userState = in.readInt();
		userRole = in.readInt();
		parId = in.readInt();
		userRealname = in.readString();
		userNativePlace = in.readString();
		userAge = in.readInt();
		userHeight = in.readFloat();
		userWeight = in.readFloat();
		userBloodType = in.readString();
		userAllergDrug = in.readString();
		userSex = in.readInt();
		token = in.readString();
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	/**
	 * Parcelable requires this static field. Android calls createFromParcel to rebuild a User and
	 * newArray to size typed arrays.
	 */
	public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
	

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public void setUserState(int userState) {
		this.userState = userState;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	public void setParId(int parId) {
		this.parId = parId;
	}

	public void setUserRealname(String userRealname) {
		this.userRealname = userRealname;
	}

	public void setUserNativePlace(String userNativePlace) {
		this.userNativePlace = userNativePlace;
	}

	public void setUserAge(int userAge) {
		this.userAge = userAge;
	}

	public void setUserHeight(float userHeight) {
		this.userHeight = userHeight;
	}

	public void setUserWeight(float userWeight) {
		this.userWeight = userWeight;
	}

	public void setUserBloodType(String userBloodType) {
		this.userBloodType = userBloodType;
	}

	public void setUserAllergDrug(String userAllergDrug) {
		this.userAllergDrug = userAllergDrug;
	}

	public Long getUserId() {
		return this.userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserName() {
		return this.userName;
	}

	public String getUserPhone() {
		return this.userPhone;
	}

	public String getUserEmail() {
		return this.userEmail;
	}

	public int getUserState() {
		return this.userState;
	}

	public int getUserRole() {
		return this.userRole;
	}

	public int getParId() {
		return this.parId;
	}

	public String getUserRealname() {
		return this.userRealname;
	}

	public String getUserNativePlace() {
		return this.userNativePlace;
	}

	public int getUserAge() {
		return this.userAge;
	}

	public float getUserHeight() {
		return this.userHeight;
	}

	public float getUserWeight() {
		return this.userWeight;
	}

	public String getUserBloodType() {
		return this.userBloodType;
	}

	public String getUserAllergDrug() {
		return this.userAllergDrug;
	}

	@Override
	public String toString() {
		// Shows the seventeen fields the parcel carries, in table column order.
		return "User{" +
				"userId=" + userId +
				", userName='" + userName + '\'' +
				", userPwd='" + userPwd + '\'' +
				", userPhone='" + userPhone + '\'' +
				", userEmail='" + userEmail + '\'' +
				", userState=" + userState +
				", userRole=" + userRole +
				", userSex=" + userSex +
				", parId=" + parId +
				", userRealname='" + userRealname + '\'' +
				", userNativePlace='" + userNativePlace + '\'' +
				", userAge=" + userAge +
				", userHeight=" + userHeight +
				", userWeight=" + userWeight +
				", userBloodType='" + userBloodType + '\'' +
				", userAllergDrug='" + userAllergDrug + '\'' +
				", token='" + token + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence is the wire format that User(Parcel) reads back. Adding, removing or
		// moving a field means changing both methods the same way.
		dest.writeLong(userId);
		dest.writeString(userName);
		dest.writeString(userPwd);
		dest.writeString(userPhone);
		dest.writeString(userEmail);
		dest.writeInt(userState);
		dest.writeInt(userRole);
		dest.writeInt(parId);
		dest.writeString(userRealname);
		dest.writeString(userNativePlace);
		dest.writeInt(userAge);
		dest.writeFloat(userHeight);
		dest.writeFloat(userWeight);
		dest.writeString(userBloodType);
		dest.writeString(userAllergDrug);
		dest.writeInt(userSex);
		dest.writeString(token);
	}

	@Override
	public boolean equals(Object o) {
		User user = (User) o;
		// Compares userId only. Two users with null ids are equal, and a null id never matches a
		// set one, even when every other field agrees.
		return this.userId == null ? user.userId == null : this.userId.equals(user.userId);
	}

	/** Matches equals: users with the same id hash alike. */
	@Override
	public int hashCode() {
		return userId == null ? 0 : userId.hashCode();
	}

}
