/*
 * Splits an Alipay result string of semicolon-separated key={value} pairs into status, result and
 * memo. An empty or null input leaves all three null.
 */
package com.soltebex.eshop.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：resultStatus={9000};result={...};memo={...}
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
		memo = getValue(rawResult, "memo");
	}

	/** key={value} 中的 value，value 到下一个 ";xxx={" 或结尾为止 */
	private String getValue(String content, String key) {
		// (?:^|;) stops a key from matching the tail of a longer name. The lazy group ends at the
		// first } followed by another ;name={ or by the end, so inner braces survive: in
		// "a={1};result={{x}};memo={}", result gives "{x}" and memo gives "".
		Matcher matcher = Pattern.compile("(?:^|;)" + key + "=\\{(.*?)\\}(?=;[A-Za-z]+=\\{|$)", Pattern.DOTALL)
				.matcher(content);
		// Returns null when the key does not appear.
		return matcher.find() ? matcher.group(1) : null;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
