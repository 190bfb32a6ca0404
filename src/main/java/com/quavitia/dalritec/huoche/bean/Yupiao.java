/*
 * Holds one day's remaining-ticket figures for each seat class as strings, plus int counters.
 */
package com.quavitia.dalritec.huoche.bean;

import com.dalritec.libs.util.SclTools;

public class Yupiao {
	public String mMonth;
	public String mDay;
	public String mYingzuo;
	public String mRuanzuo;
	public String mYingwo;
	public String mRuanwo;
	public String mTedeng;
	public String mYideng;
	public String mErdeng;
	public String mGaojiruanwo;
	public String mZhanpiao;
	public int mFlag;
	public int mCnt;
	public int mZcnt;

	/**
	 * True when any of the nine seat fields holds a value that is neither empty by
	 * SclTools.isEmpty nor "-"; the month, day and int counters play no part.
	 */
	public boolean has() {
		return (!SclTools.isEmpty(mYingzuo) && !"-".equals(mYingzuo))
				|| (!SclTools.isEmpty(mRuanzuo) && !"-".equals(mRuanzuo))
				|| (!SclTools.isEmpty(mYingwo) && !"-".equals(mYingwo))
				|| (!SclTools.isEmpty(mRuanwo) && !"-".equals(mRuanwo))
				|| (!SclTools.isEmpty(mTedeng) && !"-".equals(mTedeng))
				|| (!SclTools.isEmpty(mYideng) && !"-".equals(mYideng))
				|| (!SclTools.isEmpty(mErdeng) && !"-".equals(mErdeng))
				|| (!SclTools.isEmpty(mGaojiruanwo) && !"-".equals(mGaojiruanwo))
				|| (!SclTools.isEmpty(mZhanpiao) && !"-".equals(mZhanpiao));
	}
}
