/*
 * Answers the fingerprint library's questions by reading static values from BaseConfig and
 * FingerprintConfig on every call. It reports whatever those hold at that moment, including null
 * before they are set.
 */
package com.quavitia.base.fingerprint;

import com.meituan.android.common.fingerprint.info.AccelerometerInfo;
import com.meituan.android.common.fingerprint.info.HashInfoWithNumber;
import com.meituan.android.common.fingerprint.provider.FingerprintInfoProvider;
import com.quavitia.base.BaseConfig;

import java.util.ArrayList;
import java.util.List;

/** The app's facts for the fingerprint: BaseConfig's ids and FingerprintConfig's key and samples. */
public class GroupFingerprintInfoProvider implements FingerprintInfoProvider {

	@Override
	public int magicNumber() {
		return FingerprintConfig.MAGIC_NUMER;
	}

	@Override
	public String uuid() {
		return BaseConfig.uuid;
	}

	@Override
	public String channel() {
		return BaseConfig.channel;
	}

	@Override
	public String pushToken() {
		return BaseConfig.pushToken;
	}

	@Override
	public String deviceId() {
		return BaseConfig.deviceId;
	}

	@Override
	public String mac() {
		return BaseConfig.mac;
	}

	@Override
	public List<AccelerometerInfo> accelerometerInfoList() {
		// Copied under the list's own lock, so writers locking the same list cannot change it
		// mid-copy, and the caller keeps a snapshot.
		synchronized (FingerprintConfig.accelerometerInfoList) {
			return new ArrayList<AccelerometerInfo>(FingerprintConfig.accelerometerInfoList);
		}
	}

	@Override
	public HashInfoWithNumber imageHashInfo() {
		// A null list is passed on as null with a count of 0.
		int number = FingerprintConfig.imageHashList == null ? 0 : FingerprintConfig.imageHashList.size();
		return new HashInfoWithNumber(FingerprintConfig.imageHashList, number);
	}

	@Override
	public String publicKeyModulus() {
		return FingerprintConfig.MODULUS;
	}

	@Override
	public String publicKeyExponent() {
		return FingerprintConfig.EXPONENT;
	}
}
