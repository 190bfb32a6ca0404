/*
 * Holds color strings for a day's date, price, holiday and remaining-count sections; clone returns
 * an Object.clone copy that shares the same String values.
 */
package com.meituan.widget.model.style;

/**日历中每一个日期的一些样式*/
public class DayStyle implements Cloneable{
    /**日期区域的颜色*/
    public String daySectionColor;
    /**价格颜色*/
    public String priceSecitonColor;
    /**假期颜色*/
    public String holidayColor;
    /**剩余房间数*/
    public String restSectionColor;

    @Override
    public DayStyle clone() {
        DayStyle dayStyle = null;
        try{
            dayStyle = (DayStyle)super.clone();
        }catch(CloneNotSupportedException e) {
            //已实现Cloneable，基本不可能抛此异常
        }
        return dayStyle;
    }
}
