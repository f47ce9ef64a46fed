/*
 * Stand-in for the ShareSDK vendor SDK's cn.sharesdk.framework.Platform, which no registry serves:
 * only the members the app calls. share() sends nothing; it keeps the last ShareParams it was
 * given, on the platform (getLastShareParams) and for all platforms (lastShared, lastSharedPlatform),
 * so a run can see what would have been shared.
 */
package cn.sharesdk.framework;

public class Platform {

	/** Share type of a web page card (title, text, image and link). */
	public static final int SHARE_WEBPAGE = 4;

	/** The last params any platform was asked to share, and that platform's name. */
	public static volatile ShareParams lastShared;
	public static volatile String lastSharedPlatform;

	private final String name;
	private ShareParams lastShareParams;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Unlike ShareSDK, where share sends to the service and reports back through the listener's
	 * onComplete, onError or onCancel, this stub calls nothing back, so code waiting for that
	 * callback never hears of an outcome.
	 */
	public synchronized void share(ShareParams params) {
		lastShareParams = params;
		lastShared = params;
		lastSharedPlatform = name;
	}

	public synchronized ShareParams getLastShareParams() {
		return lastShareParams;
	}

	/**
	 * No account is ever stored, so there is nothing to remove.
	 */
	public void removeAccount() {
	}

	/**
	 * No client app to sign in through, so the setting changes nothing.
	 */
	public void SSOSetting(boolean disabled) {
	}

	/** What to share: the fields the app sets. */
	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String imageUrl;
		private String url;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public int getShareType() {
			return shareType;
		}
	}
}
