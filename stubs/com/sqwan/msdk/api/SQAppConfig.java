/* Stand-in for the channel's SDK (see README). */
package com.sqwan.msdk.api;

public class SQAppConfig {
	private final String gameid, partner, refer;

	public SQAppConfig(String gameid, String partner, String refer) {
		this.gameid = gameid;
		this.partner = partner;
		this.refer = refer;
	}

	public String getGameid() {
		return gameid;
	}

	public String getPartner() {
		return partner;
	}

	public String getRefer() {
		return refer;
	}
}
