/*
 * Launch screen that stores the screen width in preferences and then either goes straight to
 * TabHomeActivity or shows a swipeable guide. The guide's page count comes from
 * JalmetiaApplication. NavPagerAdapter builds each page as a background image and reuses page
 * views through weak references. The last page carries an animated welcome button that sets the
 * same PrefHelper flag this screen checks, then opens home.
 */
package cn.jalmetia.eight.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.application.JalmetiaApplication;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.utils.PrefHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NavigaterActivity extends BaseActivity {

	private ViewPager viewPager;

	int guideNum = 0;
	private LinearLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// commit writes synchronously, so the width is stored before any later screen reads it.
		PrefHelper.getPreference(this).edit().putInt("screenwidth", getResources().getDisplayMetrics().widthPixels).commit();
		// The guide is skipped once the welcome button has set the install flag, or when the
		// application reports zero guide pages.
		if (PrefHelper.isFirstInstall(this) || ((JalmetiaApplication) getApplication()).getGuideNum() == 0) {
			Intent intent = new Intent(this, TabHomeActivity.class);
			intent.putExtra("toFlag", 0);
			startActivity(intent);
			finish();
			// Returning stops setContentView and the pager setup from running on an activity that
			// is already finishing.
			return;
		}
		setContentView(R.layout.navigation);
		JalmetiaApplication application=(JalmetiaApplication) getApplication();
		guideNum=application.getGuideNum();//获取引导图数目
		if(guideNum>0){
			for(int i=0;i<guideNum;i++){
				viewPager = (ViewPager)findViewById(R.id.viewpager);
				viewPager.setAdapter(new NavPagerAdapter(this, guideNum));
			}
		}
	}

	public class NavPagerAdapter extends PagerAdapter{
		private int num;
		private Context context;
		private Drawable drawable;
		private File file;
		/**
		 * Indexed by page position; weak references let the system collect off-screen pages, which
		 * are then rebuilt on the next instantiateItem.
		 */
		ArrayList<WeakReference<View>> picList = new ArrayList<WeakReference<View>>();
		public NavPagerAdapter(Context context, int num){
			this.context = context;
			this.num = num;
		}
		@Override
		public int getCount() {
			return num;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {  
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container,int position, Object object) {
			container.removeView(picList.get(position).get());
			System.gc();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			RelativeLayout parentLayout = new RelativeLayout(context); 
			RelativeLayout.LayoutParams parames = new RelativeLayout.LayoutParams
			    (RelativeLayout.LayoutParams.WRAP_CONTENT,
			     RelativeLayout.LayoutParams.WRAP_CONTENT); 
			// Layout rules for the welcome button: right-aligned and vertically centred in the
			// page.
			parames.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
			parames.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE); 
			 
			// Only positions 0 to 4 have images; any further page keeps no background.
			switch (position) {  
			case 0: 
				parentLayout.setBackgroundResource(R.drawable.guide_image30);
				break;  
			case 1:
				parentLayout.setBackgroundResource(R.drawable.guide_image31);  break; 
			case 2:
				parentLayout.setBackgroundResource(R.drawable.guide_image32); break;
			case 3:
				parentLayout.setBackgroundResource(R.drawable.guide_image33); break;
			case 4:
				parentLayout.setBackgroundResource(R.drawable.guide_image34); break;
			}
			// Only the last page gets the button; with num 3 that is position 2.
			if(position == num -1){
				TextView tv = getTextView();
				parentLayout.addView(tv, parames);
			}
			// 按页码存放，页面重建时取回同一页的视图
			while(picList.size() <= position){
				picList.add(new WeakReference<View>(null));
			}
			// If a live view is already cached for this position, the layout just built is dropped
			// and the cached one is reused.
			if(picList.get(position).get() == null){
				picList.set(position, new WeakReference<View>(parentLayout)); 
			}
			container.addView(picList.get(position).get());
			// The view itself is returned as the page key, matching the identity check in
			// isViewFromObject.
			return picList.get(position).get();
		}

		@Override
		public int getItemPosition(Object object) {
		 
			// POSITION_NONE makes the pager treat every page as changed and recreate it after
			// notifyDataSetChanged.
			return POSITION_NONE;
		}

		@Override
		public void startUpdate(ViewGroup container) {
		 
			super.startUpdate(container);
		}
		public TextView getTextView(){
			TextView tv = new TextView(context);
			tv.setTextSize(25);
			tv.setPadding(15, 15, 15, 15);
			tv.setText("欢迎访问");
			tv.setBackgroundResource(R.drawable.wellcome_enter_bg);
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha);
		    // REVERSE affects playback only if the loaded alpha animation repeats.
		    animation.setRepeatMode(Animation.REVERSE);
		    tv.startAnimation(animation);
		    tv.setOnClickListener(new View.OnClickListener() { 

    			@Override
    			public void onClick(View v) {
    				 // Sets the flag that onCreate checks, so later launches go straight to
    				 // TabHomeActivity.
    				 PrefHelper.setFirstInstall(NavigaterActivity.this,true);
    				 Intent mIntent = new Intent(context, TabHomeActivity.class);
    				    mIntent.putExtra("toFlag", 0);
    				    context.startActivity(mIntent);
    				 NavigaterActivity.this.finish();
    			} 
    			         
    		}); 
			
			return tv;
		}
	}
}
