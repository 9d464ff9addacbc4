package com.quavolia.net;

import com.bririzo.offer.tcp.ServerRequest;

/**
 * Sends the statistics reports to the statistics server in the offer SDK's TCP frame.
 * Its address is a setting (stat.server.host / stat.server.port); the code names none.
 */
public class RequestUtil {

	/** Answer when the server gives none: a non-zero res_code, so the caller keeps its reports. */
	private static final String NO_ANSWER = "{\"res_code\":-1}";

	/**
	 * Sends without compression either way.
	 */
	public String send(int cmd, String body) {
		return send(cmd, body, false, false);
	}

	/**
	 * @param zip whether the body is sent GZIP compressed
	 * @param unzip whether the answer is GZIP compressed
	 * @return the answer's JSON with its res_code
	 */
	public String send(int cmd, String body, boolean zip, boolean unzip) {
		String result = ServerRequest.request(System.getProperty("stat.server.host"),
				Integer.getInteger("stat.server.port", 0), cmd, body, zip, unzip);
		// No answer becomes NO_ANSWER, so callers always get JSON with a res_code.
		return result != null ? result : NO_ANSWER;
	}
}
