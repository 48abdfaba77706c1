/*
 * Builds a game share link from the API page address and the current game id and pkid in
 * ZsPlatform.init. It offers three buttons: share to QQ, share to a WeChat friend, or copy the
 * link to the clipboard. Each button closes the dialog after its action.
 */
package com.bravaRa.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.ShareUtils;
import com.bravaRa.view.com.RyComDialog;
import com.bravaRa.view.com.RyShowActionDialog;

/**
 * 分享游戏
 */
public class RyShareDialog extends RyComDialog{

	private Context context;
	private ImageView ivShareQQ,ivShareWX,ivShareLink;
	
	public RyShareDialog(Context context) {
		super(context);
		this.context=context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_share_dialog", "style", context.getPackageName(), context));
		View rootView=View.inflate(context,OutilTool.getIdByName("ry_landport_user_center_share_dialog", "layout", context.getPackageName(), context), null);
		setContentView(rootView);
		
		ivShareQQ=(ImageView)rootView.findViewById(OutilTool.getIdByName("iv_share_qq", "id", context.getPackageName(), context));
		ivShareWX=(ImageView)rootView.findViewById(OutilTool.getIdByName("iv_share_wx", "id", context.getPackageName(), context));
		ivShareLink=(ImageView)rootView.findViewById(OutilTool.getIdByName("iv_share_link", "id", context.getPackageName(), context));	
		// Tapping outside the dialog closes it without sharing.
		setCanceledOnTouchOutside(true);
		//拼接分享链接
		final String linkUrl="示例平台："+OutilString.ApiGetPage+"?gid="+ZsPlatform.init.getGameid()+"&pkid="+ZsPlatform.init.getPkid();
		ivShareQQ.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtils.shareQQ(context, linkUrl);
				dismiss();
			}
		});
		ivShareWX.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtils.shareWXFriend(context, linkUrl);
				dismiss();
			}
		});
		ivShareLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copyTextToboard(linkUrl);
				dismiss();
			}
		});
	}
	/**
	 * 复制内容到粘贴板
	 * 
	 * @param info 要复制的内容
	 */
	private void copyTextToboard(String info){
		ClipboardManager myClipboard;
		myClipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData myClip;
		// An empty or null value is replaced with "", so the clip always gets a non-null string.
		// The label "text" is only the clip's description.
		String text = TextUtils.isEmpty(info) ? "":info;
		myClip = ClipData.newPlainText("text", text);
		myClipboard.setPrimaryClip(myClip);
		showTost("已复制到粘贴板");
	}
	public void showTost(String show) {
		// Creates a new alert dialog on each call instead of reusing one, then shows the message
		// and makes the alert non-cancelable.
		RyShowActionDialog tgShowActionDialog = new RyShowActionDialog(context);
		if (!tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText(show);
			tgShowActionDialog.setCancelable(false);
		}
	}
	
}
