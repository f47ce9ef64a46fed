/*
 * Two-tab screen that pairs a ViewPager of two fragments with two tab labels and an indicator line
 * half the screen wide. initTabLine must run before initViews, because the page listener moves the
 * indicator using screenWidth. Tapping a label or swiping changes the page, sets the selected
 * label to the highlight colour and the other to dark grey, and moves the indicator by changing
 * its left margin. pageIndex holds the last selected page and picks which formula the scroll math
 * uses.
 */
package com.dravario.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.fragment.MySpecialistFragment;
import com.dravario.fragment.MySpeialistFragment;

import java.util.ArrayList;
import java.util.List;

/** 我的专题页面 */
@SuppressLint("ResourceAsColor")
public class MySpeialistActivity extends BaseActivity {
	private Context context;
	private ImageView imageView;
	/**
	 * Screen width in pixels from the default display. The indicator width and every margin are
	 * derived from it.
	 */
	private int screenWidth;
	/**
	 * Last page reported by onPageSelected, either 0 or 1. It starts at 0, which matches the first
	 * page.
	 */
	private int pageIndex;
	private ViewPager viewpager;
	private FragmentPagerAdapter adapter;
	private TextView openTextView;
	private TextView closedTextView;
	/**
	 * Order in this list fixes page order: index 0 belongs to the "deal" tab and index 1 to the
	 * "complete" tab.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_speialist);
		this.context = this;
		initTabLine();
		initViews();
	}

	private void initTabLine() {
		this.imageView = (ImageView) findViewById(R.id.id_tab_line);
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		this.screenWidth = outMetrics.widthPixels;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// Integer halving: for example, 1080 px gives a 540 px indicator and 1081 px gives 540 px
		// as well.
		params.width = screenWidth / 2;
		imageView.setLayoutParams(params);
	}

	/**
	 * For page 0 the left margin goes back to 0. For page 1 only the right margin is set to 0, and
	 * the left margin keeps whatever the scroll listener last gave it.
	 */
	private void setImageView(int position) {
		if (position == 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			params.leftMargin = 0;
			imageView.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			params.rightMargin = 0;
			imageView.setLayoutParams(params);
		}
	}

	private void initViews() {
		ImageView leftBtn = (ImageView) findViewById(R.id.left);
		this.viewpager = (ViewPager) findViewById(R.id.id_viewpager);
		LinearLayout deallayout = (LinearLayout) findViewById(R.id.deal);
		LinearLayout completelayout = (LinearLayout) findViewById(R.id.complete);
		this.openTextView = (TextView) findViewById(R.id.tv_deal);
		this.closedTextView = (TextView) findViewById(R.id.tv_complete);
		completelayout.setOnClickListener(this);
		deallayout.setOnClickListener(this);
		MySpeialistFragment f1 = new MySpeialistFragment();
		MySpecialistFragment f2 = new MySpecialistFragment();
		fragmentList.add(f1);
		fragmentList.add(f2);
		// Pages come straight from fragmentList, so getCount and getItem stay in step with that
		// list.
		adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return fragmentList.get(arg0);
			}
		};
		viewpager.setAdapter(adapter);
		// Starting colours match page 0, which the pager shows first.
		this.openTextView.setTextColor(Color.rgb(31, 161, 150));
		this.closedTextView.setTextColor(Color.rgb(49, 49, 54));
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageIndex = position;
				if (position == 0) {
					openTextView.setTextColor(Color.rgb(31, 161, 150));
					closedTextView.setTextColor(Color.rgb(49, 49, 54));
				} else {
					closedTextView.setTextColor(Color.rgb(31, 161, 150));
					openTextView.setTextColor(Color.rgb(49, 49, 54));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Both formulas give the same margin for the same offset. With screenWidth 1080
				// and offset 0.5, pageIndex 0 gives 540*0.5 = 270, and pageIndex 1 gives
				// 540*(0.5-1)+540 = 270. So the line follows the drag from either side.
				if (pageIndex == 0 && position == 0) {
					LinearLayout.LayoutParams dParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
					dParams.leftMargin = (int) (screenWidth * 1.0 / 2 * positionOffset + pageIndex * (screenWidth / 2));
					imageView.setLayoutParams(dParams);
				} else if (pageIndex == 1 && position == 0) {
					LinearLayout.LayoutParams dParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
					dParams.leftMargin = (int) (screenWidth * 1.0 / 2 * (positionOffset - 1) + pageIndex * (screenWidth / 2));
					imageView.setLayoutParams(dParams);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		leftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.deal:
			// setCurrentItem can also fire onPageSelected, which applies the same colours, so
			// recolouring here is repeated but consistent.
			this.viewpager.setCurrentItem(0);
			setImageView(0);
			openTextView.setTextColor(Color.rgb(31, 161, 150));
			closedTextView.setTextColor(Color.rgb(49, 49, 54));
			break;
		case R.id.complete:
			this.viewpager.setCurrentItem(1);
			setImageView(1);
			closedTextView.setTextColor(Color.rgb(31, 161, 150));
			openTextView.setTextColor(Color.rgb(49, 49, 54));
			break;
		default:
			break;
		}

	}
}
