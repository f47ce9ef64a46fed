/*
 * Stand-in for the ShareSDK vendor SDK's QZone platform, which no registry serves:
 * its name, for ShareSDK.getPlatform.
 */
package cn.sharesdk.tencent.qzone;

/**
 * Not a Platform here, unlike ShareSDK's QZone; only its name.
 */
public class QZone {

	public static final String NAME = "QZone";
}
