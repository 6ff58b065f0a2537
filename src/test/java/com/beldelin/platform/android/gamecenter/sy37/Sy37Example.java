package com.beldelin.platform.android.gamecenter.sy37;

import com.sqwan.msdk.SQwanCore;

import org.junit.Test;

/** The start: a game on the sy37 adapter, on the tests' set-up, printing what each call returned. */
public class Sy37Example extends BeldelinProxyStubImpl4sy37Test {
	@Test
	public void play() throws Exception {
		System.out.println("init: finish; login (code, message, user): " + loginWithRole());
		adapter.purchase(activity, "gems", 600, 10, "extra", this);
		System.out.println("purchase: " + await(1) + "; SDK got: " + SQwanCore.getInstance().calls);
		adapter.exit(activity, this);
		System.out.println("exit: " + await(1));
	}
}
