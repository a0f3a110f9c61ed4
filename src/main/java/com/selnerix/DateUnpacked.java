/*
 * Plain holder for date and time fields filled by DateUtil.unpackDate, with month counted from 1.
 */
package com.selnerix;

public class DateUnpacked {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
}
