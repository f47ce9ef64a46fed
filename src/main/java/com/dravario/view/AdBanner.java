/*
 * Drives an endlessly looping, auto-advancing image banner in the host Activity's ViewFlow, filled
 * from a list of TopList entries. The adapter claims Integer.MAX_VALUE positions and folds each
 * one back onto the list with a modulo, so the flow can scroll either way from its start at 3000.
 * Each bound image loads its picurl through Universal Image Loader and, on tap, passes its list
 * index and schema to onAdClick, which checks login and profile state before opening a screen. The
 * adapter and onAdClick share the topList and activity fields.
 */
package com.dravario.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravario.R;
import com.dravario.activity.LoginMobileActivity;
import com.dravario.activity.MineInfoActivity;
import com.dravario.activity.SpecialistInfoActivity;
import com.dravario.activity.WebViewActivity;
import com.dravario.activity.playgeekniu.PlayDravaRio;
import com.dravario.domain.TopList;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.UserProfileChecker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdBanner {
	private ViewFlow viewFlow;
	private List<TopList> topList;
	private Activity activity;
	DisplayImageOptions displayOptions = CommonUtils.defaultImageOptions();
	ImageLoader imageLoader = ImageLoader.getInstance();

	public AdBanner(Activity activity, List<TopList> topList){
		this.activity = activity;
		this.topList = topList;
		// The Activity must already show a layout holding the ViewFlow and indicator ids, and
		// topList must be non-null because size() is read below.
		viewFlow = (ViewFlow) activity.findViewById(R.id.rolling_ad_viewflow);

	 	viewFlow.setAdapter(new AdAdapter(activity));
		viewFlow.setSideBuffer(this.topList.size()); 

		CircleFlowIndicator indic = (CircleFlowIndicator) activity.findViewById(R.id.rolling_ad_viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(6000L);
		// Starting far from zero leaves room to scroll backward; the first item shown is 3000
		// modulo the list size, e.g. index 0 for 4 items but index 4 for 7 items (7 × 428 + 4 =
		// 3000).
		viewFlow.setSelection(3000);
		viewFlow.startAutoFlow();
	}

	/**
	 * Only restarts the ViewFlow's auto-advance; it neither replaces topList nor notifies the
	 * adapter.
	 */
	public void refresh(){
		viewFlow.stopAutoFlow();
		viewFlow.startAutoFlow();
	}
	
	public class AdAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private Context context;

		public AdAdapter(Context context)
		{
			this.context = context;
			inflater = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			// Effectively unbounded, so the flow never reaches an end; getView maps each position
			// back into the list.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int p, View convertView, ViewGroup parent)
		{
			// With no data the view is returned as given, possibly null, and nothing is bound.
			if (AdBanner.this.topList == null || AdBanner.this.topList.isEmpty()){
				return convertView;
			}
			// Folds the flow position onto the list, e.g. p = 3007 with 5 items gives index 2.
			final int position = p % AdBanner.this.topList.size();
			String imageUrl = AdBanner.this.topList.get(position).picurl;
			ViewHolder vh = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.rolling_ad_cell, null);
				vh = new ViewHolder();
				vh.image = (ImageView) convertView.findViewById(R.id.rolling_ad2_iv);
				convertView.setTag(vh);

				convertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
					}
				});

			}
			vh = (ViewHolder) convertView.getTag();
			vh.position = position;
			try {
				// Options are rebuilt on each bind: memory and disk caching with RGB_565, which
				// stores 2 bytes per pixel instead of the 4 of ARGB_8888.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(imageUrl, vh.image, options);
				// Set on every bind, not only on inflation, so a recycled view opens the item it
				// shows now; schema is read at click time.
				vh.image.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						int schema = AdBanner.this.topList.get(position).schema;
						onAdClick(context, position, schema);
					}
				});
			} catch(OutOfMemoryError err){
				AdBanner.this.displayOptions = CommonUtils.fadeInImageOptions(true);
				try {
					AdBanner.this.imageLoader.displayImage(imageUrl, vh.image, AdBanner.this.displayOptions);
				} catch (Exception ignored){
					
				}
			}
			
			return convertView;
		}
	}
	
	private class ViewHolder
	{
		int position;
		ImageView image;
	}
	
	/**
	 * position must already be an index into topList. Every handled schema first requires login,
	 * otherwise LoginMobileActivity opens, and then a complete profile, otherwise MineInfoActivity
	 * opens with type 0. Schema 1 opens show_url in a WebView, 101 opens PlayDravaRio, 0 opens
	 * SpecialistInfoActivity with refer_id, and any other value does nothing.
	 */
	public void onAdClick(Context context, int position, int schema){
		switch (schema){
		case 1:
			if (UserProfileChecker.isUserLoggedIn(context)){
				if (UserProfileChecker.isProfileComplete(context)){
					// From the banner, context is the Activity given to the adapter, so every
					// screen here starts from the same Activity.
					Intent intent =new Intent(AdBanner.this.activity, WebViewActivity.class);
					intent.putExtra("url", topList.get(position).show_url);
					intent.putExtra("title", "活动");
					AdBanner.this.activity.startActivity(intent);
				} else {
					Intent intent =new Intent(context, MineInfoActivity.class);
					intent.putExtra("type", 0);
					context.startActivity(intent);
				}
			} else {
				context.startActivity(new Intent(context, LoginMobileActivity.class));
			}
			break;
		case 101:
			if (UserProfileChecker.isUserLoggedIn(context)){
				if (UserProfileChecker.isProfileComplete(context)){
					Intent intent =new Intent(AdBanner.this.activity, PlayDravaRio.class);
					AdBanner.this.activity.startActivity(intent);
				} else {
					Intent intent =new Intent(context, MineInfoActivity.class);
					intent.putExtra("type", 0);
					context.startActivity(intent);
				}
			} else {
				context.startActivity(new Intent(context, LoginMobileActivity.class));
			}
			break;
		case 0:
			if (UserProfileChecker.isUserLoggedIn(context)){
				if (UserProfileChecker.isProfileComplete(context)){
					Intent intent =new Intent(AdBanner.this.activity, SpecialistInfoActivity.class);
					intent.putExtra("item_id", topList.get(position).refer_id);
					AdBanner.this.activity.startActivity(intent); 
				} else {
					Intent intent =new Intent(context, MineInfoActivity.class);
					intent.putExtra("type", 0);
					context.startActivity(intent);
				}
			} else {
				context.startActivity(new Intent(context, LoginMobileActivity.class));
			}
			break;
		}
	}
}
