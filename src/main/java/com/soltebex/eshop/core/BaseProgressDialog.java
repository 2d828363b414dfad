/*
 * Modal progress dialog that shows a message using the progressDialog style and the
 * dialog_progress layout. show() builds, configures and displays a new dialog on each call and
 * keeps it in a static field until dismiss clears that field.
 */
package com.soltebex.eshop.core;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.base.BaseActivity;

public class BaseProgressDialog extends Dialog {
	
	/**
	 * Holds only the most recently shown dialog; a second show() replaces the reference without
	 * dismissing the first dialog.
	 */
	private static BaseProgressDialog baseProgressDialog = null;

	public BaseProgressDialog(Context context) {
		super(context);
	}

	public BaseProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static BaseProgressDialog show(BaseActivity ctx, String title,
			String message, boolean cancelable) {
		
			baseProgressDialog = new BaseProgressDialog(ctx, R.style.progressDialog);
			baseProgressDialog.setContentView(R.layout.dialog_progress);
			baseProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			TextView messageTxt = (TextView) baseProgressDialog.findViewById(R.id.messageTxt);
			messageTxt.setText(message);
			// One flag controls both cancelling by touching outside the dialog and cancelling with
			// the back button; the title argument is not displayed.
			baseProgressDialog.setCanceledOnTouchOutside(cancelable);
			baseProgressDialog.setCancelable(cancelable);
			baseProgressDialog.show();
			
			return baseProgressDialog;
	}

	@Override
	public void dismiss() {
			super.dismiss();
			baseProgressDialog = null;
	}
}
