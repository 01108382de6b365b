/*
 * Static helpers that format, parse and re-format dates with SimpleDateFormat, creating a new
 * formatter on every call.
 */
package net.synero.baselibrary.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期有关的一些方法
 */
public class DateUtil {

    /**
     * 格式化日期
     * @param date
     * @return
     */
    public static String formatDate( Date date, String dateFormat) {
        // A null or empty pattern falls back to yyyy-MM-dd HH:mm:ss. An invalid pattern makes the
        // constructor throw, and the catch retries with that same default.
        if(dateFormat==null || dateFormat.equals("")) dateFormat="yyyy-MM-dd HH:mm:ss";
        String dtStr = "";
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            dtStr = sdf.format(date);
        }catch(Exception ex){
            dateFormat="yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            dtStr = sdf.format(date);
        }

        return dtStr;
    }
    
    /**
     * 字符串转换为日期
     * @param strDate
     * @param dateFormat
     * @return
     */
    public static Date parseDate(String strDate, String dateFormat, Date defValue) {
    	// Any failure, such as a null string, text that does not match or a bad pattern, returns
    	// defValue, which may itself be null.
    	if(dateFormat==null || dateFormat.equals("")) dateFormat="yyyy-MM-dd HH:mm:ss";
        
    	Date date = null;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            date = sdf.parse(strDate);
        }catch(Exception ex){
        	date=defValue;
        }

        return date;
    }
    
    /**
     * 日期格式转换
     * @param dateStr
     * @param currFormat
     * @param targetFormat
     * @return
     */
    public static String convertDateFormat(String dateStr, String currFormat,
                                           String targetFormat) {
        Date dateTmp = new Date();
        SimpleDateFormat sdf = null;
        String outDate = null;
        try {
            // There is no default pattern here: a null or invalid format, or text that fails to
            // parse, is printed and null is returned.
            sdf = new SimpleDateFormat(currFormat);
            dateTmp = sdf.parse(dateStr);

            sdf = new SimpleDateFormat(targetFormat);
            outDate = sdf.format(dateTmp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return outDate;
    }


}
