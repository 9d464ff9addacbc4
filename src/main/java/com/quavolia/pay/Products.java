/*
 * Builds the order string for one of eight fixed products and the sign_type pair that goes with
 * it. It also makes a Base64 SHA1-with-RSA signature of the order using the merchant private key.
 */
package com.quavolia.pay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Random;

/**
 * 支付宝订单：商品、订单字符串和签名
 */
public class Products {

	/** 合作者身份 ID、收款账号和商户 RSA 私钥（PKCS8, Base64）在与支付宝签约后得到，不在源码里；没有私钥就无法签名 */
	static final String PARTNER = "";
	static final String SELLER = "";
	static final String RSA_PRIVATE = "";

	/** 商品键、名称、价格（元），与短信计费点一致 */
	private static final String[][] PRODUCTS = {
		{ "unlock_all_blobs_new", "购买精美服装", "2.00" },
		{ "lives_10", "购买生命10", "2.00" },
		{ "lives_50", "购买生命50", "5.00" },
		{ "lives_110", "购买生命110", "10.00" },
		{ "life_inf", "购买无限生命", "30.00" },
		{ "typeOfStar", "解锁星球", "5.00" },
		{ "tutor", "购买攻略", "1.00" },
		{ "tutors", "攻略全解锁", "10.00" },
	};

	/**
	 * Searches the products by key. Subject and body both carry the product name, and every value
	 * is wrapped in double quotes. An unknown key throws IllegalArgumentException instead of
	 * returning null.
	 */
	public static String getOrderInfo(String productKey) {
		for (String[] product : PRODUCTS) {
			if (product[0].equals(productKey)) {
				return "partner=\"" + PARTNER + "\""
						+ "&seller=\"" + SELLER + "\""
						+ "&out_trade_no=\"" + getOutTradeNo() + "\""
						+ "&subject=\"" + product[1] + "\""
						+ "&body=\"" + product[1] + "\""
						+ "&total_fee=\"" + product[2] + "\"";
			}
		}
		throw new IllegalArgumentException("unknown product " + productKey);
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/** 用商户私钥对订单做 RSA (SHA1) 签名，结果为 Base64 */
	public static String sign(String signType, String content) throws GeneralSecurityException {
		PrivateKey key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(key);
		signature.update(content.getBytes(StandardCharsets.UTF_8));
		// NO_WRAP leaves no line breaks in the Base64 signature.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	private static String getOutTradeNo() {
		// The current time in milliseconds followed by a random number padded to three digits:
		// 123456789 and 42 give 123456789042. Two orders in the same millisecond differ only by
		// chance.
		return System.currentTimeMillis() + String.format("%03d", new Random().nextInt(1000));
	}
}
