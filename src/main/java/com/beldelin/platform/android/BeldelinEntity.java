package com.beldelin.platform.android;

/** The user that the backend logged in. */
public class BeldelinEntity {
	private final String userId;

	public BeldelinEntity(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
