// Plain stand-in for com.alipay.sdk.app.PayTask (Alipay payment SDK, a billing service that is not
// rebuilt here): pay() answers the "user cancelled" (unpaid) result. Only a test's own call to
// answerPaidForTest(true) makes it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean sAnswerPaid = false;

	public PayTask(Activity activity) {
	}

	/** For tests only: makes pay() answer paid (true) or unpaid (false, the default). */
	public static void answerPaidForTest(boolean paid) {
		sAnswerPaid = paid;
	}

	/**
	 * Returns at once without contacting Alipay, whose pay() blocks.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (sAnswerPaid) {
			return "resultStatus={9000};result={" + orderInfo + "};memo={}";
		}
		return "resultStatus={6001};result={};memo={用户取消}";
	}
}
