/*
 * Full-screen welcome banner that greets the given account by name and closes itself. The closing
 * timer starts when the object is built, not when it is shown.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;

public class RyLoginWelcomeDialog extends RyComDialog {

	private Context context;
	private CharSequence mMessage;
	private String text;
	TextView textView;


	public RyLoginWelcomeDialog(Context context,String  account) {
		super(context);
		this.context = context;
		// The account is inserted as given, so a null account prints as the word null.
		text = "欢迎" + account + "进入游戏，祝您游戏愉快！";
		// About two seconds after construction a background thread calls dismiss(); if show()
		// comes later, the banner stays up for less time, and an interrupt skips the dismiss.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					dismiss();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		dialogWindow.setAttributes(p);
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_Mdialog", "style", context.getPackageName(), context));
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(OutilTool.getIdByName("ry_landport_login_welcome_dialog", "layout", context.getPackageName(), context), null);
		textView = (TextView) view.findViewById(OutilTool.getIdByName("tv_login_welcome", "id", context.getPackageName(), context));
		ImageView ivLogo = (ImageView) view.findViewById(OutilTool.getIdByName("iv_logo", "id", context.getPackageName(), context));
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		textView.setText(text);
		// The logo depends on the global switch as read at creation: true picks the cq logo, false
		// the ry logo.
		ivLogo.setImageResource(OutilTool.getIdByName((BaseZHwanCore.isSwitch ? "ry_cq_login_logo" : "ry_ry_login_logo"), "drawable", context.getPackageName(), context));
	}

}
