/*
 * Lists topic items, each with a rotated topic number, name, price, period, an optional shortened
 * description and up to two tag chips built at bind time from item_type and tech_type. descMode,
 * set at construction but public, decides whether descriptions show. addItems appends and ignores
 * null; no method here notifies the view. toHalfWidth rewrites full-width characters to their
 * ASCII forms before a description is shown.
 */
package com.dravario.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.domain.ItemList;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.CommonUtils;
import com.dravario.view.FlowLayout;
import com.dravario.view.RotateTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 技能专家listView的适配器
 */
public class ThemeItemAdapter extends BaseAdapter {

	private List<ItemList> items;

	private Context context;
	/**
	 * Read on every bind, so a change takes effect when rows are next drawn.
	 */
	public int descMode;// 0隐藏、非0显示
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();
	private ThemeClickListener listener;
	public ThemeItemAdapter(Context context,int desc) {
		this.context = context;
		items = new ArrayList<ItemList>();
		this.descMode = desc;
	}

	public void addItems(List<ItemList> data) {
		if (data != null) {			
			items.addAll(data);
		}
	}


	public List<ItemList> getItems() {
		return items;
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View conVertView, ViewGroup parent) {
		ViewHolder holder;
		// 如果没有缓存的View
		if (conVertView == null) {
			conVertView = LayoutInflater.from(context).inflate(
					R.layout.order_speialist_theme_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) conVertView
					.findViewById(R.id.order_title);

			holder.priceView = (TextView) conVertView
					.findViewById(R.id.order_price);

			holder.descView = (TextView) conVertView
					.findViewById(R.id.order_desc);

			holder.rightImage = (ImageView) conVertView
					.findViewById(R.id.right);
			holder.tagsLayout = (FlowLayout) conVertView.findViewById(R.id.order_tags);
			holder.timeView = (TextView) conVertView
					.findViewById(R.id.order_time);
			holder.specialistView = (TextView) conVertView
					.findViewById(R.id.order_specialist);
			holder.countView = (RotateTextView) conVertView
					.findViewById(R.id.huati_count);
			conVertView.setTag(holder);
		} else {
			holder = (ViewHolder) conVertView.getTag();
		}
		
		// The label number is position + 1, so the first row shows number 1.
		holder.countView.setDegrees(-45);
		holder.countView.setText("话题"+(position+1));
		holder.descView.setLineSpacing(0, 1.2f);
		holder.descView.setScaleX(1.01f);
		// Chips are rebuilt on every bind; clearing first keeps a recycled row from stacking chips
		// from its previous item.
		holder.tagsLayout.removeAllViews();
		if (descMode == 0) {
			holder.descView.setVisibility(View.GONE);
		}else {
			// Descriptions longer than 40 chars are cut to 40 plus three dots, e.g. a 50-char text
			// shows 43 chars; a null item_desc throws here.
			if (items.get(position).item_desc.length() > 40) {
				holder.descView.setText(toHalfWidth(items.get(position).item_desc.substring(0, 40)+"..."));
			}else {
				holder.descView.setText(toHalfWidth(items.get(position).item_desc));
			}
			holder.descView.setVisibility(View.VISIBLE);
		}
		holder.rightImage.setVisibility(View.GONE);
		// The specialist line is hidden when the whole list holds exactly one item, a test on list
		// size, not on the row.
		if (!CollectionUtils.isEmpty(items) && items.size() == 1) {
			holder.specialistView.setVisibility(View.GONE);
		}
		holder.titleView.setText(items.get(position).item_name);
		holder.titleView.setTextColor(Color.rgb(68, 64, 68));
		holder.priceView.setText(items.get(position).item_price + "元/次");
		holder.timeView.setText(items.get(position).item_period
				+ "小时左右");
		
		
		// A chip is added only for a non-empty string, so a row gets zero, one or two chips.
		if (!TextUtils.isEmpty(items.get(position).item_type)) {
			TextView category = new TextView(context);
			category.setText("  "+items.get(position).item_type+"  ");
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, while padding is converted from 5 dp by CommonUtils.dpToPx;
			// the second chip's left margin is 10 instead of 20.
			layoutParams2.setMargins(20, 10, 0, 0);
			category.setBackgroundResource(R.drawable.bg_tag);
			category.setTextColor(Color.rgb(183, 183, 183));
			category.setPadding(CommonUtils.dpToPx(context,5),CommonUtils.dpToPx(context, 5),CommonUtils.dpToPx(context, 5),CommonUtils.dpToPx(context, 5));
			category.setTextSize(12);
			holder.tagsLayout.addView(category,layoutParams2);
		}
		
		if (!TextUtils.isEmpty(items.get(position).tech_type)) {
			TextView technical = new TextView(context);
			technical.setText("  "+items.get(position).tech_type+"  ");
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.setMargins(10, 10, 0, 0);
			technical.setBackgroundResource(R.drawable.bg_tag);
			technical.setTextColor(Color.rgb(183, 183, 183));
			technical.setPadding(20, 20, 20, 20);
			technical.setPadding(CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5));
			technical.setTextSize(12);
			holder.tagsLayout.addView(technical,layoutParams2);
		}

		return conVertView;

	}

	public static interface ThemeClickListener {

	}

	public void setListener(ThemeClickListener listener) {
		this.listener = listener;
	}

	private class ViewHolder {
		TextView titleView;
		ImageView rightImage;
		TextView  specialistView;
		RotateTextView countView;
		TextView  priceView, timeView;
		TextView  descView;
		FlowLayout tagsLayout; 
	}
	/**
	 * 全角转半角
	 */
	public static String toHalfWidth(String str) {
		// Works on a char array copy, so the input string is unchanged. Example: full-width 'Ａ'
		// (65313) becomes 65313 − 65248 = 65, 'A', and the ideographic space becomes an ASCII
		// space; every other char passes through unchanged.
		char[] c = str.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) // 全角空为12288，半角空格为32
			{
				c[i] = (char) 32;

			} else if (c[i] > 65280 && c[i] < 65375) // 其他字符半角（33-126）与全角（65281-65374）的对应关系是：均相差65248
			{
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}
}
