// Stand-in for IapPlugin, the T store (SK planet) in-app purchase plugin. No store is reachable
// here: each request gets a request id and its callback a failed result, so nothing is ever paid.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;

public class IapPlugin {
	public interface RequestCallback {
		void onResponse(IapResponse response);

		void onError(String reqId, String errorCode, String message);
	}

	private int lastRequestId;

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin();
	}

	public void exit() {
	}

	public Bundle sendPaymentRequest(String param, RequestCallback callback) {
		return answerUnpaid(callback);
	}

	public Bundle sendCommandRequest(String param, RequestCallback callback) {
		return answerUnpaid(callback);
	}

	private Bundle answerUnpaid(RequestCallback callback) {
		Bundle request = new Bundle();
		request.putString("req.id", String.valueOf(++lastRequestId));
		callback.onResponse(new IapResponse("{\"result\":{\"code\":\"9999\",\"message\":\"T store unavailable\"}}"));
		return request;
	}
}
