/*
 * Process-wide fixed strings and shared mutable state: broadcast action names built on the package
 * prefix, the gateway request URL, the network timeout, and the current song and loaded song lists
 * that the activity, listener, parser and services all read and write.
 */
package com.zenlelia.venus.deepawali_songs;

import java.util.ArrayList;

public class Constants {
	public static final String strPackage = "com.zenlelia.venus.deepawali_songs.";
	public static final String RELOAD = strPackage + "RELOAD";
	public static final String ERR_TIMEOUT = strPackage + "ERR_TIMEOUT";
	public static final String ERR_SERVER = strPackage + "ERR_SERVER";
	public static final String ERR_NETWORK = strPackage + "ERR_NETWORK";
	public static final String strBaseUrl = "http://203.0.113.10:8080/";
	public static final String strGatewayUrl = strBaseUrl + "Gateway/GatewayServlet?RS=BRVenus&RId=";
	public static final String apkName = "deepawali_songs.apk";
	public static int iTimeout = 15000;
	public static boolean bpausebtnClicked, bIsSongNoti, ERR_MSG_SHOWN;
	public static String strCurrentSong_URL, strCurrentSong_Title;
	/**
	 * Entries are "index,type,id" for lists whose load failed and still need a retry.
	 */
	public static ArrayList<String> arrDirtyProgramList = new ArrayList<>();
	/**
	 * One entry per loaded list, each an array of {title, url} rows, and iList picks the one the
	 * player steps through.
	 */
	public static ArrayList<String[][]> astrProgramListSong = new ArrayList<>();
}
