/*
 * Shows a swipeable gallery of the image URLs passed in the intent, one PhotoFragment per page.
 * The pager starts at image_index, or at the saved position after recreation. A text indicator
 * shows the current page number out of the total.
 */
package com.dravario.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.fragment.PhotoFragment;
import com.dravario.photoview.HackyViewPager;

import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity {
    private HackyViewPager pager;
    private int currentPosition;
    private TextView indicatorView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.image_detail_pager);
        this.currentPosition = this.getIntent().getIntExtra("image_index", 0);
        ArrayList<String> imageUrls = this.getIntent().getStringArrayListExtra("image_urls");
        this.pager = (HackyViewPager)this.findViewById(R.id.pager);
        ImagePagerActivity.ImagePagerAdapter adapter = new ImagePagerActivity.ImagePagerAdapter(this.getSupportFragmentManager(), imageUrls);
        this.pager.setAdapter(adapter);
        this.indicatorView = (TextView)this.findViewById(R.id.indicator);
        // The indicator starts at page 1. The page-change listener is registered before
        // setCurrentItem, so moving to a later start page updates the indicator through
        // onPageSelected.
        String indicatorText = this.getString(R.string.viewpager_indicator, new Object[]{Integer.valueOf(1), Integer.valueOf(this.pager.getAdapter().getCount())});
        this.indicatorView.setText(indicatorText);
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                String indicatorText = ImagePagerActivity.this.getString(R.string.viewpager_indicator, new Object[]{Integer.valueOf(position + 1), Integer.valueOf(ImagePagerActivity.this.pager.getAdapter().getCount())});
                ImagePagerActivity.this.indicatorView.setText(indicatorText);
            }
        });
        // A position saved in onSaveInstanceState overrides the index from the intent, so
        // recreation keeps the page the user was on.
        if(savedInstanceState != null) {
            this.currentPosition = savedInstanceState.getInt("STATE_POSITION");
        }

        this.pager.setCurrentItem(this.currentPosition);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("STATE_POSITION", this.pager.getCurrentItem());
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<String> imageUrls;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.imageUrls = fileList;
        }

        public int getCount() {
            // A missing image_urls extra yields an empty pager rather than a failure in getCount.
            return this.imageUrls == null?0:this.imageUrls.size();
        }

        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter builds pages on demand, so only the URL strings are kept
            // here. A URL containing w/180/h/180 gets w/600/h/600 in its place; URLs without that
            // segment pass through unchanged.
            String url = this.imageUrls.get(position);
            // Ask for the larger 600x600 variant instead of the thumbnail
            url = url.replace("w/180/h/180", "w/600/h/600");
            return PhotoFragment.newInstance(url);
        }
    }
}
