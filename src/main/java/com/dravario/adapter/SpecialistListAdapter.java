/*
 * Shows a mixed list of two row kinds. Type-0 items render a specialist card: avatar, name, work
 * summary, meeting count, availability, location, a shortened description and a list of projects
 * with tag chips built on each bind. Type-1 items render a reward card whose click leads to login,
 * profile completion or the reward activity, depending on the user's state. Data is appended with
 * addSpecialists, and getItemViewType with getViewTypeCount keeps each recycled row in its own
 * layout. A separate listener handles a dialog's confirm and cancel buttons.
 */
package com.dravario.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.activity.CompanyInfoActivity;
import com.dravario.activity.LoginMobileActivity;
import com.dravario.activity.MineInfoActivity;
import com.dravario.activity.XuanShuangSpeialistActivity;
import com.dravario.domain.SpeialistPublic;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.ViewStyleUtils;
import com.dravario.view.FlowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 专家列表适配器
 */
public class SpecialistListAdapter extends BaseAdapter {
	/**
	 * 上下文对象
	 */
	private Context context;
	/**
	 * 专家数据列表
	 */
	private List<SpeialistPublic> specialists;
	/**
	 * 图片加载器
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 图片加载配置
	 */
	private DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();
	/**
	 * 悬赏卡片的背景图
	 */
	int[] rewardBackgrounds = {R.drawable.reward_bg_1,R.drawable.reward_bg_2};
	public SpecialistListAdapter(Context context) {
		this.context = context;
		specialists = new ArrayList<>();
	}
	/**
	 * 添加专家列表数据
	 * @param specialists 需要添加的专家列表
	 */
	public void addSpecialists(List<SpeialistPublic> specialists) {
		// Appends; a null argument throws from addAll, and observers are not notified here.
		this.specialists.addAll(specialists);
	}
	/**
	 * 清除专家列表数据
	 */
	public void clearSpecialists() {
		if (specialists != null) {
			specialists.clear();
		}
	}
	
	/**
	 * Returns the backing list itself, so edits through it change the rows directly.
	 */
	public List<SpeialistPublic> getSpecialists(){
		return specialists;
	}
	
	/**
	 * Reads the uid of the last appended item. The list must be non-empty, or get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public long getLastUid(){
		return specialists.get(specialists.size()-1).uid;
	}
	@Override
	public int getCount() {
		return specialists.size();
	}

	@Override
	public Object getItem(int position) {
		return specialists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// Maps item type 0 to the specialist card and type 1 to the reward card, matching the two
		// view types that getViewTypeCount reports.
		int viewType = -1;
		switch (specialists.get(position).type) {
		case 0:
			viewType = 0;
			break;
		case 1:
			viewType = 1;
			break;
		}
		return viewType;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// The layout is chosen only when a new view is inflated. A recycled convertView always
			// comes from the same view type, so its tag holds a holder filled for that layout.
			switch (getItemViewType(position)) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(R.layout.discover_list_cell, null);
				holder = new ViewHolder();
				holder.head = (ImageView) convertView.findViewById(R.id.project_initiator_head);
				holder.name = (TextView) convertView.findViewById(R.id.project_initiator_name);
				holder.desc = (TextView) convertView.findViewById(R.id.project_initiator_desc);
				holder.meetCount = (TextView) convertView.findViewById(R.id.project_meets);
				holder.tags = (FlowLayout) convertView.findViewById(R.id.project_tags);
				holder.projectsLayout = (LinearLayout) convertView.findViewById(R.id.speialist_project);
				holder.firstTime = (TextView) convertView.findViewById(R.id.project_first_time);
				holder.firstLocation = (TextView) convertView.findViewById(R.id.project_first_location);
				holder.firstDesc = (TextView) convertView.findViewById(R.id.project_first_desc);
				convertView.setTag(holder);
				break;
			case 1:
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.no_speialist_list_item, null);
				ViewStyleUtils.applyViewStyle(context, convertView);
				holder.rewardText = (TextView) convertView.findViewById(R.id.xuanshang);
				holder.rewardBackground = (FrameLayout) convertView.findViewById(R.id.bg_reward);
				// The background is picked once per inflated reward view. nextInt(2) yields 0 or
				// 1, selecting one of the two drawables, and a recycled view keeps its background.
				Random r = new Random();
				int rewardBgIndex = r.nextInt(rewardBackgrounds.length) % rewardBackgrounds.length;
				holder.rewardBackground.setBackgroundResource(rewardBackgrounds[rewardBgIndex]);
				// The listener reads no position, so it serves whatever reward item the recycled
				// view shows. A logged-out user goes to login; a logged-in user with an incomplete
				// profile goes to MineInfoActivity with type 0; anyone else goes to
				// XuanShuangSpeialistActivity with type 1.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!UserProfileChecker.isUserLoggedIn(context)) {
							Intent intent = new Intent(context,LoginMobileActivity.class);
							context.startActivity(intent);
						}else {
							if (!UserProfileChecker.isProfileComplete(context)) {
								Intent intent = new Intent(context, MineInfoActivity.class);
								intent.putExtra("type", 0);
								context.startActivity(intent);
							}else{
								Intent intent = new Intent(context, XuanShuangSpeialistActivity.class);
								intent.putExtra("type", 1);
								context.startActivity(intent);
							}
						}
					}
				});
				convertView.setTag(holder);
				break;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		switch (getItemViewType(position)) {
		case 0:
			// Every field is cleared first so a recycled card does not show the previous
			// specialist's data where the new one has gaps. The empty URI leaves the avatar to the
			// loader's empty-URI handling and drops any load still pending.
			imageLoader.displayImage("", holder.head, displayOptions);
			holder.name.setText("");
			holder.desc.setText("");
			holder.meetCount.setText("");
			holder.meetCount.setVisibility(View.VISIBLE);
			holder.desc.setVisibility(View.VISIBLE);
			holder.tags.removeAllViews();
			// Project views are appended below on every bind, so the container is emptied first or
			// they would pile up on recycled rows.
			holder.projectsLayout.removeAllViews();
			holder.firstTime.setText(specialists.get(position).avaliable_time);
			holder.firstLocation.setText(specialists.get(position).pro_location);
			// The length limit depends on the projects: 80 characters when item_list is non-empty
			// and 120 when it is empty. A 100-character text becomes its first 80 characters plus
			// "..." in the first case and shows whole in the second. pro_short_desc must be
			// non-null.
			if (!CollectionUtils.isEmpty(specialists.get(position).item_list)) {
				if (specialists.get(position).pro_short_desc.length()>80) {
					holder.firstDesc.setText(specialists.get(position).pro_short_desc.substring(0, 80)+"...");
				}else {
					holder.firstDesc.setText(specialists.get(position).pro_short_desc);	
				}				
			}else {
				if (specialists.get(position).pro_short_desc.length()>120) {
					holder.firstDesc.setText(specialists.get(position).pro_short_desc.substring(0, 120)+"...");
				}else {
					holder.firstDesc.setText(specialists.get(position).pro_short_desc);	
				}	
			}
			holder.firstTime.setText(specialists.get(position).avaliable_time);
			holder.firstLocation.setText(specialists.get(position).pro_location);
			String profileUrl = specialists.get(position).pro_user_profile_pic;
			// Avatar and name are set only when present; otherwise the reset above leaves them
			// cleared.
			if (!TextUtils.isEmpty(profileUrl)) {
				imageLoader.displayImage(profileUrl, holder.head, displayOptions);
			}
			if (!TextUtils.isEmpty(specialists.get(position).pro_username)) {
				holder.name.setText(specialists.get(position).pro_username);
			}
			// With a work time, company, position and years are joined by spaces, e.g. a work time
			// of 5 ends the line with "5年工作经验". Without one, the line is hidden when company and
			// position are both empty, and otherwise shows just the two.
			if (!TextUtils.isEmpty(specialists.get(position).pro_work_time)) {
				holder.desc.setText(specialists.get(position).pro_company+" "+specialists.get(position).pro_position+" "+specialists.get(position).pro_work_time+"年工作经验");
			}else {
				if (TextUtils.isEmpty(specialists.get(position).pro_company) && TextUtils.isEmpty(specialists.get(position).pro_position)) {
					holder.desc.setVisibility(View.GONE);
				}else {
					holder.desc.setVisibility(View.VISIBLE);
					holder.desc.setText(specialists.get(position).pro_company+" "+specialists.get(position).pro_position);
				}
				
			}
			// Zero orders hides the count; 12 orders shows "12人约见过".
			if (specialists.get(position).order_count == 0) {
				holder.meetCount.setVisibility(View.GONE);
			}else {
				holder.meetCount.setVisibility(View.VISIBLE);
				holder.meetCount.setText(specialists.get(position).order_count+"人约见过");
			}
			if (!CollectionUtils.isEmpty(specialists.get(position).item_list)) {
				// Each project adds its name, then a FlowLayout holding up to two tag chips, then
				// a 1-pixel divider after every project but the last. Three projects therefore add
				// 3 + 3 + 2 = 8 children.
				for (int index = 0; index < specialists.get(position).item_list.size(); index++) {
					TextView item = new TextView(context);
					item.setText(specialists.get(position).item_list.get(index).item_name+" ");
					item.setLineSpacing(1, (float) 1.2);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(CommonUtils.dpToPx(context, 10), CommonUtils.dpToPx(context, 10), CommonUtils.dpToPx(context, 10), 0);
					item.setTextColor(Color.rgb(49, 49, 54));
					item.setPadding(0, 0, 0, 0);
					holder.projectsLayout.addView(item, layoutParams);
					TextView space = new TextView(context);
					space.setLineSpacing(0, (float) 1.2);
					space.setScaleX((float) 1.01);
					FlowLayout flowLayout = new FlowLayout(context, null);
					// A chip is added only for a non-empty item_type or tech_type, so a project's
					// FlowLayout can end up empty.
					if (!TextUtils.isEmpty(specialists.get(position).item_list.get(index).item_type)) {
						TextView type = new TextView(context);
						type.setText("  "+specialists.get(position).item_list.get(index).item_type+"  ");
						LinearLayout.LayoutParams flowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						flowParam.setMargins(CommonUtils.dpToPx(context, 10), 0, CommonUtils.dpToPx(context, 10), 10);
						type.setBackgroundResource(R.drawable.bg_tag);
						type.setTextColor(Color.rgb(183, 183, 183));
						type.setPadding(CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5));
						type.setTextSize(12);
						flowLayout.addView(type, flowParam);
					}
					if (!TextUtils.isEmpty(specialists.get(position).item_list.get(index).tech_type)) {
						TextView tech = new TextView(context);
						tech.setText("  "+specialists.get(position).item_list.get(index).tech_type+"  ");
						LinearLayout.LayoutParams flowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// This left margin is 10 raw pixels, while the other margins here are
						// converted from dp.
						flowParam.setMargins(10, 0, 0, 0);
						tech.setBackgroundResource(R.drawable.bg_tag);
						tech.setTextColor(Color.rgb(183, 183, 183));
						tech.setPadding(CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5));
						tech.setTextSize(12);
						flowLayout.addView(tech, flowParam);
					}
					LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					linearParam.setMargins(0, CommonUtils.dpToPx(context, 5), 0, CommonUtils.dpToPx(context, 5));
					holder.projectsLayout.addView(flowLayout, linearParam);
					// The divider spans the full width and is left out after the last project, so
					// the list ends without a line.
					if (index != specialists.get(position).item_list.size()-1) {
						View view = new View(context);
						view.setBackgroundColor(Color.rgb(229, 229, 229));
						LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
						holder.projectsLayout.addView(view,lineParams);
					}
				}
			}
			break;
		case 1:
			break;
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView head;
		TextView name;
		TextView desc;
		TextView meetCount;
		FlowLayout tags;
		LinearLayout projectsLayout;
		//任务悬赏
		TextView rewardText;
		FrameLayout rewardBackground;
		TextView firstTime;
		TextView firstLocation;
		TextView firstDesc;
	}

	/**
	 * dialogClickListener dismisses this dialog, so it must refer to the dialog being shown before
	 * either button is clicked.
	 */
	private Dialog dialog;

	/**
	 * Dispatches on the clicked view id: tv_sure opens CompanyInfoActivity and then dismisses the
	 * dialog, tv_cancel only dismisses it, and any other id is ignored.
	 */
	View.OnClickListener dialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_sure:// 确定添加公司
				Intent intent = new Intent(context, CompanyInfoActivity.class);
				context.startActivity(intent);
				dialog.dismiss();
				break;
			case R.id.tv_cancel:// 取消
                dialog.dismiss();
                break;
            default:
                break;
            }
        }
    };
}
