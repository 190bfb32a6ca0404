package com.quavitia.dalritec.hotel.bean.query;

import android.content.Context;

/**
 * 
 * @{# 参数 一、根据经纬度查询与位置相关的结果 <br>
 *     Uri：query-around <br>
 *     HTTP Method Get，Post </br>
 * 
 *     </br> ##关于排序方式 1.默认，无排序 2.价格升序 3.价格降序 4.服务设施 5.酒店种类
 */
public class HotelQueryWithLocationParam extends BaseQueryParam {
	// 查找酒店经度,不能为空 格式规则：
	// 1、传递度分秒 62°58′37.86″ 62*3600+58*60+37.86 2、传递度 62.9772 参数last=1，查询最近修改的数据
	// 参数last的正整数表示在指定天数内，没有任何修改的酒店将会从查询结果中剔除。
	public String mLo;

	// 查找酒店纬度，不能为空，格式规则同经度 查询最近修改的数据
	public String mLa;
	// 酒店种类 取值为： M: 城中酒店 P：乡村别墅 T：机场酒店 H：度假村
	public String mHotelType;
	// 服务设施，可多选：用逗号分隔，最多4条
	public String mServings;
	// 酒店等级，可多选：用逗号分隔，最多4条
	public String mGrade;
	// 品牌连锁 id
	public String brandId;
	// 搜索距离，单位：米 取值范围: 1~1000 * 1000 不需要填写
	public int mBta;

	/**
	 * Coordinates are strings so both forms fit: 62°58′37.86″ is 62*3600+58*60+37.86 = 226717.86
	 * seconds, or about 62.9772 degrees. mBta spans 1 to 1,000,000 metres.
	 */
	public String mCity;

	public String mZoom;

	// 排序方式可选 默认是无排序 数字编号如下：
	public String mOrder;
	// 价格区间 低价-0.8来 中价0.8-1.5 高价1.5
	public String mPrice;
	// 入住时间 时间日期格式：yyyy-MM-dd 至少填写一个,格式都需要yyyy-MM-dd。 如：checkin=2010-03-08
	// 取值范围long
	public long mCheckinTime;
	// 离店时间 时间日期格式：yyyy-MM-dd 至少填写一个,格式都需要yyyy-MM-dd。 如：
	// checkout=2010-03-08 取值范围long
	public long mCheckoutTime;

	public HotelQueryWithLocationParam(Context context) {
		super(context);
	}
}
