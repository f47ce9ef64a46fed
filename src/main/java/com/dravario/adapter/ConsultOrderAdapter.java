/*
 * Shows consultation orders as list rows and turns taps on their buttons into order actions for an
 * outside listener. getView fills each row from the order at that position and uses order_state to
 * choose the status text, its background, the status icon and which of the ignore and accept
 * buttons show. The adapter is itself the click listener for the consult, ignore, accept and phone
 * views. Each of these views carries its row position as a tag, and onClick maps the tapped view
 * (and, for accept, the order's current state) to a call of OrderActionListener.onOrderAction with
 * a target state and an action code. Taps do nothing until a listener is registered with
 * setOrderActionListener.
 */
package com.dravario.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dravario.R;
import com.dravario.domain.ConsultOrder;
import com.dravario.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ConsultOrderAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<ConsultOrder> orders = new ArrayList<ConsultOrder>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();
	protected RequestQueue requestQueue;
	private OrderActionListener listener;
	/**
	 * Holder of the row being bound; because it is a field, every getView call overwrites it.
	 */
	OrderViewHolder holder = null;

	public ConsultOrderAdapter(Context context) {
		this.context = context;
		this.orders = new ArrayList<ConsultOrder>();
		// A Volley request queue is built from the context when the adapter is created.
		requestQueue = Volley.newRequestQueue(context);
	}

	public void addOrders(List<ConsultOrder> orders) {
		if (orders != null)
			this.orders.addAll(orders);
	}

	/**
	 * Needs at least one loaded order, since get(-1) on an empty list throws
	 * IndexOutOfBoundsException.
	 */
	public long getLastDealId() {
		return this.orders.get(this.orders.size() - 1).deal_id;
	}

	/**
	 * Returns the live backing list, not a copy, so changes made through it show in the adapter
	 * after notifyDataSetChanged.
	 */
	public List<ConsultOrder> getOrders() {
		return this.orders;
	}

	public void clear() {
		if (orders != null) {
			orders.clear();
		}
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.consult_order_item, null);
			holder = new OrderViewHolder();
			holder.status = (TextView) convertView
					.findViewById(R.id.consult_order_status);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.consult_order_head);
			holder.name = (TextView) convertView
					.findViewById(R.id.consult_order_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.consult_time);
			holder.theme = (TextView) convertView
					.findViewById(R.id.consult_order_theme);
			holder.position = (TextView) convertView
					.findViewById(R.id.consult_order_position);
			holder.price = (TextView) convertView
					.findViewById(R.id.consult_order_price);
			holder.expectTime = (TextView) convertView
					.findViewById(R.id.consult_order_time);
			holder.location = (TextView) convertView
					.findViewById(R.id.consult_order_location);
			holder.question = (TextView) convertView
					.findViewById(R.id.consult_order_question);
			holder.consultButton = (TextView) convertView
					.findViewById(R.id.consult_order_consult);
			holder.ignoreButton = (Button) convertView
					.findViewById(R.id.consult_order_ignore);
			holder.acceptButton = (Button) convertView
					.findViewById(R.id.consult_order_accept);
			holder.number = (TextView) convertView
					.findViewById(R.id.consult_order_numer);
			holder.date = (TextView) convertView
					.findViewById(R.id.consult_order_date);
			holder.statusIcon = (ImageView) convertView
					.findViewById(R.id.consult_order_show_status);
			holder.phone = (TextView) convertView
					.findViewById(R.id.consult_order_phone);
			holder.proLayout = (LinearLayout) convertView
					.findViewById(R.id.pro_ly);
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}

		// Button texts and the accept background are reset before the state switch because a
		// recycled row keeps the look of its previous order; each case below sets only what it
		// needs.
		holder.acceptButton.setBackgroundResource(R.drawable.button_blue);
		holder.ignoreButton.setText("");
		holder.acceptButton.setText("");
		
		// Defaults for every row are a visible details layout and a visible pending icon; states 2
		// and 17 override these.
		holder.proLayout.setVisibility(View.VISIBLE);
		holder.number.setText("订单编号：" + orders.get(position).deal_id);// 订单编号
		holder.phone.setText(orders.get(position).book_user_phone + "");
		holder.date.setText("发出时间："
				+ CommonUtils.formatDateSmart(orders.get(position).created_at));
		holder.statusIcon.setVisibility(View.VISIBLE);
		holder.statusIcon.setBackgroundResource(R.drawable.pro_order_pending);
		// order_state picks the controls: 1 shows both ignore and accept, 6 shows only a
		// relabelled accept, and 2, 3, 4 and 17 hide both buttons.
		switch (orders.get(position).order_state) {
		case 1:
			holder.status.setText("等待确认");
			holder.ignoreButton.setVisibility(View.VISIBLE);
			holder.acceptButton.setVisibility(View.VISIBLE);
			holder.status
					.setBackgroundResource(R.drawable.consult_order_status2);
			holder.ignoreButton.setText("忽略");
			holder.acceptButton.setText("接受");
			holder.statusIcon.setBackgroundResource(R.drawable.pro_order_pending);
			break;
		case 2:
			// State 2 is the only case that hides the details layout.
			holder.proLayout.setVisibility(View.GONE);
			holder.status.setText("等待对方支付");
			holder.status
					.setBackgroundResource(R.drawable.consult_order_status5);
			holder.ignoreButton.setVisibility(View.GONE);
			holder.acceptButton.setVisibility(View.GONE);
			holder.statusIcon.setBackgroundResource(R.drawable.pro_order_accept);
			break;
		case 3:
			holder.status.setText("已完成见面");
			holder.status
					.setBackgroundResource(R.drawable.consult_order_status1);
			holder.ignoreButton.setVisibility(View.GONE);
			holder.acceptButton.setVisibility(View.GONE);
			holder.statusIcon.setBackgroundResource(R.drawable.pro_order_meet);
			break;
		case 4:
			holder.status.setText("已评价");
			holder.ignoreButton.setVisibility(View.GONE);
			holder.acceptButton.setVisibility(View.GONE);
			holder.status
					.setBackgroundResource(R.drawable.consult_order_status1);
			holder.statusIcon.setBackgroundResource(R.drawable.pro_order_complete);
			break;
		case 6:
			holder.status.setText("等待见面");
			holder.status
					.setBackgroundResource(R.drawable.consult_order_status2);
			holder.ignoreButton.setVisibility(View.GONE);
			holder.acceptButton.setText("确认已见面");
			holder.acceptButton.setBackgroundResource(R.drawable.button_blue);
			// State 6 also gives the accept button the text color rgb(31, 161, 150).
			holder.acceptButton.setTextColor(Color.rgb(31, 161, 150));
			holder.acceptButton.setVisibility(View.VISIBLE);
			holder.statusIcon.setBackgroundResource(R.drawable.pro_order_pay);
			break;
		case 17:
			// State 17 shows the details layout but hides the status icon entirely.
			holder.proLayout.setVisibility(View.VISIBLE);
			holder.status.setText("约见未通过");
			holder.ignoreButton.setVisibility(View.GONE);
			holder.acceptButton.setVisibility(View.GONE);
			holder.status
					.setBackgroundResource(R.drawable.consult_order_status4);
			holder.statusIcon.setVisibility(View.GONE);
			break;
		}

		// The adapter listens on all four views; the position tags set next are what onClick reads
		// to find the row.
		holder.ignoreButton.setOnClickListener(this);
		holder.acceptButton.setOnClickListener(this);
		holder.consultButton.setOnClickListener(this);
		holder.phone.setOnClickListener(this);
		holder.consultButton.setTag(position);
		holder.acceptButton.setTag(position);
		holder.ignoreButton.setTag(position);
		holder.phone.setTag(position);

		// The image loader fetches the avatar asynchronously, using the shared avatar options.
		imageLoader.displayImage(orders.get(position).book_user_profile_pic,
				holder.avatar, displayOptions);
		// An item_period of 2 is shown as "2/小时左右".
		holder.time
				.setText(orders.get(position).item_period + "/小时左右");
		holder.theme.setText(orders.get(position).item_name);
		holder.price.setText(orders.get(position).item_price + "元/次");
		// These trim calls need expect_time, expect_location, question, company name, position and
		// username to be non-null; a null value throws NullPointerException while the row is
		// bound.
		holder.expectTime.setText(orders.get(position).expect_time.trim());
		holder.location.setText(orders.get(position).expect_location.trim());
		holder.question
				.setText(formatQuestion(orders.get(position).question.trim()));
		// Company name and position are joined without a separator, so "Alpha" and "Lead" give
		// "AlphaLead".
		holder.position.setText(orders.get(position).book_user_company_name
				.trim() + orders.get(position).book_user_position.trim());

		holder.name.setText(orders.get(position).book_username.trim());
		return convertView;
	}

	/**
	 * Only one listener is held. A later call replaces the earlier one, and passing null turns
	 * taps into no-ops.
	 */
	public void setOrderActionListener(OrderActionListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer position stored in getView; a view without this tag would fail
		// the cast.
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		// Consult maps to state 17 with action 1, ignore to state 17 with action 0, and phone to
		// state 17 with action 2.
		case R.id.consult_order_consult:
			if (listener != null) {
				listener.onOrderAction(position, 17, 1);
			}
			break;
		case R.id.consult_order_ignore:
			if (listener != null) {
				listener.onOrderAction(position, 17, 0);
			}
			break;
		case R.id.consult_order_accept:
			if (listener != null) {
				// Accept's target follows the order's current state: state 1 requests 2 and state
				// 6 requests 3. For example, tapping accept on a state-6 row calls
				// onOrderAction(position, 3, 0); orders in other states send nothing.
				switch (orders.get(position).order_state) {
				case 1:
					listener.onOrderAction(position, 2, 0);
					break;
				case 6:
					listener.onOrderAction(position, 3, 0);
					break;
				}
			}
			break;
		case R.id.consult_order_phone:
			if (listener != null) {
				listener.onOrderAction(position, 17, 2);
			}
			break;
		}
	}

	/**
	 * Receives the row position, the requested order state, and an action code that tells apart
	 * taps sharing the same state, such as 17.
	 */
	public interface OrderActionListener {
		public void onOrderAction(int position, int state, int action);
	}

	/**
	 * Holds one row's child views and is stored as that row's tag.
	 */
	private class OrderViewHolder {
		TextView status;
		ImageView avatar;
		TextView name;
		TextView theme;
		TextView position;
		TextView price;
		TextView expectTime;
		TextView location;
		TextView question;
		TextView time;
		TextView number;
		TextView date;
		TextView consultButton;
		Button ignoreButton;
		Button acceptButton;
		TextView phone;
		ImageView statusIcon;
		LinearLayout proLayout;
	}

	// Replaces full-width brackets and exclamation marks with ASCII ones and strips 『』 quotes.
	public static String formatQuestion(String str) throws PatternSyntaxException {
		// replaceAll reads its first argument as a regex, but these characters are not special, so
		// each one is replaced literally; for example "『A』【B】！ " becomes "A[B]!" after the
		// replacements and the final trim.
		str = str.replaceAll("【", "[");
		str = str.replaceAll("】", "]");
		str = str.replaceAll("！","!");
		Pattern p = Pattern.compile("[『』]");
		Matcher m = p.matcher(str);
		str = m.replaceAll("");
		
		return str.trim();
	}
}
