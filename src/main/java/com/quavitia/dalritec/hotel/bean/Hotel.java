/*
 * Holds one hotel's listing data and can be passed between components as a Parcelable. setImage
 * derives a file name from the image path, and loadIcon uses that name to read a bitmap from the
 * application's icons directory. setmStar turns a numeric star value into a grade label. mIcon,
 * isChecked and mCommentAmount are not parcelled, so a rebuilt Hotel has no bitmap, is unchecked
 * and has a null comment amount.
 */
package com.quavitia.dalritec.hotel.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.util.Tools;

public class Hotel implements Parcelable {

	public String mId;                 // ID.
	public String mName;                 // 酒店名称
	public double mLa;                  // 纬度La
	public double mLo;                  // 经度Lo
	public String mPraise;           // 表扬次数
	public String mPraiserate;       // 表扬率
	public String mHotelBrand;   // 酒店品牌
	public String mPrice;                // 最低价格
	public String mAround;            // 周边配套设施
	public String mCallinfo;           // 预约电话
	public String mTelephone;  //联系电话
	public String mExt;        // 扩展信息
	public String mImage;       //图片路径
	public String mServings;    // 网络点评数
	public String mImageName;   //图片对应的名称
	private double mStar; //星级
	public String mGradeDesctiption; //星级说明
	public double mDistance; //距离
	public String mHoteladdress; //酒店地址
	public String mCommentScore; //网络点评分数
	public String daodaoScore; //网络点评分数是猫途鹰分数
	public int fcrate;
	public Bitmap mIcon;
	public boolean isChecked; //是否被点击了
	public String mCommentAmount;
	
	public Hotel() {
	}
	
	public Hotel(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Same rule as CoverImageUrl: "x/y/12345.png" gives mImage "x/y/12345.png" and mImageName
	 * "12345"; an empty path or one without "/" changes neither field.
	 */
	public void setImage(String image) {
		if (!Tools.isEmpty(image)) {
			String[] is = image.split("/");
			if (is != null && is.length > 1) {
				String n = is[is.length - 1];
				mImageName = n.substring(0, Math.max(0, n.length() - 4));
				mImage = image;
			}
		}
	}
	
	public String getImageName() {
		return mImageName;
	}

	public String getImage() {
		return mImage;
	}
	
	/**
	 * Reads the file only while no bitmap is cached. With no image name mIcon stays null, and the
	 * adapters then draw a placeholder. The path joins the icons directory and the name, with no
	 * extension.
	 */
	public void loadIcon(TheApplication application) {
		if (mIcon == null) {
			if (!Tools.isEmpty(mImageName)) {
				mIcon = Tools.getScaledBitmapByFileSize(application.getIconsPath() + "/" + mImageName);
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Values from 0 up to below 2 map to one label, and only the exact values 2.0, 2.5, 3.0 to 5.0
	 * in steps of 0.5 map to the others. Values such as 2.2, above 5 or below 0 leave the previous
	 * description unchanged. Only the description is set here; mStar itself is not.
	 */
	public void setmStar(double mStar) {
		if (mStar >= 0 && mStar < 2.0) {
			mGradeDesctiption = "准二星";
		} else if (mStar == 2.0) {
			mGradeDesctiption = "二星级";
		} else if (mStar == 2.5) {
			mGradeDesctiption = "准三星";
		} else if (mStar == 3.0) {
			mGradeDesctiption = "三星级";
		} else if (mStar == 3.5) {
			mGradeDesctiption = "准四星";
		} else if (mStar == 4.0) {
			mGradeDesctiption = "四星级";
		} else if (mStar == 4.5) {
			mGradeDesctiption = "准五星";
		} else if (mStar == 5.0)
			mGradeDesctiption = "五星级";
	}
	
	public String getGrade(){
		return mGradeDesctiption;
	}

	/**
	 * The order here must match readFromParcel exactly; double and int fields use their own write
	 * calls, and the read side must use the matching type.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeDouble(mLa);
		dest.writeDouble(mLo);
		dest.writeString(mPraise);
		dest.writeString(mPraiserate);
		dest.writeString(mHotelBrand);
		dest.writeString(mPrice);
		dest.writeString(mAround);
		dest.writeString(mCallinfo);
		dest.writeString(mTelephone);
		dest.writeString(mExt);
		dest.writeString(mImage);
		dest.writeString(mServings);
		dest.writeString(mImageName);
		dest.writeDouble(mStar);
		dest.writeString(mGradeDesctiption);
		dest.writeDouble(mDistance);
		dest.writeString(mHoteladdress);
		dest.writeString(mCommentScore);
		dest.writeString(daodaoScore);
		dest.writeInt(fcrate);
	}
	
	/**
	 * Android finds this public static CREATOR by name to rebuild Hotel objects from a parcel.
	 */
	public static final Parcelable.Creator<Hotel> CREATOR = new Creator<Hotel>() {

		public Hotel createFromParcel(Parcel in) {// 读取发送的数据，使这些键送的数据对应
			return new Hotel(in);
		}

		public Hotel[] newArray(int size) {
			return new Hotel[size];
		}

	};

	private void readFromParcel(Parcel src) {// 从Parcel中读出数据
		
		//读取顺序与writeToParcel的写入顺序一致
		mId = src.readString();
		mName = src.readString();
		mLa = src.readDouble(); 
		mLo = src.readDouble();
		mPraise = src.readString(); 
		mPraiserate = src.readString(); 
		mHotelBrand = src.readString(); 
		mPrice = src.readString(); 
		mAround = src.readString(); 
		mCallinfo = src.readString(); 
		mTelephone = src.readString(); 
		mExt = src.readString();
		mImage = src.readString(); 
		mServings = src.readString();
		mImageName = src.readString(); 
		mStar = src.readDouble(); 
		mGradeDesctiption = src.readString(); 
		mDistance = src.readDouble(); 
		mHoteladdress = src.readString();
		mCommentScore = src.readString();
		daodaoScore = src.readString();
		fcrate = src.readInt();
		
	}
}
