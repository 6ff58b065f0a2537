package com.beldelin.platform.android;

/** The data JSON text of a backend answer. */
public class BeldelinDataEntity {
	private final String data;

	public BeldelinDataEntity(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
