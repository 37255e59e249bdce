// Stand-in for the AdMob SDK's AdRequest: with no ad service, test devices change nothing.
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	/**
	 * Ignores the device, unlike the SDK.
	 */
	public AdRequest addTestDevice(String device) {
		return this;
	}
}
