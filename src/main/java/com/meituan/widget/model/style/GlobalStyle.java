/*
 * Holds whole-calendar styling: weekend background and text colors, a week-text style resource, a
 * divider flag that defaults to shown, and a DividerHeight with normal and small values.
 */
package com.meituan.widget.model.style;

import android.support.annotation.StyleRes;

//整块日历的样式数据结构
public class GlobalStyle {

   /** 周六周日背景颜色 */
   public String weekbackgroundColor;
    /** 周六周日字体颜色 */
   public String weekend;
    /** 周文字style */
    @StyleRes
    public int weekTextStyle;
    /** 是否显示分割线 */
    public boolean isDividerShow=true;


   public DividerHeight dividerHeight;
   public static class DividerHeight{
       public DividerHeight(int normal,int small){
           this.normal=normal;
           this.small=small;
       }
       public int normal;
       public int small;
   }
}
