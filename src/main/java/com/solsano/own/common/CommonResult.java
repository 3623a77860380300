package com.solsano.own.common;

/**
 * Values of "result" in the server's replies.
 */
public class CommonResult {
	/** 成功 */
	public static final String SUCCESS = "1";
	/** 显示服务器返回的 message */
	public static final String MESSAGE = "2";
}
