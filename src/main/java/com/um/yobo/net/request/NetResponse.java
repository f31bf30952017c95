/*
 * Immutable result that SiteTask builds after reading the JSON answer; getData hands the packet
 * back as whatever type the caller asks for.
 */
package com.um.yobo.net.request;

/**
 * A server answer: {"code": 0 on success, "msg": text, "data": the packet}. data is null when
 * the answer carries none.
 */
public class NetResponse {

	private final int code;
	private final String message;
	private final Object data;

	public NetResponse(int code, String message, Object data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/** The packet the request parses into; the caller's type. */
	@SuppressWarnings("unchecked")
	public <T> T getData() {
		// The cast is unchecked: asking for the wrong type fails with ClassCastException where the
		// result is assigned, not here.
		return (T) data;
	}
}
