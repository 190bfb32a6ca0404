/*
 * Turns a hotel-comment response into two parallel groups, the "mine" and "daodao" sections under
 * the root's "data" object, each giving one HotelComment summary and a list of CommentContent
 * entries. The base constructor runs first and supplies mJsonRootObject, then resolveHotelComments
 * fills every field once. The getters return the live lists, and addAllFromResult grows the mine
 * list as further results arrive.
 */
package com.quavitia.dalritec.hotel.bean.client;

import com.quavitia.dalritec.hotel.bean.CommentContent;
import com.quavitia.dalritec.hotel.bean.HotelComment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryHotelCommentResult extends BaseQueryResult {
	
	/**
	 * Stays null when "data" or "data.mine" is missing, while the list below is still usable
	 * because it is created at declaration.
	 */
	private HotelComment mineComment; //自有评论 MINE
	private HotelComment daodaoComment; //第三方评论 DAO
	/**
	 * Holds the root's "data" object after parsing; both sections read from it.
	 */
	private JSONObject mJSONObject;
	private List<CommentContent> mineCommentList = new ArrayList<CommentContent>(); //自有评论集合 MINE
	private List<CommentContent> daodaoCommentList = new ArrayList<CommentContent>(); //第三方评论集合 DAO

	public QueryHotelCommentResult(String jsonString) {
		super(jsonString);
		resolveHotelComments(); //开始解析
	}
	
	
	/**
	 * Appends the other result's mine comments to this list, so paging keeps one growing list: 10
	 * loaded plus 10 from the next result gives 20. The daodao list and both summaries keep this
	 * object's values, and a null argument is ignored.
	 */
	public void addAllFromResult(QueryHotelCommentResult queryHotelCommentResult) {
		if (queryHotelCommentResult != null) {
			mineCommentList.addAll(queryHotelCommentResult.getMineCommentList());
		}
	}
	
	public HotelComment getMineHotelComment() {
		return mineComment;
	}
	
	public HotelComment getDaodaoHotelComment() {
		return daodaoComment;
	}
	
	
	
	public List<CommentContent> getMineCommentList() {
		return mineCommentList;
	}


	public List<CommentContent> getDaodaoCommentList() {
		return daodaoCommentList;
	}


	/**
	 * Each section is parsed only when its object exists, so a response with just "mine" leaves
	 * the daodao summary null and its list empty.
	 */
	private void resolveHotelComments() {
		if (mJsonRootObject != null) {
			mJSONObject = mJsonRootObject.optJSONObject("data");
			//mineCommentList
			if (mJSONObject != null) {
				JSONObject mMineObject = mJSONObject.optJSONObject("mine");  
				if (mMineObject != null) {
					mineComment = new HotelComment();
					JSONObject infoObjcet = mMineObject.optJSONObject("info");
					if (infoObjcet != null) {
						// Counts come through optInt, so a missing or non-numeric value becomes 0
						// instead of failing; the "parent" values are kept as strings.
						mineComment.setAllCount(infoObjcet.optInt("count"));
						mineComment.setGoodCommenCount(infoObjcet.optInt("good_comment_count"));
						mineComment.setModerateCommentCount(infoObjcet.optInt("moderate_comment_count"));
						mineComment.setBadCommentCount(infoObjcet.optInt("bad_comment_count"));
						mineComment.setGoodCommentParent(infoObjcet.optString("good_comment_parent"));
						mineComment.setModerateCommentParent(infoObjcet.optString("moderate_comment_parent"));
						mineComment.setBadCommentParent(infoObjcet.optString("bad_comment_parent"));
					}
				
					JSONArray mineArray = mMineObject.optJSONArray("comments");
					if (mineArray != null) {
						// Elements that are not objects are skipped, so the list can be shorter
						// than the array: an array of three with one plain number yields two
						// entries.
						for (int i = 0; i < mineArray.length(); i++) {
							JSONObject mimeJect = mineArray.optJSONObject(i);
							if (mimeJect != null) {
								CommentContent mineCommentContent = new CommentContent();
								mineCommentContent.setAuthor(mimeJect.optString("author"));
								mineCommentContent.setTitle(mimeJect.optString("title"));
								mineCommentContent.setContent(mimeJect.optString("content"));
								mineCommentContent.setPostTime(mimeJect.optString("post_time"));
								mineCommentList.add(mineCommentContent);
							}
							
						}
					}
				}
			}
			//daodaoCommentList
			if (mJSONObject != null) {
				JSONObject mDaodaoObject = mJSONObject.optJSONObject("daodao");
				if (mDaodaoObject != null) {
					// Parsed like the mine section, plus an overall score and a link to more
					// comments; each entry below also carries its own score.
					daodaoComment = new HotelComment();
					JSONObject infoObjcet = mDaodaoObject.optJSONObject("info");
					if (infoObjcet != null) {
						daodaoComment.setAllCount(infoObjcet.optInt("count"));
						daodaoComment.setScore(infoObjcet.optInt("score"));
						daodaoComment.setMoreCommentUrl(infoObjcet.optString("more_comment"));
						daodaoComment.setGoodCommenCount(infoObjcet.optInt("good_comment_count"));
						daodaoComment.setModerateCommentCount(infoObjcet.optInt("moderate_comment_count"));
						daodaoComment.setBadCommentCount(infoObjcet.optInt("bad_comment_count"));
						daodaoComment.setGoodCommentParent(infoObjcet.optString("good_comment_parent"));
						daodaoComment.setModerateCommentParent(infoObjcet.optString("moderate_comment_parent"));
						daodaoComment.setBadCommentParent(infoObjcet.optString("bad_comment_parent"));
					}
				
					JSONArray mDaodaoArray = mDaodaoObject.optJSONArray("comments");
					if (mDaodaoArray != null) {
						for (int i = 0; i < mDaodaoArray.length(); i++) {
							JSONObject daodaoJect = mDaodaoArray.optJSONObject(i);
							if (daodaoJect != null) {
								CommentContent daodaoCommentContext = new CommentContent();
								daodaoCommentContext.setAuthor(daodaoJect.optString("author"));
								daodaoCommentContext.setTitle(daodaoJect.optString("title"));
								daodaoCommentContext.setContent(daodaoJect.optString("content"));
								daodaoCommentContext.setPostTime(daodaoJect.optString("post_time"));
								// optInt turns a missing or non-numeric per-comment score into 0.
								daodaoCommentContext.setScore(daodaoJect.optInt("score"));
								daodaoCommentList.add(daodaoCommentContext);
							}
							
						}
					} 
				}
			}
		}
	}
}
