/*
 * Makes fresh signature values in two static fields, token and requestId, which callers read right
 * after calling refreshHeaders. token is a double MD5 over a random 12-character head, the current
 * time and a 5-character slice of the head. requestId carries the head with the slice offset
 * inserted, plus the time.
 */
package com.open.tv_widget.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class RequestSigner
{
	private static String CHARS = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0";
	private static final SecureRandom RANDOM = new SecureRandom();
	public static String token = "";
	public static String requestId = "";
	
	public static String md5Hex (String src) throws UnsupportedEncodingException
	{
		MessageDigest md5 = null;
		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}
		// Each byte becomes two lowercase hex digits, with a zero pad for values below 16, giving
		// 32 characters. If MD5 is unavailable the method returns "".
		byte[] bs = md5.digest(src.getBytes("UTF-8"));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bs.length; i++)
		{
			int v = bs[i] & 0xFF;
			if (v < 16) sb.append("0");
			sb.append(Integer.toHexString(v));
		}
		return sb.toString();
	}

	private static String randomString(int length)
	{
		StringBuffer str = new StringBuffer();
		for (int k = 0; k < length; k++)
		{
			int num = RANDOM.nextInt(CHARS.length()-1);
			str.append(CHARS.charAt(num));
		}
		return str.toString();
	}
	
	// Takes length characters from start, wrapping around to the beginning
	private static String cyclicSubstring(String str, int start, int length)
	{
		// Wraps only once. Example: length 12, start 10, length 5 takes indexes 10, 11, 0, 1, 2.
		int len = str.length();
		StringBuffer buffer = new StringBuffer();
		int i=start;
		for (int k=0; k<length; k++)
		{
			if (len > i)
			{
				buffer.append(str.charAt(i));
			}
			else
			{
				buffer.append(str.charAt(i-len));
			}
			i++;
		}
		return buffer.toString();
	}
	
	// Builds the x-code signature and the x-header value (random head with encoded offset, plus timestamp)
	public static void refreshHeaders()
	{
		String head = randomString(12);
		long time = System.currentTimeMillis();
		
		int mid = RANDOM.nextInt(head.length());
		
		String tail = cyclicSubstring(head, mid, 5);
		
		String token = "";
		try
		{
			// The inner hash is uppercased and loses its first two characters, leaving 30, then
			// the lowercased slice is appended and the result is hashed again.
			token = md5Hex(md5Hex(head + time).toUpperCase().substring(2) + tail.toLowerCase());
			token = token.toLowerCase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			
		RequestSigner.token = token;
		
		StringBuffer sb = new StringBuffer(head);
		// mid, from 0 to 11, is stored as a single letter from 'e' to 'p' at index 2. For example,
		// mid 3 gives 'h'.
		sb.insert(2, (char)(mid + 'e'));
		sb.append('_').append(Long.toString(time));
		RequestSigner.requestId = sb.toString();
	}
	
}
