/*
 * Static download state shared across the process: a running flag, plus file name and URL.
 */
package cn.garmetor.CBubble;

public class Common {
	public static boolean isDownload = false;//下载标志
	public static String DOWNLOADFILENAME = null;
	public static String DOWNLOADURL = null;
}
