/*
 * Carries one train's number, departure, arrival and span time, plus a source type and SMS text,
 * in a Parcel by implementing Parcelable. writeToParcel and readFromParcel must stay in lockstep:
 * four strings, an int, then a string, because a Parcel is read back in write order.
 */
package com.quavitia.dalritec.huoche.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class TmpObject implements Parcelable{

	private String checi;
	private String checiDepart;
	private String checiArrive;
    private String checiSpantime;
    private int fromType;
    private String sendsmsContent;

    /**
     * Not written to or read from the Parcel, so an unparcelled copy has this field null.
     */
    public Map<String,String> mPrices;
	

	public TmpObject(){
		
	}
	
	public TmpObject(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Android finds this static field by name to rebuild instances; createFromParcel delegates to
	 * the Parcel constructor.
	 */
	public static final Parcelable.Creator<TmpObject> CREATOR = new Parcelable.Creator<TmpObject>() {  
        public TmpObject createFromParcel(Parcel in) { 
        	return new TmpObject(in);  
        }  
          
        public TmpObject[] newArray(int size) {  
            return new TmpObject[size];  
        }  
    };
	
	
	
	public String getCheci() {
		return checi;
	}

	public void setCheci(String checi) {
		this.checi = checi;
	}

	public String getCheciDepart() {
		return checiDepart;
	}

	public void setCheciDepart(String checiDepart) {
		this.checiDepart = checiDepart;
	}

	public String getCheciArrive() {
		return checiArrive;
	}

	public void setCheciArrive(String checiArrive) {
		this.checiArrive = checiArrive;
	}

	public String getCheciSpantime() {
		return checiSpantime;
	}

	public void setCheciSpantime(String checiSpantime) {
		this.checiSpantime = checiSpantime;
	}
	
	public int getFromType() {
		return fromType;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public String getSendsmsContent() {
		return sendsmsContent;
	}

	public void setSendsmsContent(String sendsmsContent) {
		this.sendsmsContent = sendsmsContent;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so 0.
		return 0;
	}

	/**
	 * Reading a field out of order would shift every later value, e.g. reading the int before the
	 * fourth string.
	 */
	private void readFromParcel(Parcel src) {
		checi = src.readString();
		checiDepart = src.readString();
		checiArrive = src.readString();
		checiSpantime = src.readString();
		fromType = src.readInt();
		sendsmsContent = src.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(checi);
		dest.writeString(checiDepart);
		dest.writeString(checiArrive);
		dest.writeString(checiSpantime);
		dest.writeInt(fromType);
		dest.writeString(sendsmsContent);
	}

}
