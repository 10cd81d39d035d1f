/*
 * Keeps a millisecond offset between a server clock and the device clock, and formats the
 * corrected current time. The offset comes from parsing an HTTP-style date, either from a
 * connection's Date header or from a given string. Both sync methods overwrite the one static
 * offset, and currentTime applies whichever value was stored last, or zero if nothing has parsed
 * yet.
 */
package com.open.tv_widget.crypto;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateSync {
	
	private static long timeOffset = 0;
	
	public static void syncFromResponse(HttpURLConnection conn){
		if(conn == null){
			return;
		}
		
		String dateNow = conn.getHeaderField("Date");
		if(dateNow == null || dateNow == ""){
			return;
		}
		
		try {		
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);	      
		    
			// Sets the process-wide default time zone to GMT+8 before parsing, which also changes
			// the zone that currentTime and other default-zone formatting use.
			java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+8"));
			Date serverTime = simpleDateFormat.parse(dateNow);
			// Positive when the server is ahead: a server time of 12:00:05 against a device time
			// of 12:00:00 gives 5000.
			timeOffset = serverTime.getTime() - System.currentTimeMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public static void syncFromDate(String value){
		if(value == null || value == null || value == ""){
			return;
		}
		
		try {		
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);	      
		    
			java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+8"));
			Date serverTime = simpleDateFormat.parse(value);
			timeOffset = serverTime.getTime() - System.currentTimeMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	
	public static String currentTime(){
		long now = System.currentTimeMillis() + timeOffset;		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(now);
		return format.format(cal.getTime());
	    
	}
}
