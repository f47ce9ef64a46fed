/*
 * Stand-in for the ShareSDK vendor SDK's WeChat Moments platform, which no registry serves:
 * its name, for ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.moments;

/**
 * Not a Platform here, unlike ShareSDK's WechatMoments; only its name.
 */
public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
