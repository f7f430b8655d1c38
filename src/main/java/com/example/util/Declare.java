package com.example.util;

public class Declare {
	public static String DOMAN = "http://eams.example";
	public static String LOGINURL = DOMAN+"/login/remotelogin";
	public static String NETSTATUSURL = DOMAN+"/appdata/netstatus";
	
}
