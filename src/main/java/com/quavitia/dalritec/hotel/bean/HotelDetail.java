/*
 * Carries one hotel's detail data between Android components as a Parcelable. writeToParcel and
 * readFromParcel handle the scalar and string fields in one fixed sequence, so the two must stay
 * in step field for field. The recommended hotels, images and rooms lists are not parcelled, so a
 * copy rebuilt through CREATOR starts with those lists empty. The nested HotelImage derives a file
 * name from an image URL, loads the matching bitmap from the application's icons directory, and
 * frees it again under a lock that every image shares.
 */
package com.quavitia.dalritec.hotel.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class HotelDetail implements Parcelable {
	/**
	 * Lock for recycleIcon. Because it is static, it is shared by every HotelImage of every
	 * HotelDetail, so one recycle call blocks all others.
	 */
	private static byte[] sync = new byte[]{0};

	public String mId;
	public String mName;
	public String mSuggestion;//评语
	public String mDescription;
	public String mRoomstatus;
	public String mModerateCommentParent;
	public String mGoodCommentParent;
	public String mBadCommentParent;
	
	/**
	 * Kept as strings here, unlike the int counts in HotelComment.
	 */
	public String mModerateCommentCount;
	public String mGoodCommentCount;
	public String mBadCommentCount;
	public double mLa;
	public double mLo;
	public double mLag;
	public double mLog;
	public String mTel;
	public String mExt;
	public double mGrade;
	public String mServices;

	public String mPraise;
	public String mPraiserate;
	public String mAddress;
	public String mLandmark;
	public String mTraffic;
	public String mTelephone;
	
	public String mCommentAmount;
	public String mSearchWebsite;  //URL 
	public String mRoomtypeAmout;
	public String mHotelScore;       //酒店总评分
	public String mOpenTime;           //装修时间
	public String mDecoration;           //修时间
	public String mInternet;	      //网络
	public String mBigbedroom;           //大床房
	public String mMeeting;           //会议厅 
	public String mEntertainment;           //娱乐
	public String mPark;           //停车位

	public String mDaodaoscore;
	public String mEncryptId;
	public String mTinyURL;

	
	/**
	 * These lists start empty from their initializers and are never parcelled, so they are still
	 * empty after a parcel round trip.
	 */
	public List<Hotel> reCommendHoel = new ArrayList<Hotel>();
	public ArrayList<HotelImage> mImages = new ArrayList<HotelImage>();
	
	public ArrayList<Room> mRooms = new ArrayList<Room>();
	
	public HotelDetail() {};

	public HotelDetail(Parcel in) {
		readFromParcel(in);
	}

	
	public List<Hotel> getRecommendHotel() {
		return reCommendHoel;
	}
	public void setRecommendHotel(List<Hotel> recommend){
		this.reCommendHoel = recommend;
	}
	
	public ArrayList<HotelImage> getmImages() {
		return mImages;
	}
	public void setmImages(ArrayList<HotelImage> mImages) {
		this.mImages = mImages;
	}
	public List<Room> getmRooms() {
		return mRooms;
	}
	public void setmRooms(ArrayList<Room> mRooms) {
		this.mRooms = mRooms;
	}
	public static final Parcelable.Creator<HotelDetail> CREATOR = new Parcelable.Creator<HotelDetail>() {
		@Override
		public HotelDetail createFromParcel(Parcel in) {
			return new HotelDetail(in);
		}

		@Override
		public HotelDetail[] newArray(int size) {
			return new HotelDetail[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Reads by position, not by name. Each read must match the write at the same place in
	 * writeToParcel, or every later field gets the wrong value. For example, the comment counts
	 * come in good, moderate, bad order, not their declaration order.
	 */
	private void readFromParcel(Parcel src) {
		mId = src.readString();
		mName = src.readString();
		mSuggestion = src.readString();
		mDescription = src.readString();
		mRoomstatus = src.readString();
		mLa = src.readDouble();
		mLo = src.readDouble();
		mLag = src.readDouble();
		mLog = src.readDouble();
		mTel = src.readString();
		mExt = src.readString();
		mGrade = src.readDouble();
		mServices = src.readString();
		mPraise = src.readString();
		mPraiserate = src.readString();
		mAddress = src.readString();
		mLandmark = src.readString();
		mTraffic = src.readString();
		mTelephone = src.readString();
		mCommentAmount = src.readString();
		mSearchWebsite  = src.readString(); //URL 
		mRoomtypeAmout  = src.readString(); 
		mHotelScore  = src.readString();
		mOpenTime  = src.readString();
		mDecoration = src.readString();;
		mInternet = src.readString();
		mBigbedroom = src.readString();
		mMeeting = src.readString();
		mEntertainment = src.readString();
		mPark = src.readString();
		mGoodCommentCount = src.readString();
		mModerateCommentCount = src.readString();
		mBadCommentCount = src.readString();
		
		mGoodCommentParent= src.readString();
		mModerateCommentParent= src.readString();
		mBadCommentParent= src.readString();
		
		mDaodaoscore = src.readString();
		mEncryptId = src.readString();
		mTinyURL = src.readString();

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mSuggestion);
		dest.writeString(mDescription);
		dest.writeString(mRoomstatus);
		dest.writeDouble(mLa);
		dest.writeDouble(mLo);
		dest.writeDouble(mLag);
		dest.writeDouble(mLog);
		dest.writeString(mTel);
		dest.writeString(mExt);
		dest.writeDouble(mGrade);
		dest.writeString(mServices);
		dest.writeString(mPraise);
		dest.writeString(mPraiserate);
		dest.writeString(mAddress);
		dest.writeString(mLandmark);
		dest.writeString(mTraffic);
		dest.writeString(mTelephone);
		dest.writeString(mCommentAmount);
		dest.writeString(mSearchWebsite); //URL 
		dest.writeString(mRoomtypeAmout); 
		dest.writeString(mHotelScore);
		dest.writeString(mOpenTime);
		dest.writeString(mDecoration);
		dest.writeString(mInternet);
		dest.writeString(mBigbedroom);
		dest.writeString(mMeeting);
		dest.writeString(mEntertainment);
		dest.writeString(mPark);
		dest.writeString(mGoodCommentCount);
		dest.writeString(mModerateCommentCount);
		dest.writeString(mBadCommentCount);
		
		dest.writeString(mGoodCommentParent);
		dest.writeString(mModerateCommentParent);
		dest.writeString(mBadCommentParent);
		
		dest.writeString(mDaodaoscore);
		dest.writeString(mEncryptId);
		dest.writeString(mTinyURL);
	}

	public static class HotelImage implements Parcelable {
		public String mTitle;
		private String mImage;

		private String mImageName;
		public Bitmap mIcon;

		
		public HotelImage() {};

		/**
		 * Reads the four fields in the order writeToParcel writes them. readValue with a null
		 * loader uses the default class loader, and a null icon written by writeValue reads back
		 * as null.
		 */
		public HotelImage(Parcel in) {
			mTitle = in.readString();
			mImage = in.readString();
			mImageName = in.readString();
			mIcon = (Bitmap) in.readValue(null);
		}


		/**
		 * An empty URL, or one that splits into a single segment (no "/", or "a/"), leaves both
		 * fields unchanged. The name is the last path segment minus its last four characters, e.g.
		 * ".../img/abc123.jpg" gives "abc123".
		 */
		public void setImage(String url) {
			if (Tools.isEmpty(url))
				return;

			String imgs[] = url.split("/");
			if (imgs != null && imgs.length > 1) {
				String imageName = imgs[imgs.length - 1];
				// A last segment of four or fewer characters gives an empty name, because Math.max
				// keeps the end index at 0; for example, "x/a.b" yields "" rather than throwing.
				mImageName = imageName.substring(0, Math.max(0, imageName.length() - 4));;
				// mImage is set only in this branch with mImageName, so one call supplies both the
				// stored URL and its derived name.
				mImage = url;
			}
		}
		
		public String getImageName() {
			return mImageName;
		}

		public String getImage() {
			return mImage;
		}

		public void loadIcon(TheApplication application) {
			// Skips loading when a bitmap is already held or no name has been derived, so repeated
			// calls do not reload. The file is looked up by the name without its stripped ending,
			// e.g. "abc123" under the icons path.
			if (mIcon == null && !Tools.isEmpty(mImageName)) {
				try {
					String filepath = application.getIconsPath() + "/" + mImageName;
					// If loading runs out of memory the error is swallowed and mIcon stays null,
					// so a later call tries again.
					mIcon  = Tools.loadImage(filepath);
				} catch (OutOfMemoryError e) {
				}
			}
		}
		
		public static final Parcelable.Creator<HotelImage> CREATOR = new Parcelable.Creator<HotelDetail.HotelImage>() {
			@Override
			public HotelImage createFromParcel(Parcel in) {
				return new HotelImage(in);
			}

			@Override
			public HotelImage[] newArray(int size) {
				return new HotelImage[size];
			}
		};
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mTitle);
			dest.writeString(mImage);
			dest.writeString(mImageName);
			// The icon, if loaded, travels inside the parcel; a null icon is written as null.
			dest.writeValue(mIcon);
		}

		public void recycleIcon() {
			// Holding the shared lock keeps two recycle calls from recycling the same bitmap at
			// once; loadIcon does not take this lock.
			synchronized (sync) {
				if (mIcon != null && !mIcon.isRecycled()) {
					mIcon.recycle();
				}
				// Cleared even when the bitmap was already recycled, so the next loadIcon call
				// loads a fresh bitmap rather than reusing a recycled one.
				mIcon = null;
			}
		}
	}
}
