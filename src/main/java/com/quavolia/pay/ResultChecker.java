/*
 * Verifies a payment result string. checkSign cuts out the result part and splits it into signed
 * content and a Base64 signature, then checks them with the Alipay public key. Any parsing or key
 * error counts as a failed check.
 */
package com.quavolia.pay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 支付结果验签：result={...} 中 &sign_type 之前的内容须有支付宝的 RSA (SHA1) 签名
 */
public class ResultChecker {

	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	/** 支付宝公钥（X509, Base64）由支付宝签约后给出，不在源码里；没有它验签总是失败 */
	static final String ALIPAY_PUBLIC = "";

	private static final String RESULT_START = ";result={";
	private static final String SIGN_START = "&sign=\"";

	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	public int checkSign() {
		try {
			int start = mContent.indexOf(RESULT_START);
			String result = start < 0 ? ""
					: mContent.substring(start + RESULT_START.length(), mContent.lastIndexOf("}"));
			if (result.length() == 0) {
				// 没有带签名的结果（取消、失败等）：无可验签；成功状态却没有结果则不可信
				return mContent.startsWith("9000}", mContent.indexOf("resultStatus=") + "resultStatus={".length()) ? RESULT_CHECK_SIGN_FAILED : RESULT_INVALID_PARAM;
			}
			// Example: result partner="x"&sign_type="RSA"&sign="abc" gives signed content
			// partner="x" and signature abc. With no &sign_type, indexOf is -1, the substring
			// throws, and the catch returns RESULT_CHECK_SIGN_FAILED.
			String signContent = result.substring(0, result.indexOf("&sign_type="));
			int signStart = result.indexOf(SIGN_START) + SIGN_START.length();
			String sign = result.substring(signStart, result.indexOf("\"", signStart));

			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(ALIPAY_PUBLIC, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(key);
			signature.update(signContent.getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT)) ? RESULT_CHECK_SIGN_SUCCEED
					: RESULT_CHECK_SIGN_FAILED;
		} catch (Exception e) {
			return RESULT_CHECK_SIGN_FAILED;
		}
	}
}
