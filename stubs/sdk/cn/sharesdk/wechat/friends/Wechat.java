/*
 * Stand-in for the ShareSDK vendor SDK's WeChat (friends) platform, which no registry serves:
 * its name, for ShareSDK.getPlatform, and its ShareParams type.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * Not a Platform here, unlike ShareSDK's Wechat class.
 */
public class Wechat {

	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
	}
}
