package com.quavolia.net;

import com.bririzo.offer.tcp.ServerRequest;

/**
 * Sends the statistics reports to the statistics server in the offer SDK's TCP frame.
 * Its address is a setting (stat.server.host / stat.server.port), by default the offer server's.
 */
public class RequestUtil {

	/** Answer when the server gives none: a non-zero res_code, so the caller keeps its reports. */
	private static final String NO_ANSWER = "{\"res_code\":-1}";

	public String send(int cmd, String body) {
		return send(cmd, body, false, false);
	}

	/**
	 * @param zip whether the body is sent GZIP compressed
	 * @param unzip whether the answer is GZIP compressed
	 * @return the answer's JSON with its res_code
	 */
	public String send(int cmd, String body, boolean zip, boolean unzip) {
		String host = System.getProperty("stat.server.host", System.getProperty("offer.server.host", "203.0.113.10"));
		int port = Integer.getInteger("stat.server.port", Integer.getInteger("offer.server.port", 7123));
		String result = ServerRequest.request(host, port, cmd, body, zip, unzip);
		return result != null ? result : NO_ANSWER;
	}
}
