/*
 * A dialog with no title and yes and no buttons. Each button forwards to the DialogCallBack given
 * to setCallBack. Neither button closes the dialog, so it stays open unless the callback closes
 * it.
 */
package cn.jalmetia.eight.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.dianzhi.eightgrid_18177.R;

/**
 * Asks whether to delete a push message.
 */
public class ApnCustomDialog extends Dialog {

	private DialogCallBack callBack;

	public ApnCustomDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_apn);
		Button yes = (Button) findViewById(R.id.apn_dialog_yes);
		Button no = (Button) findViewById(R.id.apn_dialog_no);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no callback set, a tap does nothing.
				if (callBack != null) {
					callBack.yesCallBack();
				}
			}
		});
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.noCallBack();
				}
			}
		});
	}

	/**
	 * The listeners read this field at click time, so it can be set before or after the dialog is
	 * shown.
	 */
	public void setCallBack(DialogCallBack callBack) {
		this.callBack = callBack;
	}

	public interface DialogCallBack {
		void yesCallBack();

		void noCallBack();
	}
}
