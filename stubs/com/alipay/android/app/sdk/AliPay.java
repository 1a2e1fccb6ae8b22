// Stand-in for the Alipay SDK's payment entry point: billing is not available in this build, so every
// order is answered as not paid (6001) in the result text format the page reads.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	public static final String STATUS_UNPAID = "6001";

	private final Activity mActivity;
	private final Handler mHandler;

	public AliPay(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	/** Never charges anything; the answer is always "unpaid", whatever the order says. */
	public String pay(String orderInfo) {
		String memo = orderInfo == null || orderInfo.length() == 0 ? "unpaid: empty order"
				: "unpaid: billing is not available in this build";
		return "resultStatus={" + STATUS_UNPAID + "};memo={" + memo + "};result={}";
	}
}
