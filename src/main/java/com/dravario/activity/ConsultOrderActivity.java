/*
 * Shows two order lists in a ViewPager, with two tab headers and an underline image beneath them.
 * onCreate sizes the underline to half the screen width, then initViews builds the fragments, the
 * adapter and the listeners. Swiping moves the underline by its left margin in onPageScrolled and
 * recolours the tab text in onPageSelected. Tapping a header jumps the pager and sets the colours
 * and margin directly. The highlighted tab uses rgb(31, 161, 150) and the other uses rgb(49, 49,
 * 54).
 */
package com.dravario.activity;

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
import com.dravario.fragment.CompleteFragment;
import com.dravario.fragment.ConsultOrderFragment;

import java.util.ArrayList;
import java.util.List;

/**预约详情和完成的viewpager页面
 *
 */
public class ConsultOrderActivity extends BaseActivity {
    private ViewPager viewPager;
    private FragmentPagerAdapter viewPagerAdapter;
    /**
     * Fragments in pager order: index 0 is the first tab and index 1 the second; the adapter reads
     * its count and items straight from this list.
     */
    private List<Fragment> list = new ArrayList<Fragment>();
    private TextView deal, complete;
    private ImageView tabLine;
    private Context context;
    /**
     * Last page reported by onPageSelected, starting at 0, which onPageScrolled uses to tell which
     * way the underline is moving; onClick never assigns it.
     */
    private int currentPage;
    /**
     * Display width in pixels, filled by initTabLine; half of it is one tab's width and the
     * underline's full travel distance.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_consult_order);
        context = this;
        // Must run before initViews registers the scroll listener, because onPageScrolled computes
        // margins from screenWidth.
        initTabLine();
        initViews();
    }

    /**
     * 初始化底部横线
     */
    private void initTabLine() {
        tabLine = (ImageView) findViewById(R.id.id_tab_line);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        // With two tabs the underline covers half the screen, e.g. 540 px on a 1080 px display.
        lp.width = screenWidth / 2;
        tabLine.setLayoutParams(lp);

    }

    /**
     * Snaps the underline after a tab click: for tab 0 it clears the left margin; for tab 1 it
     * only clears the right margin, keeping whatever left margin scrolling last set.
     */
    private void resetTabLineMargin(int position) {
        if (position == 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
            lp.leftMargin = 0;
            tabLine.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
            lp.rightMargin = 0;
            tabLine.setLayoutParams(lp);
        }
    }

    private void initViews() {
        //*******************基础控件*******************
        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        LinearLayout deal_ly = (LinearLayout) findViewById(R.id.deal);
        LinearLayout complete_ly = (LinearLayout) findViewById(R.id.complete);
        deal = (TextView) findViewById(R.id.tv_deal);
        complete = (TextView) findViewById(R.id.tv_complete);
        complete_ly.setOnClickListener(this);
        deal_ly.setOnClickListener(this);
        //*******************初始化fragments*******************
        ConsultOrderFragment consultOrderFragment = new ConsultOrderFragment();
        CompleteFragment completeFragment = new CompleteFragment();
        list.add(consultOrderFragment);
        list.add(completeFragment);

        //*******************适配器*******************
        viewPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Fragment getItem(int position) {
                return list.get(position);
            }
        };
        viewPager.setAdapter(viewPagerAdapter);
        //*******************tab旁的字体颜色设置*******************
        deal.setTextColor(Color.rgb(31, 161, 150));
        complete.setTextColor(Color.rgb(49, 49, 54));
        //*******************viewpager滑动切换*******************
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (currentPage == 0) {
                    deal.setTextColor(Color.rgb(31, 161, 150));
                    complete.setTextColor(Color.rgb(49, 49, 54));
                } else {
                    complete.setTextColor(Color.rgb(31, 161, 150));
                    deal.setTextColor(Color.rgb(49, 49, 54));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Dragging from page 0 toward page 1: the margin grows with the offset, e.g. width
                // 1080 and offset 0.5 give 0 + 0.5 * 540 = 270 px.
                if (currentPage == 0 && position == 0) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine
                            .getLayoutParams();
                    lp.leftMargin = (int) (currentPage * (screenWidth / 2) + positionOffset
                            * (screenWidth * 1.0 / 2));
                    tabLine.setLayoutParams(lp);
                } else if (currentPage == 1 && position == 0) {
                    LinearLayout.LayoutParams lp;
                    lp = (LinearLayout.LayoutParams) tabLine
                            .getLayoutParams();
                    lp.leftMargin = (int) (currentPage * (screenWidth / 2) + (-(1 - positionOffset) * (screenWidth * 1.0 / 2)));
                    tabLine.setLayoutParams(lp);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left:
                ConsultOrderActivity.this.finish();
                break;
            case R.id.deal:
                // Colours and margin are set here directly rather than left to the pager
                // callbacks.
                viewPager.setCurrentItem(0);
                resetTabLineMargin(0);
                deal.setTextColor(Color.rgb(31, 161, 150));
                complete.setTextColor(Color.rgb(49, 49, 54));
                break;
            case R.id.complete:
                viewPager.setCurrentItem(1);
                resetTabLineMargin(1);
                complete.setTextColor(Color.rgb(31, 161, 150));
                deal.setTextColor(Color.rgb(49, 49, 54));
                break;
        }
    }
}
