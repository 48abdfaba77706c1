/*
 * Waiting dialog that fills its window with a layout, and resolves its theme and layout by name
 * from the host package when it is created.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lanvadex.means.OutilTool;

public class RyWaitProgressDialog extends RyComDialog {
	private CharSequence mMessage;
	private Context context ;

	public RyWaitProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set on the dialog's context just before the layout is inflated from that
		// same context.
		Window dialogWindow =getWindow();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		dialogWindow.setAttributes(p);
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_Mdialog", "style", context.getPackageName(), context));
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(OutilTool.getIdByName("ry_wait_progress_dialog", "layout", context.getPackageName(), context),null);
		// Both dimensions are MATCH_PARENT so the layout fills the dialog window.
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

}
