/*
 * newInstance puts the URL in the fragment's arguments, so it is still there if the system
 * re-creates the fragment. onCreate reads it back, onCreateView builds the view and attaches the
 * PhotoAttacher, and onActivityCreated starts the load. The load's callbacks switch the progress
 * bar and, once the bitmap is in, refit the zoom.
 */
package com.dravario.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dravario.R;
import com.dravario.photoview.PhotoAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 单张大图: one page of ImagePagerActivity. The image loads through Universal Image Loader with a
 * progress view, then zooms by pinch and double tap; a tap on the photo closes the viewer.
 */
public class PhotoFragment extends Fragment {
	private String imageUrl;
	private ImageView imageView;
	private ProgressBar progressBar;
	private PhotoAttacher attacher;

	public static PhotoFragment newInstance(String imageUrl) {
		PhotoFragment fragment = new PhotoFragment();
		Bundle args = new Bundle();
		args.putString("url", imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		imageView = (ImageView) v.findViewById(R.id.image);
		attacher = new PhotoAttacher(imageView);
		attacher.setOnPhotoTapListener(new PhotoAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Any tap on the image closes the hosting activity, not just this page.
				getActivity().finish();
			}
		});
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageLoader.getInstance().displayImage(imageUrl, imageView,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						String message;
						// Each failure kind maps to its own toast text; any other kind gets the
						// generic one.
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "下载错误";
							break;
						case DECODING_ERROR:
							message = "图片无法显示";
							break;
						case NETWORK_DENIED:
							message = "网络有问题，无法下载";
							break;
						case OUT_OF_MEMORY:
							message = "图片太大无法显示";
							break;
						default:
							message = "未知的错误";
							break;
						}
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						// The progress bar is hidden on failure as well, so it doesn't keep
						// spinning over an empty page.
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
						// The attacher was built before the bitmap arrived, when updateBaseMatrix
						// found no drawable and returned, so update() is what fits the loaded
						// image to the view.
						attacher.update();
					}
				});
	}
}
