/*
 * Applies a finished image load on the thread of the Looper this handler was created with. The
 * bitmap is set only if the view's tag still equals the loaded uri.
 */
package com.dravario.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ImageLoadResultHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		ImageLoader.ImageLoadResult result = (ImageLoader.ImageLoadResult) msg.obj;
		ImageView iv = result.imageView;
		Bitmap bm = result.bitmap;
		String url = result.uri;

		// 防止错位,判断imageview与唯一标识uri是否一致
		if (iv.getTag().toString().equals(url)) {
			iv.setImageBitmap(bm);
		}
	}
}
