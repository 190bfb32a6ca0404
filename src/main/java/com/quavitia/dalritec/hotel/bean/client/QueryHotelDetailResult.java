/*
 * Parses a hotel-detail response into one HotelDetail plus a list of recommended hotels.
 * resolveHotelDetail runs once from the constructor after the base class has set mJsonRootObject,
 * and reads the root keys in turn: "info" for the scalar fields, a few plain strings, then
 * "imagelist", "recommend" and "roomlist", where each room carries an optional default offer and a
 * list of OTA offers. The array sections read their value with optString and re-parse that text
 * with JSONTokener, so the key may hold either a nested value or a string of JSON text. A
 * JSONException in one section is printed and ends only that section; later sections still run.
 */
package com.quavitia.dalritec.hotel.bean.client;

import com.quavitia.dalritec.hotel.bean.DefaultRoom;
import com.quavitia.dalritec.hotel.bean.Hotel;
import com.quavitia.dalritec.hotel.bean.HotelDetail;
import com.quavitia.dalritec.hotel.bean.HotelOta;
import com.quavitia.dalritec.hotel.bean.Room;
import com.quavitia.dalritec.hotel.util.Tools;
import com.dalritec.libs.util.SclTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QueryHotelDetailResult extends BaseQueryResult {
	private HotelDetail mHotelDetail;
	/**
	 * Filled by the "recommend" section and also handed to the detail; it stays empty when that
	 * key is missing.
	 */
	private ArrayList<Hotel> recommendList = new ArrayList<Hotel>();
	public QueryHotelDetailResult(String jsonString) {
		super(jsonString);
		resolveHotelDetail();
	}
	
	public HotelDetail getHotelDetail() {
		return mHotelDetail;
	}
	
	public ArrayList<Hotel> getRecommendList() {
		return recommendList;
	}
	
	/**
	 * The detail object is created whenever the root exists, so getHotelDetail returns null only
	 * when the base class produced no root.
	 */
	private void resolveHotelDetail() {
		if (mJsonRootObject != null) {
			
			mHotelDetail = new HotelDetail();
			
			//info
			String str = mJsonRootObject.optString("info", "");
			if (!Tools.isEmpty(str)) {
				try {
					// "info" must hold a JSON object text. Malformed text goes to the catch below
					// and leaves every info field unset. Text holding an array or a plain value
					// also leaves every info field unset.
					Object infoValue = new JSONTokener(str).nextValue();
					JSONObject infoObj = infoValue instanceof JSONObject ? (JSONObject) infoValue : null;
					// optDouble without a default yields NaN for a missing or non-numeric grade,
					// la_g or lo_g, whereas la and lo fall back to 0.
					if (infoObj != null) {
						//酒店ID: string hotelid
						mHotelDetail.mId = infoObj.optString("hotelid", "");
						//酒店名称: string name
						mHotelDetail.mName = infoObj.optString("name", "");
						//平均星级: string grade
						mHotelDetail.mGrade = infoObj.optDouble("grade");
						//地址: string address
						mHotelDetail.mAddress = infoObj.optString("address", "");
						//描述: string description
						mHotelDetail.mDescription = infoObj.optString("description", "");
						//好评率: string praiserate
						mHotelDetail.mPraiserate = infoObj.optString("praiserate", "");
						//酒店电话: string telephone
						mHotelDetail.mTelephone = infoObj.optString("telephone", "");
						//纬度, 非谷歌: double la
						mHotelDetail.mLa = infoObj.optDouble("la", 0);
						//经度, 非谷歌: double lo
						mHotelDetail.mLo = infoObj.optDouble("lo", 0);
						//纬度, 谷歌: double la_g
						mHotelDetail.mLag = infoObj.optDouble("la_g");
						//经度, 谷歌: double lo_g
						mHotelDetail.mLog = infoObj.optDouble("lo_g");
						//地标: string landmark
						mHotelDetail.mLandmark = infoObj.optString("landmark", "");
						//交通: string traffic
						mHotelDetail.mTraffic = infoObj.optString("traffic", "");
						//encrypt_id: string encrypt_id
						mHotelDetail.mEncryptId = infoObj.optString("encrypt_id");
						//tinyurl: string tinyurl
						mHotelDetail.mTinyURL = infoObj.optString("tinyurl");
						// The average score is kept as text, unlike grade, which is read as a
						// double.
						mHotelDetail.mHotelScore = infoObj.optString("all_average_score");
						//opentime
						mHotelDetail.mOpenTime = infoObj.optString("opentime");
						//decoration
						mHotelDetail.mDecoration = infoObj.optString("decoration");
						//internet
						mHotelDetail.mInternet = infoObj.optString("internet");
						//bigbedroom
						mHotelDetail.mBigbedroom = infoObj.optString("bigbedroom");
						//meeting
						mHotelDetail.mMeeting = infoObj.optString("meeting");
						//entertainment
						mHotelDetail.mEntertainment = infoObj.optString("entertainment");
						//park
						mHotelDetail.mPark = infoObj.optString("park");
						//好评
						mHotelDetail.mGoodCommentCount = infoObj.optString("good_comment_count");
						//中评
						mHotelDetail.mModerateCommentCount = infoObj.optString("moderate_comment_count");
						//差评
						mHotelDetail.mBadCommentCount = infoObj.optString("bad_comment_count");
						//好评父
						mHotelDetail.mGoodCommentParent = infoObj.optString("good_comment_parent");
						//中评父
						mHotelDetail.mModerateCommentParent = infoObj.optString("moderate_comment_parent");
						//差评父
						mHotelDetail.mBadCommentParent = infoObj.optString("bad_comment_parent");
						//到到分
						mHotelDetail.mDaodaoscore = infoObj.optString("daodaoscore");
					}
				} catch (JSONException e) {
					// A malformed info text only prints the trace; commentamount and every later
					// section below still run.
					e.printStackTrace();
				}
			}
			
			//commentamount
			str = mJsonRootObject.optString("commentamount");
			// Assigned only when non-empty; otherwise the field keeps whatever HotelDetail sets by
			// default, and the same holds for the two strings below.
			if (!Tools.isEmpty(str)) {
				//点评数量: string commentamount
				mHotelDetail.mCommentAmount = str;
			}
			
			//searchwebsite
			str = mJsonRootObject.optString("searchwebsite");
			if (!Tools.isEmpty(str)) {
				//字符串: string searchwebsite
				mHotelDetail.mSearchWebsite = str;
			}
			
			//roomtypeamout
			str = mJsonRootObject.optString("roomtypeamout");
			if (!Tools.isEmpty(str)) {
				//字符串: string roomtypeamout
				mHotelDetail.mRoomtypeAmout = str;
			}
			
			//imagelist
			str = mJsonRootObject.optString("imagelist", "");
			if (!Tools.isEmpty(str)) {
				//图片地址集合, 如果没有则返回空: string imagelist
				try {
					// nextValue reads one JSON value from the text; malformed text throws
					// JSONException and no image is added.
					JSONArray array = (JSONArray) new JSONTokener(str).nextValue();
					if (array != null) {
						int arr = array.length();
						for (int i = 0; i < arr; i++) {
							// Non-object elements are skipped, so images keep array order minus
							// those gaps: five elements with one null give four images.
							JSONObject obj = array.optJSONObject(i);
							if (obj != null) {
								HotelDetail.HotelImage image = new HotelDetail.HotelImage();
								//title: string imagelist.i.title
								String title = obj.optString("title", ""); 
								image.mTitle = title;
								//url: string imagelist.i.url
								String url = obj.optString("url",""); 
								// The title is stored directly while the url goes through
								// setImage.
								image.setImage(url);
								mHotelDetail.mImages.add(image);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Recommend
			str = mJsonRootObject.optString("recommend");
			if (!SclTools.isEmpty(str)) {
				try {
					JSONArray array = (JSONArray) new JSONTokener(str).nextValue();
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);
							// Non-object elements are skipped with continue, so a recommend array
							// of four with one null yields three hotels.
							if (obj == null) {
								continue;
							}
							// Distance comes from optDouble without a default, so a missing value
							// becomes NaN rather than 0.
							Hotel mHotel = new Hotel();
							//name
							mHotel.mName = obj.optString("name");
							//distance
							mHotel.mDistance = obj.optDouble("distance");
							//hotelid
							mHotel.mId = obj.optString("hotelid");
							//pricerefer
							mHotel.mPrice = obj.optString("pricerefer");
							//imageurl
							mHotel.setImage(obj.optString("imageurl"));
							//commentScore
							mHotel.mCommentScore = obj.optString("commentScore");
							recommendList.add(mHotel);
						}
						// Reached only after the loop ends, so the detail receives the complete
						// list; when the recommend text fails to parse, this setter is not called.
						mHotelDetail.setRecommendHotel(recommendList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			//房间list
			str = mJsonRootObject.optString("roomlist", "");
			if (!Tools.isEmpty(str)) {
				try {
					// Only this parse of the roomlist text can throw here, since the reads inside
					// the loop use opt methods; a malformed text therefore adds no rooms at all.
					JSONArray array = (JSONArray) new JSONTokener(str).nextValue();
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.optJSONObject(i);
							if (obj != null) {
								Room room = new Room();
								
								room.mName = obj.optString("name", "");
								
								room.mPrice = obj.optString("price", "");
								
								room.mRoomstatus = obj.optString("roomstatus", "");
								
								// The default offer is optional; without it setmDefaultRoom is not
								// called and the room is described only by its OTA list.
								JSONObject defaultObj = obj.optJSONObject("default");
								if (defaultObj != null) {
									DefaultRoom mDefaultRoom = new DefaultRoom();
									mDefaultRoom.setmDefaultPriceNowDay(defaultObj.optString("priceNowDay"));
									mDefaultRoom.setmDefaultPrize(defaultObj.optString("prize"));
									// optInt followed by +"" stores the discounted price as text:
									// 299 becomes "299", and a missing value becomes "0" rather
									// than "".
									mDefaultRoom.setmDefaultPriceNowDayWithDisCount(defaultObj.optInt("priceNowDayWithDiscount")+"");
									mDefaultRoom.setmDefaultFangxing(defaultObj.optString("fangxing"));
									mDefaultRoom.setmDefaultName(defaultObj.optString("name"));
									mDefaultRoom.setmDefaultBookinfo(defaultObj.optString("bookinfo"));
									mDefaultRoom.setmDefaultBookState(defaultObj.optString("bookstate"));
									mDefaultRoom.setmDefaultBookUrl(defaultObj.optString("bookurl"));
									mDefaultRoom.setmDefaultBookingCpc(defaultObj.optString("booking_cpc"));
									mDefaultRoom.setmDefaultBookingCpcall(defaultObj.optString("booking_cpcall"));
									mDefaultRoom.setmDefaultCpcText(defaultObj.optString("cpc_text"));
									mDefaultRoom.setmDefautlCpcallText(defaultObj.optString("cpcall_text"));
									//otatelephone
									mDefaultRoom.setmDefaultOtatelphone(defaultObj.optString("otatelephone"));
									room.setmDefaultRoom(mDefaultRoom);
								}
								
								//otalist
								JSONArray otaarray = obj.optJSONArray("otalist");
								if (otaarray != null) {
									for (int j = 0; j < otaarray.length(); j++) {
										JSONObject obje = otaarray.optJSONObject(j);
										if (obje != null) {
											HotelOta otas = new HotelOta();
											// 预订信息: string bookinfo
											otas.setmBookinfo(obje.optString("bookinfo", ""));
											// OTA名称: string name
											otas.setmName(obje.optString("name", ""));
											// 房型价格: string prize
											otas.setmPrize(obje.optString("prize"));
											// 房型: string fangxing
											otas.setmFangxing(obje.optString("fangxing"));
											// 今日价: string priceNowDay
											otas.setmPriceNowDay(obje.optString("priceNowDay"));
											// Same conversion as the default offer: a missing
											// discounted price is stored as "0".
											otas.setmPriceNowDayWithDiscount(obje.optInt("priceNowDayWithDiscount")+"");
											// ota电话: string otatelephone
											otas.setmOtaTelephone(obje.optString("otatelephone", ""));
											// 预订状态: string bookstate
											otas.setmBookState(obje.optString("bookstate", ""));
											// 预订链接: string bookurl
											otas.setmBookUrl(obje.optString("bookurl", ""));
											otas.setmBookingcpc(obje.optString("booking_cpc"));
											otas.setmBookingCpccall(obje.optString("booking_cpcall"));
											otas.setmCpcallText(obje.optString("cpcall_text"));
											otas.setmCpcText(obje.optString("cpc_text"));
											room.mOtas.add(otas);
										}
									}
								}
							
								// Each room is added even when it has neither a default offer nor
								// any OTA entry.
								mHotelDetail.mRooms.add(room);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
}
