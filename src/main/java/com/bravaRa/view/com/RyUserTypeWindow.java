/*
 * Shows a popup as wide as the display that lists the given strings and reports the tapped row to
 * a registered onPopListener. The constructor inflates its layouts and resolves its style and view
 * ids by name through OutilTool, so those resources must exist in the host package.
 * setOnChageListListener can be called any time before a tap, because the row handler reads the
 * field only when a row is clicked. Taps on the content view dismiss the popup only after
 * setClickDismiss has installed its handler, and then only while clickOutSideClose is true.
 */
package com.bravaRa.view.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

import java.util.List;
import java.util.Properties;

public class RyUserTypeWindow extends PopupWindow {
	private Context context;
	private View view;
	/**
	 * Read when the content view is clicked, after setClickDismiss has installed the handler, and
	 * defaults to closing the popup.
	 */
	private boolean clickOutSideClose = true;
	private ListView lv;
	private ArrayAdapter arrayAdapter;
	private onPopListener onPopListener;
	private List<String> strs;
	private android.view.View.OnClickListener listener;

	@SuppressLint("NewApi")
	public RyUserTypeWindow(Context mContext,List<String> strs) {
		super(mContext);
		this.context = mContext;
		this.strs = strs;
		View contentView = View.inflate(mContext, OutilTool.getIdByName(
				"ry_select_account_popup_dialog", "layout",
				context.getPackageName(), context), null);
		// The context is cast to Activity, so any other kind of Context throws ClassCastException
		// here, and the display width read from it becomes the popup width.
		int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		
		//配置为非全屏时，隐藏系统导航栏和状态栏
		Properties pps = OutilTool.readPropertites(context, OutilString.CONFIG_FILE);
		// A missing key counts as "0", so the immersive flags are applied unless the config sets
		// isFullscreen to some other value.
		String isFullscreen = pps.getProperty("isFullscreen", "0");
		if ("0".equals(isFullscreen)) {
			contentView.setSystemUiVisibility(RyComDialog.IMMERSIVE_FLAGS);
	    } 
		
		this.setContentView(contentView);
		view = contentView;
		System.out.println(w);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(w);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// Because the popup is focusable and outside-touchable and gets a non-null transparent
		// background below, a touch outside the popup dismisses it.
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 实例化一个ColorDrawable颜色为透明
		this.setBackgroundDrawable(dw);
		
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(OutilTool.getIdByName(
				"ry_AnimationPreview", "style", context.getPackageName(),context));
		//设置组件
		lv = (ListView) contentView.findViewById(OutilTool.getIdByName("listaccuont", "id", context.getPackageName(), context));
		// This layout lookup uses the three-argument getIdByName, unlike the other lookups here,
		// which pass the package name as well.
		arrayAdapter = new ArrayAdapter(context,OutilTool.getIdByName("ry_item_simple_list", "layout", mContext),strs);
		lv.setAdapter(arrayAdapter);
		arrayAdapter.notifyDataSetChanged();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onPopListener != null) {
					// The adapter is backed by this same list and the row is looked up by the
					// clicked position, so the list must not shrink while the popup is showing.
					onPopListener.onSucess(view, position, strs.get(position));
				}
			}
		});
	}

	/**
	 * 设置点击外部是否销毁
	 */
	public void clickOutSideClose(boolean b) {
		// Takes effect on the next click without reinstalling the handler.
		clickOutSideClose = b;
	}

	/**
	 * 设置弹窗可以点区域外消失。
	 */
	public void setClickDismiss() {
		// The listener sits on the inflated root view only, so clicks that child views consume,
		// such as list rows, never reach it.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickOutSideClose) {
					dismiss();
				}
			}
		});
	}

	/**
	 * 得到弹窗上的控件对象。
	 * 
	 * @return
	 */
	public View getView() {
		return view;
	}

	public interface onPopListener {
		/**
		 * 选中列表项；
		 * 
		 * @param view
		 * @param position
		 * @param item
		 */
		void onSucess(View view,int position,String item);

		void onFailed();
	}

	public void setOnChageListListener(onPopListener onCancelLoginListener) {
		this.onPopListener = onCancelLoginListener;
	}
}
