/*
 * Stand-in for the ShareSDK vendor SDK's Sina Weibo platform, which no registry serves:
 * its name, for ShareSDK.getPlatform.
 */
package cn.sharesdk.sina.weibo;

/**
 * Not a Platform here, unlike ShareSDK's SinaWeibo; only its name.
 */
public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
