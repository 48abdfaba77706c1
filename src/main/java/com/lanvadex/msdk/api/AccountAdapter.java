/*
 * List adapter for the saved-accounts popup, backed by a list the caller supplies. Tapping a row
 * sends its account, password and istemp to the listener's onSuccess and closes the popup. The
 * delete icon removes the account from both the list and storage, then reports it through
 * onFailture while the popup stays open.
 */
package com.lanvadex.msdk.api;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.api.listener.ZSResultListener;

import java.util.List;

/**
 * Rows of the saved-accounts popup: a tap picks the account, the delete icon forgets it.
 */
public class AccountAdapter extends BaseAdapter {
	private final Context context;
	private final PopupWindow popupWindow;
	private final LayoutInflater inflater;
	/**
	 * This list is shared with the caller and shrinks in place when a row is deleted.
	 */
	private final List<UserInfoBean> accounts;
	private final ZSResultListener<Bundle> listener;

	public AccountAdapter(Context context, PopupWindow popupWindow, LayoutInflater inflater,
			List<UserInfoBean> accounts, ZSResultListener<Bundle> listener) {
		this.context = context;
		this.popupWindow = popupWindow;
		this.inflater = inflater;
		this.accounts = accounts;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its views, but both click listeners are rebound below so that they
		// refer to the bean now at this position.
		if (convertView == null) {
			convertView = inflater.inflate(OutilTool.getIdByName("ry_item_select_account", "layout", context), parent, false);
		}
		final UserInfoBean bean = accounts.get(position);
		TextView tvAccount = (TextView) convertView.findViewById(OutilTool.getIdByName("tv_account", "id", context));
		tvAccount.setText(bean.getAccount());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("account", bean.getAccount());
				bundle.putString("upwd", bean.getPassword());
				bundle.putBoolean("istemp", bean.isIstemp());
				listener.onSuccess(bundle);
				popupWindow.dismiss();
			}
		});
		convertView.findViewById(OutilTool.getIdByName("iv_delete", "id", context)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The in-memory list is updated before notifyDataSetChanged so the row disappears
				// at once; SPUtils then drops every stored row with that account.
				accounts.remove(bean);
				SPUtils.removeUser(context, bean.getAccount());
				notifyDataSetChanged();
				// onFailture here signals a deletion and carries the removed account, not an
				// error.
				listener.onFailture(bean.getAccount());
			}
		});
		return convertView;
	}
}
