package com.solsano.own.common;

/**
 * Intent extra keys.
 */
public class CommonIntentData {
	/** 交友报名的性别 (int) */
	public static final String KUAILOVE_RegistSex = "kuailove_registsex";
}
