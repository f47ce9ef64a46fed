/*
 * Draws a user's orders with pro users, one row per order, with avatar, name, price, period, order
 * number, creation date, location, time, question and a status line. Each row's book_state picks
 * its status text and badge images and which action views show. Every clickable child carries its
 * row position as a tag and shares this adapter as click listener; onClick maps the view id to an
 * action code from 1 to 5 and passes it with the position to the ActionListener. Orders live in an
 * internal list filled by addItems and emptied by clear, neither of which notifies the view.
 */
package com.dravario.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.domain.MySpeialist;
import com.dravario.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 技能专家listView的适配器
 */
public class SpecialistOrderAdapter extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * Created in the constructor and owned by the adapter; getItems returns this same list.
	 */
	private List<MySpeialist> items;

	private Context context;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();
	private ActionListener listener;

	public SpecialistOrderAdapter(Context context) {
		this.context = context;
		// 创建集合
		items = new ArrayList<MySpeialist>();
	}

	public void addItems(List<MySpeialist> data) {
		items.addAll(data);
	}

	public void clear() {
		if (items != null) {
			items.clear();
		}
	}

	public List<MySpeialist> getItems() {
		return items;
	}

	/**
	 * Returns the deal id of the last order; an empty list throws IndexOutOfBoundsException, so
	 * call it only when getCount is above zero.
	 */
	public long getLastDealId() {
		return items.get(items.size() - 1).deal_id;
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
					R.layout.my_speialist_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) conVertView
					.findViewById(R.id.my_speialist_name);

			holder.headView = (ImageView) conVertView
					.findViewById(R.id.my_speialist_head);
			holder.titleView = (TextView) conVertView
					.findViewById(R.id.my_speialist_title);

			holder.priceView = (TextView) conVertView
					.findViewById(R.id.my_speialist_price);
			holder.statusView = (TextView) conVertView
					.findViewById(R.id.my_speialist_status);
			holder.locationView = (TextView) conVertView
					.findViewById(R.id.my_speialist_location);

			holder.timeView = (TextView) conVertView
					.findViewById(R.id.my_speialist_time);
			holder.discussButton = (Button) conVertView
					.findViewById(R.id.my_speialist_discuss);
			holder.phoneView = (TextView) conVertView
					.findViewById(R.id.consult_order_phone);
			holder.consultTimeView = (TextView) conVertView
					.findViewById(R.id.consult_time);
			holder.shareButton = (Button) conVertView
					.findViewById(R.id.my_speialist_share);

			holder.consultView = (TextView) conVertView
					.findViewById(R.id.mySpeialist_consutlt);
			holder.positionView = (TextView) conVertView
					.findViewById(R.id.consult_order_position);
			holder.payButton = (Button) conVertView.findViewById(R.id.pay);
			holder.questionView = (TextView) conVertView
					.findViewById(R.id.my_speialist_question);
			holder.numberView = (TextView) conVertView
					.findViewById(R.id.my_speialist_numer);
			holder.dateView = (TextView) conVertView
					.findViewById(R.id.my_speialist_date);
			holder.orderStatusView = (ImageView) conVertView
					.findViewById(R.id.my_spialist_order_status);
			holder.payLayout = (LinearLayout) conVertView.findViewById(R.id.pay_ly);
			conVertView.setTag(holder);
		} else {
			holder = (ViewHolder) conVertView.getTag();
		}
		// Hide every action view and clear the status first so a recycled row shows nothing left
		// from its previous order; the switch below then shows only what the state allows.
		holder.discussButton.setVisibility(View.GONE);
		holder.consultView.setVisibility(View.GONE);
		holder.payButton.setVisibility(View.GONE);
		holder.shareButton.setVisibility(View.GONE);
		holder.phoneView.setVisibility(View.GONE);
		// Tags carry the position that onClick reads; they are set on every bind because the same
		// view may now show another row.
		holder.consultView.setTag(position);
		holder.payButton.setTag(position);
		holder.discussButton.setTag(position);
		holder.discussButton.setOnClickListener(this);
		holder.shareButton.setTag(position);
		holder.phoneView.setTag(position);
		holder.shareButton.setOnClickListener(this);
		holder.consultView.setOnClickListener(this);
		holder.payButton.setOnClickListener(this);
		holder.phoneView.setOnClickListener(this);
		holder.payLayout.setVisibility(View.VISIBLE);
		holder.statusView.setText("");
		// These fields are filled whatever the state; positionView gets the question here and is
		// overwritten with pro_short_desc after the switch.
		imageLoader.displayImage(items.get(position).pro_user_profile_pic,
				holder.headView, displayOptions);
		holder.nameView.setText(items.get(position).pro_username);
		holder.titleView.setText(items.get(position).item_name);
		holder.priceView.setText(items.get(position).item_price + "元/次");
		holder.consultTimeView.setText(items.get(position).item_period
				+ "小时左右");
		holder.positionView.setText(items.get(position).question);
		holder.numberView.setText("订单编号：" + items.get(position).deal_id);
		holder.dateView.setText("发出时间："
				+ CommonUtils.formatDateSmart(items.get(position).created_at));
		// Concatenating with an empty string turns pro_phone into text whatever its type.
		holder.phoneView.setText("" + items.get(position).pro_phone);
		// Default badge, kept for any book_state the switch does not match.
		holder.orderStatusView.setVisibility(View.VISIBLE);
		holder.orderStatusView.setBackgroundResource(R.drawable.order_pending);
		// States: 1 waits for the pro, 2 accepted with consult, phone and pay shown, 3 met with
		// discuss shown, 4 reviewed with share shown, 6 awaiting the meeting with the pay bar
		// hidden, 17 rejected with the badge hidden; other values keep the empty status and
		// pending badge.
		switch (items.get(position).book_state) {
		case 1:
			holder.statusView.setText("等待专家确认");
			holder.discussButton.setVisibility(View.GONE);
			holder.statusView
					.setBackgroundResource(R.drawable.consult_order_status3);
			holder.orderStatusView
					.setBackgroundResource(R.drawable.order_pending);
			break;
		case 2:
			holder.statusView.setText("专家同意见面");
			holder.discussButton.setVisibility(View.GONE);
			holder.statusView
					.setBackgroundResource(R.drawable.consult_order_status5);
			holder.consultView.setVisibility(View.VISIBLE);
			holder.phoneView.setVisibility(View.VISIBLE);
			holder.payButton.setVisibility(View.VISIBLE);
			holder.orderStatusView
					.setBackgroundResource(R.drawable.order_accept);
			break;
		case 3:
			holder.statusView.setText("已完成见面");
			holder.statusView
					.setBackgroundResource(R.drawable.consult_order_status1);
			holder.discussButton.setVisibility(View.VISIBLE);
			holder.consultView.setVisibility(View.VISIBLE);
			holder.phoneView.setVisibility(View.VISIBLE);
			holder.payButton.setVisibility(View.GONE);
			holder.orderStatusView.setBackgroundResource(R.drawable.order_meet);
			break;
		case 4:
			holder.statusView.setText("已评价");
			holder.discussButton.setVisibility(View.GONE);
			holder.statusView
					.setBackgroundResource(R.drawable.consult_order_status1);
			holder.consultView.setVisibility(View.VISIBLE);
			holder.payButton.setVisibility(View.GONE);
			holder.shareButton.setVisibility(View.VISIBLE);
			holder.phoneView.setVisibility(View.VISIBLE);
			holder.orderStatusView
					.setBackgroundResource(R.drawable.order_complete);
			break;
		case 6: 
			// Only state 6 hides the whole pay bar; every bind first sets it visible again, so
			// other states are unaffected.
			holder.payLayout.setVisibility(View.GONE);
			holder.statusView.setText("等待见面");
			holder.discussButton.setVisibility(View.GONE);
			holder.payButton.setVisibility(View.GONE);
			holder.statusView
					.setBackgroundResource(R.drawable.consult_order_status2);
			holder.consultView.setVisibility(View.VISIBLE);
			holder.phoneView.setVisibility(View.VISIBLE);
			holder.orderStatusView.setBackgroundResource(R.drawable.order_pay);
			break;
		case 17: 
			holder.statusView.setText("约见未通过");
			holder.discussButton.setVisibility(View.GONE);
			holder.statusView
					.setBackgroundResource(R.drawable.consult_order_status4);
			holder.payButton.setVisibility(View.GONE);
			// Execution continues into default, which only breaks, so state 17 ends here as well.
			holder.orderStatusView.setVisibility(View.GONE);

		default:
			break;
		}

		// trim is called on each of these four strings, so a null expect_location, expect_time,
		// pro_short_desc or question throws NullPointerException.
		holder.locationView
				.setText(items.get(position).expect_location.trim());
		holder.timeView.setText(items.get(position).expect_time.trim());
		// Overwrites the question text set before the switch.
		holder.positionView
				.setText(items.get(position).pro_short_desc.trim());
		holder.questionView.setText(items.get(position).question.trim());
		return conVertView;

	}

	/**
	 * Action codes: 1 discuss, 2 pay, 3 consult, 4 share, 5 phone; position is the adapter row
	 * taken from the clicked view's tag.
	 */
	public interface ActionListener {
		void onAction(int id, int position);
	}

	public void setActionListener(ActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Each view that getView gives this listener also gets an Integer position tag, so the
		// unboxing works for them.
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.my_speialist_discuss:
			// Every branch checks listener, so clicks before setActionListener are ignored.
			if (listener != null) {
				listener.onAction(1, position);
			}
			break;
		case R.id.pay:
			if (listener != null) {
				listener.onAction(2, position);
			}
			break;

		case R.id.mySpeialist_consutlt:
			if (listener != null) {
				listener.onAction(3, position);
			}
			break;
		case R.id.my_speialist_share:
			if (listener != null) {
				listener.onAction(4, position);
			}
			break;
		case R.id.consult_order_phone:
			if (listener != null) {
				listener.onAction(5, position);
			}
			break;
		default:
			break;
		}
	}

	private class ViewHolder {
		TextView nameView, titleView, priceView, timeView;
		TextView consultTimeView, consultView, statusView, locationView,
				dateView, questionView, numberView;
		TextView positionView, phoneView;
		ImageView headView, orderStatusView;
		Button discussButton, payButton, shareButton;
		LinearLayout payLayout;
	}

}
