/*
 * Holds the display strings for one calendar day (day number, price, remaining count and holiday)
 * and whether the day is enabled. Every string is null and the day is enabled until a setter
 * changes them.
 */
package com.meituan.widget.model;

/**
 * 日期的Model类
 * 此类包装了日期显示的方式，在日期显示信息不同的情况下可以只需要修改此类的工厂来帮实现，而不需要修改显示的类
 * 所有日期的子区块都抽离成字符串，由于内理使用对此不必理解，故对外更加简洁
 * 只需要知道的是日期信息就是由日期描述，可选的价格与剩余房间数，以及展示假期
 * 例如：22   ￥160     ￥120/￥80
 */
public class PriceCalendarModel implements Cloneable{

    /**日期描述信息*/
    private String daySection = null;
    /**价格信息*/
    private String priceSection = null;
    /**剩余房间数信息*/
    private String countSection = null;
    /**假期信息*/
    private String holidaySection = null;
    /**设置是否可用*/
    private boolean isEnable = true;

    public boolean isEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    /**哪一个的日期数字显示*/
    public String getDaySection() {
        return daySection;
    }

    public void setDaySection(String daySection) {
        this.daySection = daySection;
    }

    /**价格显示*/
    public String getPriceSection() {
        return priceSection;
    }

    public void setPriceSection(String priceSection) {
        this.priceSection = priceSection;
    }

    /**剩余房间数目*/
    public String getCountSection() {
        return countSection;
    }

    public void setCountSection(String countSection) {
        this.countSection = countSection;
    }

    /**假期信息*/
    public String getHolidaySection() {
        return holidaySection;
    }

    public void setHolidaySection(String holidaySection) {
        this.holidaySection = holidaySection;
    }

    @Override
    public PriceCalendarModel clone() {
        PriceCalendarModel model = null;
        try{
            // Object.clone copies each field, so the copy shares the same String instances;
            // because Strings are immutable, setting a field on the copy leaves the original
            // unchanged.
            model = (PriceCalendarModel)super.clone();

        }catch(CloneNotSupportedException e) {
        //已实现Cloneable，基本不可能抛此异常
        }
        return model;
    }
}
