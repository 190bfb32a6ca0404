/*
 * Serializable value object for a train's number, start and end stations, duration and times. Its
 * constructors copy these six fields from a detail query result, a YupiaoCheci service or a
 * ZhongZhuan.ZhongZhuanList entry.
 */
package com.quavitia.dalritec.huoche.bean;

import com.quavitia.dalritec.huoche.bean.client.QueryCheciDetailResult;

import java.io.Serializable;

/**
 * 车次详细信息
 */
public class CheCiDetailResultInfo implements Serializable {

	// 车次
	public String mCheci;
	// 出发站
	public String mDepart;
	// 终点站
	public String mArrive;
	// 耗时
	public String mSpantime;
	// 出发时间
	public String mDepertTime;
	// 到达时间
	public String mArriveTime;

	/**
	 * Leaves every field null, for callers that assign the fields directly.
	 */
	public CheCiDetailResultInfo() {
	}

	public CheCiDetailResultInfo(QueryCheciDetailResult checiResult) {
		this.mCheci = checiResult.getCheci();
		this.mDepart = checiResult.getDepart();
		this.mArrive = checiResult.getArrive();
		this.mSpantime = checiResult.getSpantime();
		this.mDepertTime = checiResult.getDepertTime();
		this.mArriveTime = checiResult.getArriveTime();
	}

	public CheCiDetailResultInfo(YupiaoCheci yce) {
		// Stations, duration and times come from the nested route, so yce.mRoute must be non-null.
		Checi.Route route = yce.mRoute;
		this.mCheci = yce.mNumber;
		this.mDepart = route.mDepart;
		this.mArrive = route.mArrive;
		this.mSpantime = route.mTime;
		this.mDepertTime = route.mDeparttime;
		this.mArriveTime = route.mArrivetime;
	}

	/**
	 * The source fields are spelled depert and deperttime, but they map one to one onto these
	 * fields.
	 */
	public CheCiDetailResultInfo(ZhongZhuan.ZhongZhuanList zhongzhuan) {
		mCheci = zhongzhuan.number;
		mDepart = zhongzhuan.depert;
		mArrive = zhongzhuan.arrive;
		mSpantime = zhongzhuan.time;
		mDepertTime = zhongzhuan.deperttime;
		mArriveTime = zhongzhuan.arrivetime;
	}
}
