package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's store of the signed-in user (see ShareSDK).
 */
public class PlatformDb {
	private String mUserId, mUserName;

	void set(String userId, String userName) {
		mUserId = userId;
		mUserName = userName;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getUserName() {
		return mUserName;
	}
}
