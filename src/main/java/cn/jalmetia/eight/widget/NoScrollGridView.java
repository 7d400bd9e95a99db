package cn.jalmetia.eight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Measures to the full height of its content, so it can sit inside a ScrollView.
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 fits the MeasureSpec size field. AT_MOST lets the grid measure every row
		// instead of scrolling.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
