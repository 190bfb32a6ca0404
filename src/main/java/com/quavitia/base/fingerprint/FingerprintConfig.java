/*
 * Static settings for the fingerprint library: an int constant, a modulus and exponent held as hex
 * strings, and two lists of collected info.
 */
package com.quavitia.base.fingerprint;

import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.HashInfo;

import java.util.ArrayList;
import java.util.List;

public class FingerprintConfig {
	public static final int MAGIC_NUMER = 0x19890803;
	public static final String MODULUS = "B1702B117B3A15549831F3FE312F6CCE93361E3006737CCEE7476F0988B10D004215BF4D5E1A8D8D087F4676AF0926F2083627694C895D289862CB36C7EDAE1AE13EEF8D7B6D9A2C27956F86B44926C2C5EC462750CF17D99F33923EE1BE91965989F420DB17BD84AB36D5EF2F3F92A76D07D574C0B9BE6BB92B149C85466D2B8E418129C80460FF2744E16C2F1039C052382AF8D11EE0F44D0F13773B2428CCA5059835E60B76313024CBCA184DAC496631327FBE38826AB50CB65F641453D81ED229B3B163970852D89D2E2559210B3184C1A87F82841589DC11F1F15E53D895790CC88C12126C0E74FD9B2BD25CC3632044DE7E5ED0300BA6B22C6EA1796D";
	public static final String EXPONENT = "010001";
	/**
	 * Null until other code assigns it, so readers must handle null.
	 */
	public static List<HashInfo> imageHashList;
	/**
	 * One plain ArrayList for the whole process, so adds from several threads need outside
	 * locking.
	 */
	public static final List<AccelerometerInfo> accelerometerInfoList =new ArrayList();
}
