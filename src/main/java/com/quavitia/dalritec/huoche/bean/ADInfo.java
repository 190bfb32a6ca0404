/*
 * Holds advertising data for three categories, plane, hotel and Yiqiwan, each with an image URL, a
 * local file name derived from it and a cached Bitmap. setImage records the URL and file name.
 * loadIcon decodes the file from the application's icons directory when nothing is cached.
 * loadIconFromStorage does the same under a lock shared by all three classes and queues downloads
 * through the application's image model. ADAllInfoObj groups the three category lists alongside
 * its own general ad fields.
 */
package com.quavitia.dalritec.huoche.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.dalritec.libs.image.SclDownloadImageModel;
import com.dalritec.libs.util.SclTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ADInfo {
	public String mKey;
	
	public static class ADAllInfoObj {
		public String params;
		public String adImage;
		public String adText;
		public String mOpenType;
		public String iphoneURL;
		public String mAndroidURL;
		public String mTitle;
		public String mKey;
		public int aId;
		public boolean install = false;
		/**
		 * The lists start empty rather than null, so the getters return null only if a setter
		 * stored null.
		 */
		public List<PlaneADInfo> planeAdInfos = new ArrayList<PlaneADInfo>();
		public List<HotelADInfo> hotelAdInfos = new ArrayList<HotelADInfo>();
		public List<Yiqiwan> yiqiwanInfos = new ArrayList<Yiqiwan>();

		public  List<PlaneADInfo> getPlaneAdInfos() {
			return planeAdInfos;
		}

		public void setPlaneAdInfos(List<PlaneADInfo> planeAdInfos) {
			this.planeAdInfos = planeAdInfos;
		}

		public  List<HotelADInfo> getHotelAdInfos() {
			return hotelAdInfos;
		}

		public void setHotelAdInfos(List<HotelADInfo> hotelAdInfos) {
			this.hotelAdInfos = hotelAdInfos;
		}

		public List<Yiqiwan> getYiqiwanInfos() {
			return yiqiwanInfos;
		}

		public  void setYiqiwanInfos(List<Yiqiwan> yiqiwanInfos) {
			this.yiqiwanInfos = yiqiwanInfos;
		}

		public static class PlaneADInfo{
			public String aIDPlane;
			public String androidURLPlane;
			public String adImagePlane;
			public String adTextPlane;
			public String opentypePlane;
			public Bitmap mIcon;
			public String mImageName;
			public long showTime;
			public long touchTime;
			public String departPlane,arrivePlane;
			public String datePlane;
			public boolean installPlane = false;

			public String getaIDPlane() {
				return aIDPlane;
			}

			public void setaIDPlane(String aIDPlane) {
				this.aIDPlane = aIDPlane;
			}

			public long getShowTime() {
				return showTime;
			}

			public void setShowTime(long showTime) {
				this.showTime = showTime;
			}

			public long getTouchTime() {
				return touchTime;
			}

			public void setTouchTime(long touchTime) {
				this.touchTime = touchTime;
			}

			/**
			 * The image is kept only when the URL splits on slash into more than one part. The
			 * file name is the last segment with its last four characters removed, so a/b/icon.png
			 * gives icon. A last segment shorter than four characters makes substring throw, and a
			 * URL without a slash leaves both fields unchanged.
			 */
			public void setImage(String image) {
				if (!SclTools.isEmpty(image)) {
					String[] is = image.split("/");
					if (is != null && is.length > 1) {
						String n = is[is.length - 1];
						this.mImageName = n.substring(0, n.length() - 4);
						this.adImagePlane = image;
					}
				}
			}

			/**
			 * Decodes only when no icon is cached. decodeFile returns null for a missing or
			 * undecodable file, which leaves mIcon null so that a later call tries again.
			 */
			public void loadIcon(HuocheTheApplication application) {
				if (null == mIcon && !SclTools.isEmpty(mImageName)) {
					mIcon = BitmapFactory.decodeFile(application.getIconsPath() + "/" + this.mImageName);
				}
			}

			public String getImageName() {
				return mImageName;
			}

			public String getImage() {
				return adImagePlane;
			}

			/**
			 * Queues one request on the application's shared image model, giving the URL to fetch,
			 * the name and directory to store it under, and the caller's flag. mObj is set to
			 * null.
			 */
			private void makeDownloadImageModel(HuocheTheApplication application, String loadFlag, String path) {
				SclDownloadImageModel sdim = application.getDownloadImageModel();
				SclDownloadImageModel.Image di = new SclDownloadImageModel.Image();
				di.mFlag = loadFlag;
				di.mName = mImageName;
				di.mPath = path;
				di.mUrl = adImagePlane;
				di.mObj = null;
				sdim.appendImage(di);
			}

			/**
			 * Returns true when an icon was already cached or is decoded now, and false otherwise.
			 * Every branch that reaches the icons directory queues a download, whether the file is
			 * missing, fails to decode or decodes successfully. A null application, an empty image
			 * name or an empty icons path each return false without queuing anything.
			 */
			public boolean loadIconFromStorage(HuocheTheApplication application, String loadFlag) {
				boolean rv = true;

				// The monitor is the static sync array of ADAllInfoObj, so icon loads for plane,
				// hotel and Yiqiwan ads all take turns on one lock.
				synchronized (sync) {
					if (null == mIcon) {
						if (null == application || SclTools.isEmpty(mImageName)) {
							mIcon = null;
							rv = false;
						} else {
							String path = application.getIconsPath();
							if (!SclTools.isEmpty(path)) {
								File file = new File(path + "/" + mImageName);
								if (null != file && file.exists()) {
									mIcon = BitmapFactory.decodeFile(file.getAbsolutePath());
									if (null == mIcon) {
										// 图片文件已坏
										makeDownloadImageModel(application,loadFlag,path);
										mIcon = null;
										rv = false;
									} else {
										// 加载本地Icon成功
										makeDownloadImageModel(application,loadFlag,path);
									}
								} else {
									// 图片文件不存在，需要下载
									makeDownloadImageModel(application,loadFlag,path);
									mIcon = null;
									rv = false;
								}
							} else {
								mIcon = null;
								rv = false;
							}
						}
					}
				}

				return rv;
			}

		}

		/**
		 * Hotel ads derive the file name from the URL, decode, lock and queue downloads the same
		 * way as plane ads. Here the URL is kept in adImageHotel, and the class adds a city field.
		 */
		public static class HotelADInfo{
			public String aIDHotel;
			public String androidURLHotel;
			public String adImageHotel;
			public String adTextHotel;
			public String opentypeHotel;
			public Bitmap mIcon;
			public String mImageName;
			public String mCityHotel;
			public boolean installHotel = false;

			/**
			 * Same rule as the plane version: the last URL segment minus its last four characters
			 * becomes mImageName, and only URLs containing a slash are accepted.
			 */
			public void setImage(String image) {
				if (!SclTools.isEmpty(image)) {
					String[] is = image.split("/");
					if (is != null && is.length > 1) {
						String n = is[is.length - 1];
						this.mImageName = n.substring(0, n.length() - 4);
						this.adImageHotel = image;
					}
				}
			}

			public void loadIcon(HuocheTheApplication application) {
				if (null == mIcon && !SclTools.isEmpty(mImageName)) {
					mIcon = BitmapFactory.decodeFile(application.getIconsPath() + "/" + this.mImageName);
				}
			}

			public String getImageName() {
				return mImageName;
			}

			public String getImage() {
				return adImageHotel;
			}

			private void makeDownloadImageModel(HuocheTheApplication application, String loadFlag, String path) {
				SclDownloadImageModel sdim = application.getDownloadImageModel();
				SclDownloadImageModel.Image di = new SclDownloadImageModel.Image();
				di.mFlag = loadFlag;
				di.mName = mImageName;
				di.mPath = path;
				di.mUrl = adImageHotel;
				di.mObj = null;
				sdim.appendImage(di);
			}

			/**
			 * Returns true only when mIcon ends non-null. A successful decode of an existing file
			 * also queues a download, just as a missing or broken file does.
			 */
			public boolean loadIconFromStorage(HuocheTheApplication application, String loadFlag) {
				boolean rv = true;

				synchronized (sync) {
					if (null == mIcon) {
						if (null == application || SclTools.isEmpty(mImageName)) {
							mIcon = null;
							rv = false;
						} else {
							String path = application.getIconsPath();
							if (!SclTools.isEmpty(path)) {
								File file = new File(path + "/" + mImageName);
								if (null != file && file.exists()) {
									mIcon = BitmapFactory.decodeFile(file.getAbsolutePath());
									if (null == mIcon) {
										// 图片文件已坏
										makeDownloadImageModel(application,loadFlag, path);
										mIcon = null;
										rv = false;
									} else {
										// 加载本地Icon成功
										makeDownloadImageModel(application, loadFlag, path);
									}
								} else {
									// 图片文件不存在，需要下载
									makeDownloadImageModel(application, loadFlag, path);
									mIcon = null;
									rv = false;
								}
							} else {
								mIcon = null;
								rv = false;
							}
						}
					}
				}

				return rv;
			}

		}

		/**
		 * Yiqiwan ads follow the same image pattern, with the URL in adImageYiqiwan and an added
		 * city field.
		 */
		public static class Yiqiwan{
			public String aIDYiqiwan;
			public String androidURLYiqiwan;
			public String adImageYiqiwan;
			public String adTextYiqiwan;
			public String opentypeYiqiwan;
			public Bitmap mIcon;
			public String mImageName;
			public String mCityYiqiwan;
			public boolean installYiqiwan = false;

			public void setImage(String image) {
				if (!SclTools.isEmpty(image)) {
					String[] is = image.split("/");
					if (is != null && is.length > 1) {
						String n = is[is.length - 1];
						this.mImageName = n.substring(0, n.length() - 4);
						this.adImageYiqiwan = image;
					}
				}
			}

			public void loadIcon(HuocheTheApplication application) {
				if (null == mIcon && !SclTools.isEmpty(mImageName)) {
					mIcon = BitmapFactory.decodeFile(application.getIconsPath() + "/" + this.mImageName);
				}
			}

			public String getImageName() {
				return mImageName;
			}

			public String getImage() {
				return adImageYiqiwan;
			}

			private void makeDownloadImageModel(HuocheTheApplication application, String loadFlag, String path) {
				SclDownloadImageModel sdim = application.getDownloadImageModel();
				SclDownloadImageModel.Image di = new SclDownloadImageModel.Image();
				di.mFlag = loadFlag;
				di.mName = mImageName;
				di.mPath = path;
				di.mUrl = adImageYiqiwan;
				di.mObj = null;
				sdim.appendImage(di);
			}

			/**
			 * The branches and return values match the plane and hotel versions, and this method
			 * uses the same shared lock.
			 */
			public boolean loadIconFromStorage(HuocheTheApplication application, String loadFlag) {
				boolean rv = true;

				synchronized (sync) {
					if (null == mIcon) {
						if (null == application || SclTools.isEmpty(mImageName)) {
							mIcon = null;
							rv = false;
						} else {
							String path = application.getIconsPath();
							if (!SclTools.isEmpty(path)) {
								File file = new File(path + "/" + mImageName);
								if (null != file && file.exists()) {
									mIcon = BitmapFactory.decodeFile(file.getAbsolutePath());
									if (null == mIcon) {
										// 图片文件已坏
										makeDownloadImageModel(application,loadFlag, path);
										mIcon = null;
										rv = false;
									} else {
										// 加载本地Icon成功
										makeDownloadImageModel(application, loadFlag, path);
									}
								} else {
									// 图片文件不存在，需要下载
									makeDownloadImageModel(application, loadFlag, path);
									mIcon = null;
									rv = false;
								}
							} else {
								mIcon = null;
								rv = false;
							}
						}
					}
				}

				return rv;
			}


		}

		/**
		 * Only the array's identity matters, because it serves as the one monitor for
		 * loadIconFromStorage across the three nested classes.
		 */
		private static byte[] sync = new byte[] { 0 };


	}

}
