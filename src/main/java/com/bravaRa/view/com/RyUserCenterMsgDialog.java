package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.bravaRa.view.RyWebViewDialog;
import com.bravaRa.view.com.adapter.CommonAdapter;
import com.bravaRa.view.com.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RyUserCenterMsgDialog extends RyComDialog {

	private View rootView;

	private ImageView ivBack, ivClose;
	private ListView lvMsg;
	private TextView tvEmpty;
	private CommonAdapter msgAdapter;
	List<JSONObject> objects = new ArrayList<JSONObject>();

	private Context mContext;
	private RequestManager requestManager;
	private TgPlatFormListener loginlistener;
	private InitBeanmayi init;
	private RyUserCenterDialog userCenterDialog;

	public RyUserCenterMsgDialog(Context context,
			RequestManager requestManager, TgPlatFormListener loginlistener,
			InitBeanmayi init, RyUserCenterDialog userCenterDialog) {
		super(context);
		mContext = context;
		this.requestManager = requestManager;
		this.loginlistener = loginlistener;
		this.init = init;
		this.userCenterDialog = userCenterDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(
				OutilTool.getIdByName("ry_style_dialog", "style", mContext));
		rootView = View.inflate(
				mContext,
				OutilTool.getIdByName("ry_user_center_msg_dialog", "layout",
						mContext), null);
		setContentView(rootView);
		initView();
		initEvent();
	}

	private void initView() {
		ivBack = (ImageView) rootView.findViewById(OutilTool.getIdByName(
				"iv_back", "id", mContext));
		ivClose = (ImageView) rootView.findViewById(OutilTool.getIdByName(
				"iv_close", "id", mContext));

		lvMsg = (ListView) rootView.findViewById(OutilTool.getIdByName(
				"list_msg", "id", mContext));
		tvEmpty = (TextView) rootView.findViewById(OutilTool.getIdByName(
				"tv_empty_msg", "id", mContext));

		lvMsg.setAdapter(msgAdapter = new CommonAdapter<JSONObject>(mContext,
				objects, OutilTool.getIdByName("ry_item_user_center_msg",
						"layout", mContext)) {

			@Override
			public void convert(ViewHolder helper, JSONObject item) {
				helper.setImageResource(
						OutilTool.getIdByName("iv_msg_list_icon", "id",
								mContext),
						OutilTool.getIdByName("ry_ic_msg_logo_unread",
								"drawable", mContext));
			}
		});
	}

	private void initEvent() {

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				close();
			}
		});

		lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final RyWebViewDialog ry = new RyWebViewDialog(mContext);
				String url = "https://manage.sdk.example/app/static/html/swindown/index.html";
				url += "?uid=" + LoginInfomayi.zhognshangUid + "&token="
						+ LoginInfomayi.zhognshangToken + "&aid="
						+ init.getAdid() + "&cid=" + init.getchannel()
						+ "&pid=" + init.getplatform() + "&pkid="
						+ init.getPkid() + "&did="
						+ new OutilInfo().getZsandroidid(mContext) + "&gid="
						+ init.getGameid() + "&osid=1";
				String ac = "&ac=Weal";
				url += ac;
				BaseZHwanCore.sendLog("消息详情" + ac);
				ry.setWebUrl(url, "消息详情");
				ry.show();
				userCenterDialog.upDateUnreadCount();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// the list always shows a single placeholder entry
		JSONObject object = new JSONObject();
		objects.clear();
		objects.add(object);
		setMsg();
	}

	private void setMsg() {
		if (objects.size() == 0) {
			lvMsg.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			lvMsg.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
			msgAdapter.notifyDataSetChanged();
		}
	}

}
