// Stand-in for the in-app billing helper's IabResult: the Play Store can't be reached here; this is
// the plain outcome of a call to the stand-in store.
package com.calleren.utils.vending;

/** Outcome of a billing operation: a response code (0 is success) and a message. */
public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
