/*
 * Shows full-size pictures from the static imageUrl list in a ViewPager, starting at the page
 * given by the int extra "ID" (0 when absent). The adapter makes one ImageView per page and passes
 * that page's URL to the shared ImageLoader. A tap on any picture closes the screen. The initial
 * jump and every later page change write "n/total" into the title bar. The adapter reads imageUrl
 * live on each call, so the list has to be filled before the screen starts.
 */
package com.galvolia.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galvolia.R;
import com.galvolia.activity.base.BaseActivity;

import java.util.ArrayList;

/**
 * 网络大图浏览：显示imageUrl中的图片，从int extra "ID"的那一张开始，左右滑动切换，点击图片返回。
 */
public class PhotoForUrlActivity extends BaseActivity {

	/** Filled by the screen that opens this one, which also clears it when it closes. */
	public static ArrayList<String> imageUrl = new ArrayList<String>();

	private ViewPager viewpager_photo;

	@Override
	protected void setContentView() {
		// Title bar but no loading page, so the loading helpers of BaseActivity do nothing on this
		// screen.
		setContentView(R.layout.photoforurl_activity, true, false);
	}

	@Override
	protected void initView() {
		hideTitleRightButton();
		viewpager_photo = (ViewPager) findViewById(R.id.viewpager_photo);
	}

	@Override
	protected void initData() {
		viewpager_photo.setAdapter(new PhotoPagerAdapter());
		viewpager_photo.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// Moving to page 0 when page 0 is already current does not call onPageSelected, so the
		// title is set here directly instead of waiting for the listener.
		int index = getIntent().getIntExtra("ID", 0);
		viewpager_photo.setCurrentItem(index, false);
		showIndex(index);
	}

	private void showIndex(int position) {
		// Example: position 2 with 5 URLs shows "3/5"; an empty list shows an empty title instead
		// of "1/0".
		setTitleBarText(imageUrl.isEmpty() ? "" : (position + 1) + "/" + imageUrl.size());
	}

	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrl.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView imageView = new ImageView(PhotoForUrlActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The loader fetches the picture asynchronously and sets it on this view when it
			// arrives.
			ImageLoader.getInstance().displayImage(imageUrl.get(position), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			((ViewPager) container).addView(imageView, 0);
			return imageView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
