/*
 * Holds the server base address and the endpoint URLs built from it.
 */
package com.example.util;

public class Declare {
	public static String DOMAIN = "http://eams.example";
	public static String LOGINURL = DOMAIN+"/login/remotelogin";
	public static String NETSTATUSURL = DOMAIN+"/appdata/netstatus";
	
}
