/* Stand-in for the channel's SDK (see README). */
package com.sqwan.msdk.api;

public class SQAppConfig {
	private final String gameid, partner;

	public SQAppConfig(String gameid, String partner) {
		this.gameid = gameid;
		this.partner = partner;
	}

	public String getGameid() {
		return gameid;
	}

	public String getPartner() {
		return partner;
	}
}
