/*
 * Provides a blank-string check and computes a file's MD5 digest as an uppercase hex string. It
 * streams the file through MessageDigest in 1024-byte chunks and writes each digest byte as two
 * hex digits.
 */
package tg.zhibodi.browser.utils;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
  public static String typeShowTag = "showtag";
  public static String typeSport = "sport";
  public static String typeEntertainment = "entertainments";

	/**
	 * True for null, empty, whitespace-only and the literal text "null"; for example "  " and
	 * "null" both count as blank, "a" does not.
	 */
	public static boolean isBlank(String str) {
		return TextUtils.isEmpty(str) || "null".equals(str) || (str != null && "".equals(str.trim()));
	}

    /**
     * Returns "" for a null path and null when opening or reading fails; the stream is closed
     * whenever it was opened.
     */
    public static String md5OfFile(String file){
        InputStream inputStream = null;
        if(file!=null) {
            String digestStr = null;
            byte[] buffer = new byte[1024];
            int read;
            try {
                inputStream = new FileInputStream(file);
                MessageDigest digest = MessageDigest.getInstance("MD5");
                while((read=inputStream.read(buffer))>0)
                    digest.update(buffer,0,read);
                byte[] md5Bytes = digest.digest();
                digestStr = toHex(md5Bytes);
                return digestStr;
            }catch (Exception e){
                System.out.println("error");
                return digestStr;
            }finally {
                if(inputStream!=null){
                    try {
                        inputStream.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        }else {
            return "";
        }
    }

    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            // Masking before the unsigned shift keeps negative bytes in range: byte 0xA5 (-91) &
            // 0xF0 gives 0xA0, shifted to 10, so 'A' and then '5'.
            sb.append(HEX_DIGITS[(buffer[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
        }
        return sb.toString();
    }
}
