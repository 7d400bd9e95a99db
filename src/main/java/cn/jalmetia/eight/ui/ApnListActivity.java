/*
 * Lists the records returned by ApnDaoUtil and lets the user open or delete them with gestures.
 * When there are none, the list gets no adapter and the empty-state image and text are shown
 * instead. Each row's touch listener stores its position in flingIndex and longIndex, then passes
 * the event to the shared GestureDetector. The detector's callbacks flip hasFling or hasLongTouch
 * and redraw the list, and getView reads those flags to show a row's delete button or a darker
 * background. A tap opens NotificationDetailsActivity for the touched record, and a confirmed long
 * press or the delete button removes the record and reloads the list.
 */
package cn.jalmetia.eight.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.bean.ApnData;
import cn.jalmetia.eight.database.ApnDaoUtil;
import cn.jalmetia.eight.ui.main.BaseActivity;
import cn.jalmetia.eight.widget.ApnCustomDialog;
import cn.jalmetia.eight.widget.JalmetiaGestureListener;

import java.util.List;

public class ApnListActivity extends BaseActivity{

	/**
	 * Replaced as a whole after each delete; the adapter reads this field on every call, so
	 * notifyDataSetChanged shows the reloaded list.
	 */
	private List<ApnData> apns;
	private ApnDaoUtil daoUtil;
	
	private ListView listView;
	private ApnAdapter adapter;
	
	private ImageView other_img;
	private Button title_bar_left;
	/**
	 * Created only when the list has rows, which is also the only case where row touch listeners
	 * exist to call it.
	 */
	private GestureDetector mGestureDetector;
	private boolean hasFling;
	/**
	 * Position of the row last touched, set by its touch listener before the gesture detector
	 * fires; tap, long-press delete and the delete button all act on this row.
	 */
	private int flingIndex = -1;
	private boolean hasLongTouch;
	private int longIndex = -1;
	private TextView other_text;
	private ApnCustomDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apnlist);
		listView = (ListView)this.findViewById(R.id.listview_apnlist);
		process();		
		
	}
	protected void process(){
		daoUtil = new ApnDaoUtil(this);
		adapter = new ApnAdapter();
		String app_title = this.getResources().getString(R.string.apns_title);
		this.setCurrentTitle(app_title);
		this.setLeftBack();
		other_img = (ImageView)findViewById(R.id.other_img);
		other_text = (TextView)findViewById(R.id.other_text);
		other_img.setVisibility(View.GONE);
		other_text.setVisibility(View.GONE);
		
		
		apns = daoUtil.getAllData();
		// On the empty path no adapter is set and no gesture detector is created.
		if(apns == null || apns.size() == 0){
			other_img.setVisibility(View.VISIBLE);
			other_img.setImageResource(R.drawable.no_date);
			other_text.setVisibility(View.VISIBLE);
			other_text.setText(R.string.no_date);
		}else{
			listView.setAdapter(adapter);
			JalmetiaGestureListener.GestureCallBack callBack = new JalmetiaGestureListener.GestureCallBack() {
				
				@Override
				public void singleTap() {
					// A tap while a delete button is showing only hides it; only a tap with no
					// button showing opens the touched record.
					if(hasFling){
						hasFling = false;
						flingIndex = -1;
						adapter.notifyDataSetChanged();
					}else{
						ApnData data = apns.get(flingIndex);
						Intent notificationDetails_intent = new Intent(ApnListActivity.this, NotificationDetailsActivity.class);
						notificationDetails_intent.putExtra("apn_id", data.getId());
						startActivity(notificationDetails_intent);
						// Closing this screen means back from the details screen does not return
						// to this list.
						finish();
					}
				}
				
				@Override
				public void longPress() {
					dialog();
					hasLongTouch = true;
					adapter.notifyDataSetChanged();
				}
				
				@Override
				public void flingRight() {
					hasFling = false;
					flingIndex = -1;
					adapter.notifyDataSetChanged();
				}
				
				@Override
				public void flingLeft() {
					// flingIndex is not set here; the row's touch listener already stored it, so
					// getView shows the button on that row.
					hasFling = true;
					adapter.notifyDataSetChanged();
				}
			};
			mGestureDetector = new GestureDetector(new JalmetiaGestureListener(callBack));
		}
	}
	
	
	/**
	 * Builds a fresh confirmation dialog each time: yes deletes the row at flingIndex, no only
	 * clears the long-press highlight.
	 */
	protected void dialog() {
	    dialog = new ApnCustomDialog(this);
	    dialog.setCallBack(new ApnCustomDialog.DialogCallBack() {
			
			@Override
			public void yesCallBack() {
				dialog.dismiss();
				deleteApnItem();
				hasLongTouch = false;
			}
			
			@Override
			public void noCallBack() {
				dialog.dismiss();
				hasLongTouch = false;
				adapter.notifyDataSetChanged();
			}
		});
	    
	    //监听对话框消失监听事件，当对话框消失的时候，要取消话框，并且恢复列表上item背景图片颜色为初始颜色
	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface d) {
				// Clears the highlight when the dialog closes while hasLongTouch is still set,
				// which is the case when neither button's callback reset it.
				if(d!=null && hasLongTouch){
					d.dismiss();
					hasLongTouch = false;
					adapter.notifyDataSetChanged();
				}
			}
		});
	    dialog.show();
	}

	
	/**
	 * Deletes by the id of the row at flingIndex, then reloads the whole list from the database
	 * rather than removing one element locally.
	 */
	private void deleteApnItem(){
		ApnData data = apns.get(flingIndex);
		daoUtil.deleteApnById(data.getId());
		apns = daoUtil.getAllData();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}

	public class ApnAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return apns.size();
		}

		@Override
		public Object getItem(int position) {
			return apns.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids are not stable across deletes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Row views are looked up once per inflated view and cached in a Holder stored as its
			// tag.
			if(convertView == null){
				convertView = View.inflate(ApnListActivity.this, R.layout.item_apn_list, null);
				holder = new Holder();
				holder.title = (TextView)convertView.findViewById(R.id.apnlist_title);
				holder.content = (TextView)convertView.findViewById(R.id.apnlist_content);
				holder.time = (TextView)convertView.findViewById(R.id.apnlist_time);
				holder.layout = (RelativeLayout)convertView.findViewById(R.id.apnlist_layout);
				holder.delete = (Button)convertView.findViewById(R.id.apnlist_delete);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			ApnData data = apns.get(position);
			holder.title.setText(data.getTitle());
			holder.content.setText(data.getContent());
			holder.time.setText(data.getTime());
			holder.layout.setLongClickable(true);
			// Re-attached on every bind because the listener captures this row's position, and
			// recycled views move between positions.
			holder.layout.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					flingIndex = position;
					longIndex = flingIndex;
					return mGestureDetector.onTouchEvent(event);
				}
			});
			//当定为到flingIndex的个数并且hasFling的时候显示delete部件
			if(position == flingIndex && hasFling){
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteApnItem();
						hasFling = false;
					}
				});
				
			}else if(position == longIndex && hasLongTouch){
				//如果这个item被长按了，那么将布局的背景图片变为灰色，知道对话框消失
				holder.layout.setBackgroundResource(R.drawable.gray_dark_bg);
			}else{
				holder.delete.setVisibility(View.INVISIBLE);
				holder.layout.setBackgroundResource(R.drawable.gray_bg);
			}
			
			return convertView;
		}
		
	} 
	
	public class Holder{
		TextView title;
		TextView content;
		TextView time;
		RelativeLayout layout;
		Button delete;
	}
	
}
