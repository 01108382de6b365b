/*
 * Shows a searchable grid of patrol points fetched from the server and drives the start and end of
 * one patrol run. initData reads PATROL_ID from the intent. With -1 it loads the points and then
 * asks whether to start; with any other value it first asks whether to start a new run or continue
 * the current one. beginPatrol posts a begin request, stores the returned patrol_id in insId and
 * reloads the points; endPatrol posts an end request, posts a refresh event and finishes. While
 * insId is not -1, the back key and the toolbar back button both refuse to close the screen, and
 * insId is kept across recreation. A QR scan result arrives as a bus event whose device_id loads
 * that device's check items and opens the report screen.
 */
package net.synero.equippatrol.cell_jdkh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.service.TimeService;
import net.synero.baselibrary.util.DateUtil;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.equippatrol.R;
import net.synero.equippatrol.report.ReportActivity;
import net.synero.qrcode.QrCodeActivity;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

@Route(path = "/equipPatrol/cell_jdkh")
public class EquipInsListActivity extends BaseActivity implements View.OnClickListener {

	private SearchView searchView = null;
	private GridView gridView;
	private WaittingDialog waitingDialog = null;
	private EquipInsProjAdapter adapter = null;
	/**
	 * The last fetched, unfiltered point list, used as the source for search filtering; the
	 * adapter may append blank padding entries to this same array.
	 */
	private JSONArray projects = null;
	/**
	 * -1 means no patrol run is active; the value is set from the PATROL_ID extra, from saved
	 * state, or from the begin response.
	 */
	private int insId = -1;
	private Button endButton = null;
	private NormalDialog messageDialog = null;
	/**
	 * Package-private so ExitDialogListener can dismiss it; onDestroy dismisses it if it is set.
	 */
	NormalDialog exitDialog = null;
	private NormalDialog insChoiceDialog;

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			// The cell's JSONObject comes through the view holder tag that the adapter set in
			// getView.
			EquipInsProjAdapter.ViewHolder viewHolder = (EquipInsProjAdapter.ViewHolder) view.getTag();
			JSONObject project = viewHolder.item;
			JSONArray jsonArray = project.optJSONArray("content");
			// A point with no content entries shows a toast and stops here, before the GPS check.
			if (jsonArray == null || jsonArray.length() == 0) {
				showToast(getString(R.string.ep_nopos));
				return;
			}
			if (!openGps(getString(R.string.ep_must_opengps))) {
				return;
			}
		}
	};

	private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String s) {
			return false;
		}

		@Override
		public boolean onQueryTextChange(String s) {
			// Filters on every keystroke; submit returns false, so the default handling applies.
			filterProjects(projects, s);
			return false;
		}
	};

	@Override
	public void onAfterInit(Bundle savedInstanceState) {
		// Registers for bus events; onDestroy unregisters.
		MsgEvent.register(this);
		if (savedInstanceState != null) {
			// Restores the run id under the key GISID, the same key onSaveInstanceState writes.
			insId = savedInstanceState.getInt("GISID");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("GISID", insId);
	}

	@Override
	public View.OnClickListener leftClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar back button is blocked while a run is active, the same rule as the
				// back key in onKeyDown.
				if (insId != -1) {
					showMsgDialog(getString(R.string.ep_cannot_finish));
				} else {
					finish();
				}
			}
		};
	}

	@Override
	public void initComponent() {
		setContentView(R.layout.ep_activity_position_and_cell);
		gridView = (GridView) findViewById(R.id.gdvList);

		searchView = (SearchView) findViewById(R.id.sv);
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(queryListener);

		endButton = (Button) findViewById(R.id.btnEndIns);
		endButton.setOnClickListener(this);
		// The label comes from getEndTextRes, which subclasses may override; this class always
		// returns ep_end.
		endButton.setText(getEndTextRes(mApp));

		waitingDialog = new WaittingDialog(this);
	}

	@Override
	public void initData() {
		setBtnSettingIcon(R.mipmap.ep_qrcode);
		String appName = mApp.optString("APPNAME", "-");
		setTitle(appName);
		setBtnSettingClickListener(this);

		// Defaults to -1 when the extra is absent, which leads to a fresh load followed by the
		// start prompt.
		insId = getIntent().getIntExtra("PATROL_ID", -1);
		checkInsStatus();
	}

	private void checkInsStatus() {
		if (insId == -1) {
			loadProjects();
		} else {
			showContinueDialog();
		}
	}

	private void showContinueDialog() {
		if (this == null || isFinishing()) {
			return;
		}
		insChoiceDialog = new NormalDialog(this);
		insChoiceDialog.setCancelable(false);
		insChoiceDialog.setCanceledOnTouchOutside(false);
		insChoiceDialog.content(getString(R.string.ep_startnew_or_continue)).btnNum(2).btnText(getString(R.string.ep_btn_startnew), getString(R.string.ep_btn_continue)).title(getString(R.string.common_tips))
			.showAnim(new BounceTopEnter())
			.dismissAnim(new SlideBottomExit()).show();
		insChoiceDialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				// The first button (start new) calls beginPatrol, which on success replaces insId
				// with the server's new patrol_id.
				insChoiceDialog.superDismiss();
				beginPatrol();
			}
		}, new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				// The second button (continue) keeps the existing insId and loads that run's
				// points.
				insChoiceDialog.cancel();
				loadProjects();
			}
		});
	}

	public int getEndTextRes(JSONObject mApp) {
		return R.string.ep_end;
	}

	private void loadProjects() {
		waitingDialog.show();
		String pjcd = getIntent().getStringExtra("ID");
		JSONObject extObj = mApp.optJSONObject("APPEXT");
		// Without APPEXT there is no root URL, so the screen closes instead of requesting.
		if (extObj == null) {
			showToast(getString(R.string.ep_common_config_error));
			finish();
			return;
		}
		// The placeholders are filled below; for example insId 42 and an empty pjcd give
		// patrol_id=42&pjcd=&is_duty=false, while insId -1 sends an empty patrol_id.
		String patrolCellArrApi = extObj.optString("ROOT_URL") + "/webapi/api/v1/slgc/patrol/device/point?user_id=@user_id@&patrol_id=@patrol_id@&pjcd=@pjcd@&is_duty=@is_duty@";
		patrolCellArrApi = patrolCellArrApi.replace("@user_id@", SPUtils.get(this, "USERID", "").toString());
		patrolCellArrApi = patrolCellArrApi.replace("@patrol_id@", insId == -1 ? "" : insId + "");
		patrolCellArrApi = patrolCellArrApi.replace("@pjcd@", TextUtils.isEmpty(pjcd) ? "" : pjcd);
		patrolCellArrApi = patrolCellArrApi.replace("@is_duty@", "false");
		OkHttpUtils.get().tag(this).url(patrolCellArrApi).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				// 加载数据失败，直接退出
				waitingDialog.cancel();
				showToast(getString(R.string.common_request_error));
				finish();
			}

			@Override
			public void onResponse(String response, int id) {
				waitingDialog.cancel();
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A response without "data" leaves projects null, which the empty check below
					// treats as having no points.
					projects = jsonObject.optJSONArray("data");
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getString(R.string.common_dataparse_error));
					// 解析数据失败，直接退出
					finish();
					return;
				}
				// 没项目
				if (projects == null || projects.length() == 0) {
					showToast(getString(R.string.ep_no_proj));
					finish();
					return;
				}
				// 正常显示
				showProjects(projects);
				// 新的项目，显示确认菜单
				if (insId == -1) {
					// Only a new run gets the start prompt: cancel finishes the screen, and OK
					// calls beginPatrol.
					showStartConfirmDialog(getString(R.string.ep_start_or_not));
				}
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(MsgEvent msgEvent) {
		String eventTag = msgEvent.getTag();
		// endPatrol also posts this tag; receiving it reloads the points with the current insId.
		if (eventTag.equals("MSG_PROJPOS_REFRESH")) {
			loadProjects();
		} else if (eventTag.equals("MSG_QRCODE_CALLBACK")) {
			String deviceId = (String) msgEvent.get("device_id");
			// Assumes APPEXT is present, unlike loadProjects, which checks for it first.
			loadDeviceContent(deviceId, mApp.optJSONObject("APPEXT").optString("ROOT_URL"));
		}
	}

	public void loadDeviceContent(String deviceId, String apiUrl) {
		String contentApi = "/webapi/api/v1/slgc/patrol/device/content?device_id=@device_id@";
		// The device id is put into the relative path, and the result is appended to the given
		// root URL.
		contentApi = apiUrl + contentApi.replace("@device_id@", deviceId);
		waitingDialog.show();
		OkHttpUtils.get().tag(this).url(contentApi).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				waitingDialog.cancel();
				showToast(getString(R.string.common_request_error));
			}

			@Override
			public void onResponse(String response, int id) {
				waitingDialog.cancel();
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject obj = jsonObject.optJSONObject("data");
					// If "data" is missing, openReport receives null; the resulting exception
					// falls into the catch and shows the parse-error toast.
					openReport(obj);
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getString(R.string.common_dataparse_error));
				}
			}
		});
	}


	private void openReport(JSONObject obj) {
		JSONArray contentList = obj.optJSONArray("content_list");
		// A device with no check items shows a toast and does not open the report.
		if (contentList == null || contentList.length() == 0) {
			showToast(getString(R.string.ep_equip_no_items));
		} else {
			Intent intent = new Intent(this, ReportActivity.class);
			intent.putExtra("ID", obj.optString("device_id"));
			intent.putExtra("NAME",obj.optString("name"));
			intent.putExtra("ASSIGN_UID", getIntent().getStringExtra("ASSIGN_UID"));
			intent.putExtra("EQUIPINS_CONTENT", obj.optJSONArray("content_list").toString());
			// Sent as text, so it is "-1" when no run is active.
			intent.putExtra("EQUIPINS_INSID", insId + "");
			intent.putExtra("MODULECONFIG", mApp.toString());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		// The two view ids are checked independently, not as an if/else chain.
		if (view.getId() == R.id.btnEndIns) {
			endPatrol();
		}
		if (view.getId() == R.id.btnSetting) {
			Intent intent = new Intent(this, QrCodeActivity.class);
			intent.putExtra("QRCODE_EVENT", 11);
			startActivity(intent);
		}
	}

	private void showProjects(JSONArray items) {

		// A new adapter is built on each load; the end button becomes visible only after the
		// points are shown.
		adapter = new EquipInsProjAdapter(this, items);

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
		endButton.setVisibility(View.VISIBLE);
	}

	private void filterProjects(JSONArray items, String hintKey) {
		if (items == null) {
			return;
		}
		// An empty query restores the full list.
		if (TextUtils.isEmpty(hintKey)) {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
			return;
		}
		int length = items.length();
		JSONArray newPrjItemArr = new JSONArray();
		for (int i = 0; i < length; i++) {
			JSONObject item = items.optJSONObject(i);
			String itemText = item.optString("name");
			// A case-sensitive substring match on name; padding blanks have an empty name, so they
			// never match a non-empty query.
			if (itemText.contains(hintKey)) {
				newPrjItemArr.put(item);
			}
		}
		adapter.setItems(newPrjItemArr);
		adapter.notifyDataSetChanged();
	}

	private void beginPatrol() {
		waitingDialog.show();
		JSONObject extObj = mApp.optJSONObject("APPEXT");
		// Unlike loadProjects, a missing config here only shows a toast and leaves the screen
		// open.
		if (extObj == null) {
			waitingDialog.cancel();
			showToast(getString(R.string.ep_common_config_error));
			return;
		}
		String pjcd = getIntent().getStringExtra("ID");
		String beginPatrolApi = extObj.optString("ROOT_URL") + "/webapi/api/v2/slgc/patrol/device/patrol-begin";
		OkHttpUtils.post().tag(this).url(beginPatrolApi)
			.addParams("pjcd", TextUtils.isEmpty(pjcd) ? "" : pjcd)
			.addParams("u_id", SPUtils.get(this, "USERID", "").toString())
			.addParams("patrol_begintime", DateUtil.formatDate(TimeService.getCurrentTime(), null))
			.addParams("modular", mApp.optString("APPCODE"))
			.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				waitingDialog.cancel();
				showToast(getString(R.string.common_request_error));
			}

			@Override
			public void onResponse(String response, int id) {
				waitingDialog.cancel();
				try {
					JSONObject json = new JSONObject(response);
					JSONObject dataObj = json.optJSONObject("data");
					if (dataObj != null && dataObj.length() > 0) {
						// If patrol_id is missing, insId stays -1, so the following loadProjects
						// shows the start prompt again.
						insId = dataObj.optInt("patrol_id", -1);
						loadProjects();
					} else {
						showToast(getString(R.string.ep_cannot_getinsid));
						finish();
					}
				} catch (Exception e) {
					// Parse failures are only logged; the waiting dialog is already closed and the
					// screen stays as it is.
					e.printStackTrace();
				}
			}
		});
	}

	private void endPatrol() {
		waitingDialog.show();
		String pjcd = getIntent().getStringExtra("ID");
		// Calls APPEXT directly, without the null check used in beginPatrol.
		String endPatrolApi = mApp.optJSONObject("APPEXT").optString("ROOT_URL") + "/webapi/api/v2/slgc/patrol/device/patrol-end";
		OkHttpUtils.post().tag(this).url(endPatrolApi)
			.addParams("patrol_id", insId + "")
			.addParams("patrol_endtime", DateUtil.formatDate(TimeService.getCurrentTime(), null))
			.addParams("pjcd", TextUtils.isEmpty(pjcd) ? "" : pjcd)
			.addParams("propose_id", getIntent().getStringExtra("PROPOSE_ID"))
			.addParams("modular", mApp.optString("APPCODE"))
			.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				e.printStackTrace();
				waitingDialog.cancel();
				showToast(getString(R.string.common_request_error));
			}

			@Override
			public void onResponse(String response, int id) {
				waitingDialog.cancel();
				try {
					JSONObject json = new JSONObject(response);
					JSONObject dataObj = json.optJSONObject("data");
					// Success needs a nested boolean, for example {"data":{"data":true}}; a
					// missing inner object throws and lands in the catch.
					if (dataObj.optBoolean("data")) {
						showToast(getString(R.string.ep_end_success));
						// Posted as sticky before the screen finishes.
						MsgEvent.postSticky(new MsgEvent("MSG_PROJPOS_REFRESH"));
						finish();
						return;
					}
					showToast(getString(R.string.ep_end_error));
				} catch (Exception e) {
					e.printStackTrace();
					showToast(getString(R.string.ep_end_error));
				}
			}
		});
	}

	private void showStartConfirmDialog(String msg) {
		if (this == null || isFinishing()) {
			return;
		}
		messageDialog = new NormalDialog(this);
		messageDialog.setCancelable(false);
		messageDialog.setCanceledOnTouchOutside(false);
		messageDialog.content(msg).btnNum(2).btnText(getString(R.string.common_cancel), getString(R.string.common_ok)).title(getString(R.string.common_tips))
			.showAnim(new BounceTopEnter())
			.dismissAnim(new SlideBottomExit()).show();
		messageDialog.setOnBtnClickL(new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				// The first button (cancel) ends the screen without starting a run; the second
				// (OK) starts one.
				messageDialog.superDismiss();
				finish();
			}
		}, new OnBtnClickL() {
			@Override
			public void onBtnClick() {
				messageDialog.cancel();
				beginPatrol();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While a run is active, the back key shows a message and returns false instead of
			// closing the screen.
			if (insId != -1) {
				showMsgDialog(getString(R.string.ep_cannot_finish));
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onDestroy() {
		// Unregisters from the bus and dismisses any dialogs still held, so none outlives the
		// activity.
		MsgEvent.unregister(this);
		if (exitDialog != null) {
			exitDialog.superDismiss();
		}
		if (waitingDialog != null) {
			waitingDialog.superDismiss();
		}
		if (messageDialog != null) {
			messageDialog.superDismiss();
		}
		super.onDestroy();
	}
}
