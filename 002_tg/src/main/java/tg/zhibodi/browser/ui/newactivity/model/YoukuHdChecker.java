/*
 * Reports whether an &-separated parameter string carries a youkuhd value of hd2, ignoring case.
 * Null, empty or missing input gives false.
 */
package tg.zhibodi.browser.ui.newactivity.model;

import java.io.Serializable;

public class YoukuHdChecker implements Serializable{
	private static final long serialVersionUID = -3952562076833399523L;
	
	
	public static String settingName = "CustomSetting";
	
	public static boolean isYoukuHd2(String uri) {
		if(uri == null || uri.length() <= 0) {
			return false;
		}
		boolean returnValue = false;
		String parseValue = "";
		try {
			// The first segment containing youkuhd wins and has its first 8 characters dropped:
			// "a=1&youkuhd=HD2" yields "HD2", so the result is true. Any exception leaves the
			// result false.
			for (String param : uri.split("&")) {
				if (param.contains("youkuhd")) {
					// skip the "youkuhd=" prefix
					parseValue = param.substring(8);
					break;
				}
			}
			if (parseValue.length() > 0) {
				if (parseValue.equalsIgnoreCase("hd2")) {
					returnValue = true;
				} else {
					returnValue = false;
				}
			} else {
				returnValue = false;
			}
		} catch (Exception re) {
			re.printStackTrace();
		}

		return returnValue;
	}

}
