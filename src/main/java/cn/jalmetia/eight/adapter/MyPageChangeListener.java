/*
 * Keeps a row of page dots in step with a pager: on each selection every dot is reset and only the
 * dot at the selected index shows the focused image.
 */
package cn.jalmetia.eight.adapter;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.dianzhi.eightgrid_18177.R;

/**
 * Marks the dot of the shown page.
 */
public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

	private ImageView[] dots;

	public MyPageChangeListener(ImageView[] dots) {
		this.dots = dots;
	}

	@Override
	public void onPageSelected(int position) {
		// A position at or past the dot count leaves every dot normal.
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.dot_focused
					: R.drawable.dot_normal);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
