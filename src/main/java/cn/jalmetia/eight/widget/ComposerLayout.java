/*
 * Builds a floating menu: a vertical column of five image buttons, hidden at first, stacked above
 * a main button that shows or hides it, all pushed to the bottom right. The three middle icons
 * come from the application object when the app's context is a JalmetiaApplication, and a zero
 * entry falls back to the main button's image. Each item gets id 100 plus its index. A click on an
 * item first closes the column and then passes the view to the listener set through
 * setOnComposerClickListener, which tells items apart by that id.
 */
package cn.jalmetia.eight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.dianzhi.eightgrid_18177.R;
import cn.jalmetia.eight.application.JalmetiaApplication;

/**
 * A main button that shows or hides five item buttons: id 100 more, 101..103 the bottom tabs three
 * to one, 104 home.
 */
public class ComposerLayout extends LinearLayout {

	private LinearLayout items;
	private View.OnClickListener composerClickListener;

	public ComposerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		int[] composers = new int[3];
		if (context.getApplicationContext() instanceof JalmetiaApplication) {
			composers = ((JalmetiaApplication) context.getApplicationContext())
					.getComposers();
		}
		// The application's array is read in reverse, so composers[2] gets id 101 and composers[0]
		// gets id 103; an application of another type leaves all three entries at 0.
		int[] icons = { R.drawable.composer_more, composers[2], composers[1],
				composers[0], R.drawable.composer_home };

		items = new LinearLayout(context);
		items.setOrientation(VERTICAL);
		items.setVisibility(View.GONE);
		for (int i = 0; i < icons.length; i++) {
			ImageButton item = new ImageButton(context);
			item.setId(100 + i);
			item.setBackgroundDrawable(null);
			item.setImageResource(icons[i] != 0 ? icons[i] : R.drawable.composer_button);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					items.setVisibility(View.GONE);
					if (composerClickListener != null) {
						composerClickListener.onClick(v);
					}
				}
			});
			items.addView(item);
		}
		addView(items);

		ImageButton mainButton = new ImageButton(context);
		mainButton.setBackgroundDrawable(null);
		mainButton.setImageResource(R.drawable.composer_button);
		mainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				items.setVisibility(items.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
			}
		});
		addView(mainButton);
	}

	public void setOnComposerClickListener(View.OnClickListener listener) {
		this.composerClickListener = listener;
	}
}
