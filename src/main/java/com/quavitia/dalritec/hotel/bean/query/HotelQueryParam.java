package com.quavitia.dalritec.hotel.bean.query;

import android.content.Context;

/**
 * 
 * 
 * ##关于排序方式 1.默认，无排序 2.价格升序 3.价格降序 4.服务设施 5.酒店种类
 */
public class HotelQueryParam extends BaseQueryParam {
	// 关键词，不能为空
	public String mKey;
	/**
	 * Fields are public and unchecked, so the caller must set mKey; nothing here enforces the
	 * non-empty rule.
	 */
	public String mCity;
	public String mLandmark;
	// 酒店等级，可多选：用逗号分隔，最多4条
	public String mGrade;
	// 服务设施，可多选：用逗号分隔，最多4条
	public String mServings;

	// 价格区间
	public String mPrice;

	// 酒店种类 取值为： M: 城中酒店 P：乡村别墅 T：机场酒店 H：度假村
	public String mHotelType;
	// 品牌连锁 id
	public String brandId;
	public String region;
	public String location;
	// 查找酒店纬度
	public String mLa;

	// 查找酒店经度
	public String mLo;

	public String mZoom;

	// 排序方式可选 默认是无排序 数字编号如下：
	public String mOrder;

	// 入住时间 时间日期格式：yyyy-MM-dd 至少填写一个,格式都需要yyyy-MM-dd。 如：checkin=2010-03-08
	// 取值范围long
	public long mCheckinTime;

	// 离店时间 时间日期格式：yyyy-MM-dd 至少填写一个,格式都需要yyyy-MM-dd。 如：
	// checkout=2010-03-08 取值范围long
	public long mCheckoutTime;

	public HotelQueryParam(Context context) {
		super(context);
	}
}
