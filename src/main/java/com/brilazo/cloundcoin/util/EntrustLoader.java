/*
 * Loads the open orders for one symbol off the main thread and reports them to a listener through
 * a Handler. load queues fetchEntrusts on TaskExecutor. fetchEntrusts decrypts the cached value,
 * queries the orders, then parses and sorts them and posts the list back as message 2. A "faild"
 * reply posts message 1, which reruns load after 500 ms until cancel is called.
 */
package com.brilazo.cloundcoin.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brilazo.cloundcoin.entiy.EnSureInfo;
import com.brilazo.cloundcoin.data.Prefs;
import com.brilazo.cloundcoin.data.TickerManager;
import com.brilazo.cloundcoin.data.YunbiSession;
import com.brilazo.cloundcoin.b.a.EnSureInfoComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntrustLoader {

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that builds
	 * the loader, and onLoaded runs there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					if (!cancelled) {
						// Other queued retries are dropped so that only this reload runs.
						handler.removeMessages(1);
						load();
					}
					break;
				case 2:
					if (msg.obj != null) {
						List<EnSureInfo> entrustList = (List<EnSureInfo>) msg.obj;
						// A null obj is passed on as null, which tells the listener something
						// different from an empty order list.
						if (listener != null) {
							listener.onLoaded(entrustList);
						}
					} else {
						if (listener != null) {
							listener.onLoaded(null);
						}
					}
					break;
				default:
					break;
			}
		}
	};

	private String symbol;

	private Context context;

	public EntrustLoader(Context context, String symbol) {
		this.context = context;
		this.symbol = symbol;
	}

	private OnEntrustLoadedListener listener;

	public void setListener(OnEntrustLoadedListener listener) {
		this.listener = listener;
	}

	private boolean cancelled;

	private void fetchEntrusts(String symbol) {
		if(TickerManager.getInstance(context.getApplicationContext()).isLoginRequired()){
			handler.sendMessage(handler.obtainMessage(2, null));
		}else {
			Logger.log("TAG", "tree \u83b7\u53d6\u59d4\u6258\u4fe1\u606f");
			String cachedValue = Prefs.getCachedValue(context);
			if (TextUtils.isEmpty(cachedValue)) {
				// With no cached value nothing is posted, so the listener is not called for this
				// load.
				return;
			}
			String decrypt = DesCipherUtil.decrypt(FormatUtils.getDeviceId(context), cachedValue);
			if(decrypt.contains("|")){
				// The limit of 2 keeps any further "|" inside the second field.
				String[] split = decrypt.split("\\|", 2);
				if(split !=null){
					String result = YunbiSession.queryMyOrders(split[0], split[1],symbol);
					if (!TextUtils.isEmpty(result)) {
						if ("faild".equalsIgnoreCase(result)) { //失败, 重试
							handler.sendEmptyMessageDelayed(1, 500);
						} else if ("relogin".equalsIgnoreCase(result)) {
							handler.sendMessage(handler.obtainMessage(2, null));
						} else {
							// With no listener set, parsing is skipped and nothing is posted.
							if (listener != null) {
								List<EnSureInfo> infos = parseEntrusts(result);
								Collections.sort(infos, new EnSureInfoComparator());
								handler.sendMessage(handler.obtainMessage(2, infos));
							}
						}
					}
				}
			}


		}
	}

	private List<EnSureInfo> parseEntrusts(String result) {
		List<EnSureInfo> entrustList = new ArrayList<>();
		try {
			JSONArray jsonOrders = new JSONArray(result);
			for (int i = 0; i < jsonOrders.length(); i++) {
				JSONObject obj = jsonOrders.getJSONObject(i);
				EnSureInfo info = new EnSureInfo();
				info.id = obj.getLong("id");
				info.price = obj.getString("price");
				info.count = obj.getString("volume");
				info.createdAt = obj.getLong("at");
				info.orderNo = String.valueOf(info.id);
				info.coinType = obj.getString("market");
				if ("ask".equalsIgnoreCase(obj.getString("kind"))) {
					info.type = "\u5356\u51fa";
				} else {
					info.type = "\u4e70\u5165";
				}
				info.status = obj.getString("state");

				// Example: price "2.5" and volume "4" give a total of 10.0.
				info.total = Float.valueOf(info.price) * Float.valueOf(info.count);

				entrustList.add(info);
			}
		} catch (JSONException e) {
			// A malformed entry stops parsing, but the entries parsed before it are still
			// returned.
			e.printStackTrace();
		}
		return entrustList;
	}

	public void load() {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				fetchEntrusts(symbol);
			}
		});
	}

	public interface OnEntrustLoadedListener {
		public void onLoaded(List<EnSureInfo> infos);
	}

	public void cancel(){
		cancelled = true;
		// Only pending retries are removed; a fetch already running still posts message 2, and
		// handling of message 2 does not check cancelled.
		handler.removeMessages(1);
	}
}
