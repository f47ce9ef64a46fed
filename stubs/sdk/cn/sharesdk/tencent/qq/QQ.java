/*
 * Stand-in for the ShareSDK vendor SDK's QQ platform, which no registry serves:
 * its name, for ShareSDK.getPlatform.
 */
package cn.sharesdk.tencent.qq;

/**
 * Not a Platform here, unlike ShareSDK's QQ; only its name.
 */
public class QQ {

	public static final String NAME = "QQ";
}
