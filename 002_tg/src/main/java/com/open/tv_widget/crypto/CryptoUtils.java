/*
 * Builds a 32-character hex signature from a time value, and also decodes doubly Base64-encoded
 * text. signDate turns a date string into seconds and signTimestamp turns those seconds into 8 hex
 * digits. teaEncrypt then enciphers the digits under a word derived by xorKey from the key string.
 * padWithFives expands the 8 output characters into 16 hex digits, and padWithRandomHex appends 16
 * random ones. The remaining helpers split strings into one-character arrays, join them back, and
 * read or build character codes; decodeText and getMacAddress stand apart from the signing path.
 */
package com.open.tv_widget.crypto;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * 签名加密算法
 */

public class CryptoUtils {


    /**
     * Date.parse gives epoch milliseconds. One minute is subtracted before converting to whole
     * seconds, so text parsing to 1,000,060,000 ms is signed as 1,000,000 s. Date.parse throws
     * IllegalArgumentException on text it cannot parse.
     */
    public static  String signDate( String t) {
       long  n = Date.parse(t)-60*1000;
        return signTimestamp(n/1000);
    }

    /**
     * The result is 32 lowercase hex characters. teaEncrypt yields 8 characters, padWithFives
     * turns them into 16 hex digits, and padWithRandomHex appends 16 more. Only the first 16
     * depend on t and the key.
     */
    public static  String signTimestamp(long  t) {
       String  n = toHex8(t);
        String  r = "YOUR_SIGN_KEY";
        String[]  o = split(n);
        int s = o.length;
        // Both padding branches leave their strings unchanged because padLeft returns its
        // argument, so teaEncrypt sees the 8 hex digits and the key as given.
        if (s < 16) {
            n =  padLeft(n,16 - (s - 1) );
        }
        s = r.length();
        if (s < 16) {
            r = padLeft(r, 16 - s);
        }
        String  a = teaEncrypt(n, r);
        a = padWithFives(a);
        a = padWithRandomHex(a);
        return a;
    }

    // 前8个字符按低/高半字节转为十六进制，其余位置填充"5"
    public static  String padWithFives( String  t) {
       String[]  n = split("0123456789abcdef");
       String[]  r = split(t);
       String[]  o = new String[2 * r.length + 1];
        {
            int i = 0, a = r.length;
            for (; i < a; i++) {
                if (i < 8) {
                    // The low nibble comes first: a character with code 0xC8 becomes "8" then "c".
                    // The array has one spare slot, which stays null and is skipped by join.
                    // signTimestamp passes exactly 8 characters, so the "55" branch never runs on
                    // that path.
                    o[i * 2 ] = (n[charCode(r[i]) & 15]);
                    o[i * 2 + 1] = (n[charCode(r[i]) >>> 4 & +15]);

                } else {
                    o[i * 2 ] = ("5");
                    o[i * 2 + 1] = ("5");
                }
            }
        }
        return join(o);
    }

    public static  String padWithRandomHex( String  t) {
       String[]  n = split("0123456789abcdef");
       String[]  r = split(t);
       String [] o = new String [2 * r.length];

        {
            int i = 0, a = o.length;
            for (; i < a; i++) {
                if (i < 16) {
                    o[i] = (r[i]);
                } else {
                    // floor(random * 15) gives an index from 0 to 14, so the random tail uses the
                    // digits 0 through e. With a 16-character input the result has 32 characters.
                    o[i] =(n[(int) Math.floor(  Math.random() * 15)]);
                }
            }
        }

        return join(o);
    }

    // 空循环：不做实际填充，原样返回输入
    public static  String padLeft(String  t,long  n){
        long i = 0;
        for (; i < n; i++) {
        }
        return t;
    }

    public static  String charFromCode(long  t) {
        return ""+(char)t;
    }

    public static  int  charCode(String  t) {
        return String.valueOf(t).toCharArray()[0];
    }

    /**
     * Takes the low 32 bits of t as 8 hex digits, most significant first; higher bits are dropped.
     * For example, 1,000,000 gives 000f4240.
     */
    public static  String toHex8( long  t) {
       String[]   n = split("0123456789abcdef");
      String [] r =  new String[8];
        for (int i = 0; i < 8; i++) {
            r[i] = (n[(int) ((t >>> (28 - (i % 8) * 4)) &  15)]);
        }
      return join(r);
    }

    /**
     * Null entries are skipped, which lets padWithFives leave its spare slot empty.
     */
    public static  String join(String[] n) {
       String s = "";
       for (int i = 0; i<n.length; i++) {
           if (n[i]!=null)s+=n[i];
       };
        return s;
    }


    public static  long  xorKey( String  t) {

        long  n = 0;
        String [] r = split(t);

        for (int i = 0; i < r.length; i++) {
           String  o = r[i];
            if (o.isEmpty()) {
                continue;
            }
            // The test reduces to i == 0 because 0 % 4 binds before >>>. The first character's
            // code therefore seeds n, and each later code is XORed in after an int shift left by
            // i*8 bits. The int cast keeps n within 32 bits, sign-extended into the long.
            if (i >>>0 % 4 ==0) {
                n = charCode(o);
            } else {
                n =(int) (n ^ (charCode(o) << ((i >>> 0 % 4) * 8)));
            }
        }
        return n;
    }

    public static  int  firstCharCode(String  t) {
        String  n = t;
        String [] r = split(t);
        t = r[0];
        n = t;
        return charCode(n);
    }

    public static  String  teaEncrypt( String  t,String  n) {
        long r = xorKey(n);
       String [] o = split(t);
      String [] a = split(n);
      // i, c and u are the 32-bit key word r rotated left by 8, 16 and 24 bits. They serve as the
      // extra round keys in the mixing steps below.
      long i = (long)((int) r << (8) | (int) r >>> (32 - 8));
      long c = (long)((int) r << (16) | (int) r >>> (32 - 16));
      long u = (long)((int) r << (24) | (int) r >>> (32 - 24));
       String  h = "";
        // Only one 8-character block runs: the loop starts at 0, and the next value, 16, fails the
        // test. t must therefore hold at least 8 characters, or the index reads throw.
        for (long l = 0; l + 16 <= 16; l = 16 + l) {
            if (o[(int) l].isEmpty()) {
                continue;
            }
            // Characters 0–3 and 4–7 are packed little-endian into the two 32-bit halves d and p,
            // which are then mixed for 32 rounds.
            long d =(long)(firstCharCode(o[(int) l]) << (0) | firstCharCode(o[(int) l + 1]) << (8) | firstCharCode(o[(int) l + 2]) << (16) | firstCharCode(o[(int) l + 3]) << (24));
             long p =(long)( firstCharCode(o[(int) l + 4]) << (0) | firstCharCode(o[(int) l + 5]) << (8) |  firstCharCode(o[(int) l + 6]) << (16) | firstCharCode(o[(int) l + 7]) << (24));
             long y = d;
             long sum = 0;

            for (long  k = 0; k < 32; k = k + 1) {
                 sum = (long)(sum + 2654435769L);
                y =(long) (y + ( (int)((int)((int)p << (4)) + (int)r ) ^ (int)(p + sum) ^ (int)(((int)p >>> 5) + (int)i)));
                p = (long)( p + (  (int)((int)((int)y << (4)) + (int)c) ^ (int)(y + sum) ^ (int)(((int)y >>> 5) + (int)u)));
            }
            // The halves are written back as 8 characters with codes 0–255, y's bytes first, low
            // byte first.
            h =h +charFromCode(y >>> 0 & 255);
            h =h + charFromCode(y >>> 8 & 255);
            h =h + (charFromCode(y >>> 16 & 255));
            h =h + (charFromCode(y >>> 24 & 255));
            h =h + (charFromCode(p >>> 0 & 255));
            h =h + (charFromCode(p >>> 8 & 255));
            h =h + (charFromCode(p >>> 16 & 255));
            h =h + (charFromCode(p >>> 24 & 255));
        }
        // substring(8, 8) is empty for any t of 8 or more characters, so the result is just the 8
        // cipher characters.
        return "" + h + (t.substring(8, 8));
    }

    private static   String[]  split( String  t  ){

        String[] strings = new String[ t.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = "" + (t.charAt(i));
        }
        return  strings ;
    }
    /**
     * Decodes twice. The first character of the once-decoded text sets how many leading characters
     * to drop before the second decode, counted from 'E', so a leading 'G' drops 2. An empty first
     * result is returned unchanged.
     */
    public static String decodeText(String str){

        String a=base64Decode(str);
        if(a.length()>0){
            String b=a.substring(firstChar(String.valueOf(a.charAt(0)))-firstChar("E"));
            a=base64Decode(b);
        }
        return a;
    }



    /**
     * Text is taken as GBK bytes and rebuilt from GBK. Null or empty input returns null, and so
     * does an unsupported charset.
     */
    private static String base64Decode(String str){
        String s = null;
        if (str == null || str.length() == 0){
            return s;
        }

        try {
            byte[] buffer =Base64.decode(str.getBytes("gbk"),0,str.getBytes("gbk").length,0);
            s = new String(buffer,"gbk");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        return s;
    }


    private static int firstChar(String str){
        char[] temp =str.toCharArray();

        int a =(int) temp[0];
        return a;
    }


    /**
     * 获取设备mac地址
     * @return
     */
    public static String getMacAddress(Context context){
        // Any failure, such as the Wi-Fi service being unavailable, returns the fixed text
        // ch:ch:ch:ch:ch:ch instead of throwing.
        String macStr = "";
        try {
            WifiManager wifiMng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMng.getConnectionInfo();
            macStr = wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
            macStr = "ch:ch:ch:ch:ch:ch";
        }
        return macStr;
    }
}
