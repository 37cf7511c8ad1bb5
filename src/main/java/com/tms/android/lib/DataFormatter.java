package com.tms.android.lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server's XML holds them, and as they are shown.
 */
public class DataFormatter {
    private static final String XML_DATE = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DISPLAY_DATE = "MM/dd/yyyy HH:mm";

    public static String dateXmlConvert(Date date) {
        return new SimpleDateFormat(XML_DATE, Locale.US).format(date);
    }

    /**
     * The readable form of an XML date; empty for none, and the text itself when it isn't a date.
     */
    public static String dateDisplay(String xmlDate) {
        if (Util.isEmptyString(xmlDate)) return "";
        try {
            return new SimpleDateFormat(DISPLAY_DATE, Locale.US).format(new SimpleDateFormat(XML_DATE, Locale.US).parse(xmlDate));
        } catch (ParseException ex) {
            return xmlDate;
        }
    }
}
