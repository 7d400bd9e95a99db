/*
 * Builds the views of a picture banner: one dot per page, with the first one focused, and one
 * image per advertisement, loaded through Universal Image Loader. The single shared instance keeps
 * the dot array from the latest getCircleViews call and hands it back through getCircleImageViews.
 * getCircleViews must therefore run before that getter is read.
 */
package cn.jalmetia.eight.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.Adver;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the banner's page dots and pictures; the dots made last are kept for the page listener.
 */
public class PagerContentProvider {

	private static final String IMAGE_HOST = "http://imgs.appservice.example";

	private static PagerContentProvider instance;

	private ImageView[] circleImageViews;

	private PagerContentProvider() {
	}

	public static PagerContentProvider getInstance() {
		if (instance == null) {
			instance = new PagerContentProvider();
		}
		return instance;
	}

	public ArrayList<View> getCircleViews(Context context, int n) {
		ArrayList<View> views = new ArrayList<View>();
		// Replaces the array from any earlier call, so dots built before are no longer reachable
		// here; with n of zero the list and the array are both empty.
		circleImageViews = new ImageView[n];
		for (int i = 0; i < n; i++) {
			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(5, 0, 5, 0);
			dot.setLayoutParams(params);
			dot.setImageResource(i == 0 ? R.drawable.dot_focused : R.drawable.dot_normal);
			circleImageViews[i] = dot;
			views.add(dot);
		}
		return views;
	}

	public ArrayList<View> getPicViews(Context context, List<Adver> advers) {
		// The placeholder banner drawable shows while loading and when the uri is null, and loaded
		// images are kept in memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.model_banner)
				.showImageForEmptyUri(R.drawable.model_banner)
				.cacheInMemory()
				.build();
		ArrayList<View> views = new ArrayList<View>();
		for (Adver adver : advers) {
			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			String path = adver.getPictureURL();
			// The first 8 characters of the path are dropped and the rest is appended to
			// IMAGE_HOST. For example, a 12-character path contributes its last 4 characters. A
			// null path, or one of 8 characters or fewer, gives a null uri and so the placeholder.
			String uri = path != null && path.length() > 8 ? IMAGE_HOST
					+ path.substring(8) : null;
			ImageLoader.getInstance().displayImage(uri, view, options);
			views.add(view);
		}
		return views;
	}

	public ImageView[] getCircleImageViews() {
		return circleImageViews;
	}
}
