/*
 * Adapts a channel login and payment SDK to the MLSDK host. When the SDK params configure a
 * TouTiao channel, it also sends register and purchase events to the AppLog library and to a
 * logging endpoint. initSDK must run before login, which hands the channel login result to MLSDK;
 * loginResponse then records any new registration and schedules a ping task. Payments start in
 * toChannelPayExt, and checkOrder polls the server on a background thread until an order is
 * confirmed, then posts the reply to mhandler for dealPayResult. dealPayResult decides whether and
 * when to report the purchase from isServcePayReport, the bid string, charge totals cached in
 * SharedPreferences and a server flag.
 */
package com.melredor.sdk.solnomex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.solnomex.account.MelreDor;
import com.solnomex.account.OnLoginListener;
import com.melredor.MelreDorPay;
import com.melredor.MelreDorSDK;
import com.melredor.sdk.MLActivityCallbackAdapter;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.MLPropertiesUtils;
import com.melredor.sdk.utils.PhoneIUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class ManweiSDK {

	static String TAG = "ManweiSDK";
	/**
	 * When true, dealPayResult hands purchases to HttpReportTask instead of reporting them on the
	 * client; initSDK clears it when MLPropertiesUtils.getIsSLMoGuang() is true.
	 */
	public static boolean isServcePayReport = true;
	
	private static ManweiSDK instance;
	private Activity context;
	private SharedPreferences preferences;
	public static Map extCache = new HashMap();
	/**
	 * Set by initSDK only when the TouTiao_channle param is non-empty; it gates the AppLog
	 * lifecycle calls, the ping timer, loginResponse reporting, order polling and the last branch
	 * of dealPayResult.
	 */
	public static boolean isContainTouTiao = false;
	/**
	 * Bound to the main looper at the end of initSDK; setRequest and the timeout cleanup post to
	 * it, so they need initSDK to have run.
	 */
	Handler mainThreadHandler;
	/**
	 * Latest OAID delivered by the observer set in setOaid; null until AppLog reports one.
	 */
	IOaidObserver.Oaid oaid;
	Runnable timeRunnable;
	/**
	 * User id from the last loginResponse; also used as a SharedPreferences key holding that
	 * user's Charge value.
	 */
	public static String channel_UserId;
	/**
	 * isInited and isLogined compare ordinals, so they depend on the order in which SDKState
	 * declares its constants.
	 */
	SDKState state = SDKState.StateDefault;
	/**
	 * Decoded payload of the most recent dealPayResult; the delayed dealSixTTData and dealTTData
	 * report this object, not necessarily the order that triggered them.
	 */
	private JSONObject jsonData;
	public static long nextPing = 40000;
	/**
	 * Delay in milliseconds before the PingTask that loginResponse schedules first runs.
	 */
	public static long firstPing = 180000;

    /**
     * Timer that runs PingTask; replaced on each loginResponse and cancelled in onDestroy.
     */
    Timer timer;

	/**
	 * Stores the activity, opens the AccountVists preferences, registers lifecycle hooks and, when
	 * configured, initialises AppLog; it ends by marking the state inited and reporting code 1 to
	 * MLSDK.
	 */
	private void initSDK(Activity activity) {
		this.context = activity;
		preferences = context.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);

		MLSDK.getInstance().setActivityCallback(new MLActivityCallbackAdapter() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
			}

			@Override
			public void onBackPressed() {
			}

			@Override
			public void onConfigurationChanged(Configuration newConfig) {
			}

			@Override
			public void onCreate() {

			}

			@Override
			public void onDestroy() {
				// Stops the pending timeout runnable and the ping timer so neither fires after the
				// activity is gone.
				if(isContainTouTiao){
					if(timeRunnable!=null){
						mainThreadHandler.removeCallbacks(timeRunnable);
					}
					if(timer!=null){
						timer.cancel();
						timer = null;
					}

				}
			}

			@Override
			public void onNewIntent(Intent intent) {
				Log.d(TAG, "onNewIntent.....");
			}

			@Override
			public void onPause() {
				Log.d(TAG, "onPause.....");
				// AppLog pause and resume are only called when initSDK initialised AppLog.
				if(isContainTouTiao){
					AppLog.onPause(MLSDK.getInstance().getContext());
				}
			}

			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
				Log.d(TAG, "onRequestPermissionsResult.....");
			}

			@Override
			public void onRestart() {
				Log.d(TAG, "onRestart.....");
			}

			@Override
			public void onResume() {
				Log.d(TAG, "onResume.....");
				if(isContainTouTiao){
					AppLog.onResume(MLSDK.getInstance().getContext());
				}
			}

			@Override
			public void onStart() {
				Log.d(TAG, "onStart.....");
			}

			@Override
			public void onStop() {
				Log.d(TAG, "onStop.....");
			}
		});

				try
				{
					if(MLPropertiesUtils.getIsSLMoGuang())
					{
						isServcePayReport=false;
					}
					MLSDKParams params = MLSDK.getInstance().getSDKParams();
					if(params!=null){
						// The TouTiao_channle key, spelled as in the params, switches the AppLog
						// integration on; a missing or empty value leaves isContainTouTiao false.
						if(params.contains("TouTiao_channle")){
							if(params.getString("TouTiao_channle").length()>0){
                                isContainTouTiao = true;
                                // The OAID observer is registered before AppLog.init so an id
                                // loaded during start-up reaches PhoneIUtils.
                                setOaid();
								// Treats each character of the stored name as a Latin-1 byte and
								// decodes those bytes as UTF-8, recovering non-ASCII text read
								// with the wrong charset; getBytes with a charset name is why this
								// block catches UnsupportedEncodingException.
								String gameName = new String(params.getString("TouTiao_gameName").getBytes("ISO-8859-1"),"utf-8");
								String channle  = params.getString("TouTiao_channle");
								int appId = params.getInt("TouTiao_appid");
								Log.d(TAG, "gameName:"+gameName +"   channle:"+channle+" appid:"+appId);
								// InitConfig takes the app id as a string, so the int param is
								// converted back.
								InitConfig config = new InitConfig(Integer.toString(appId), channle);
					            config.setUriConfig(0);
					            config.setLogger(new AppLogger(ManweiSDK.this));
					            config.setEnablePlay(true);
					            config.setAutoStart(true);
					            AppLog.init(MLSDK.getInstance().getApplication(), config);
							}
						}



					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		// Created after the params block; setRequest and onDestroy rely on it existing.
		mainThreadHandler = new Handler(Looper.getMainLooper());
		state = SDKState.StateInited;
		MLSDK.getInstance().onResult(1,"init success");
	}

	private void setOaid() {
		AppLog.setOaidObserver(new IOaidObserver() {
			@Override
			public void onOaidLoaded(Oaid oaid) {
				// Kept on the instance and passed to PhoneIUtils so later requests can carry the
				// id.
				ManweiSDK.this.oaid = oaid;
				Log.e(TAG, "odid"+oaid.id);
				PhoneIUtils.setMsaId(oaid.id);
			}
		});
	}


	/**
	 * Posts the shared TimeoutTask on the main thread after mill milliseconds; the runnable is
	 * reused, so removeCallbacks in loginResponse and onDestroy cancels whichever post is pending.
	 */
	final void setRequest(long mill){
		if(timeRunnable == null){
			timeRunnable = new TimeoutTask(this);
		}
		mainThreadHandler.postDelayed(timeRunnable, mill);
	}


	/**
	 * Lazily creates the single instance; the first call also builds mhandler, so it must happen
	 * on a thread with a Looper.
	 */
	public static ManweiSDK getInstance() {
		if (instance == null) {
			instance = new ManweiSDK();
		}
		return instance;
	}

	public boolean isInited() {
		return state.ordinal() >= SDKState.StateInited.ordinal();
	}

	public boolean isLogined() {
		return state.ordinal() >= SDKState.StateLogined.ordinal();
	}

	public void initSDK(Activity activity, MLSDKParams sdkParams) {
		initSDK(activity);
	}

	public void login() {
		// When the SDK is not inited, this call only initialises, with the game's activity, and
		// returns. login() must be called again to show the login UI.
		if (!isInited()) {
			initSDK(MLSDK.getInstance().getContext());
			return;
		}
		state = SDKState.StateLogin;
		// The listener keys on loginType: a weixin login forwards the code and solnomex values,
		// any other login forwards userToken with a fixed solnomex value.
		MelreDor.Login(context, new OnLoginListener() {
			@Override
			public void onSuccess(JSONObject values) {
				try {
					// State becomes StateLogined before parsing, so if userToken is absent
					// getString throws, the state still reads logged in, and no result callback
					// runs.
					state = SDKState.StateLogined;
					String loginType = values.optString("loginType");
					Map map = new HashMap();
					if(loginType!=null&&loginType.equals("weixin")){
						String wxcode = values.optString("code");
						String packId = values.optString("solnomex");
						map.put("code", wxcode);
						map.put("solnomex", packId);
					}else{
						String token = values.getString("userToken");
						map.put("userToken", token);
						map.put("solnomex", "solnomex");
					}
					MLSDK.getInstance().onResult(4, "Login success");
					MLSDK.getInstance().onLoginResult(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			

			@Override
			public void onFailure(int message) {
				MLSDK.getInstance().onResult(5, "Login fail");
			}
		});

	}
	
	/**
	 * Parses the server's login reply, e.g. {"regFlag":1,"userId":"42"}; regFlag 1 marks a new
	 * registration, which stores today's yyyyMMdd value as registerTime and reports the register
	 * event to AppLog and logEvent.
	 */
	public void loginResponse(String userID){
		try {
			JSONObject json = new JSONObject(userID);
			int registerFlag = json.optInt("regFlag");
			channel_UserId = json.optString("userId");
			Log.d("MLSDK", "Register:"+registerFlag);
			if(isContainTouTiao){
				if(registerFlag==1){
					int registTime = getCurDayDate(System.currentTimeMillis());
					preferences.edit().putInt("registerTime", registTime).commit();
					AppLog.setUserUniqueID(channel_UserId);
					GameReportHelper.onEventRegister("phone", true);
					ManweiSDK.getInstance().logEvent("logRegister",null);
				}

                // The pending timeout and the previous ping timer are cancelled first, so a second
                // login does not leave two schedules running.
                if(timeRunnable!=null){
                    mainThreadHandler.removeCallbacks(timeRunnable);
                }

                if(timer!=null){
                    timer.cancel();
                    timer = null;
                }
                PingTask task = new PingTask(ManweiSDK.this);
                timer = new Timer();

                // A new Timer is built each time because a cancelled Timer cannot schedule again;
                // PingTask first runs firstPing ms after login.
                timer.schedule(task,firstPing);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports a purchase at once with no threshold check; amount/100 is integer division, so 650
	 * is reported as 6.
	 */
	public void ReportPay(JSONObject json){
		Log.d(TAG, "ReportPay:"+json.optInt("amount"));
		GameReportHelper.onEventPurchase("gift", json.optString("productName"), json.optString("productId"), 1, "wechat", "¥", true, json.optInt("amount")/100);
		ManweiSDK.getInstance().logEvent("logPay",json);
	}
	
	/**
	 * Asks the server, with the bid as source, whether purchases for this package are to be
	 * reported; onPostExecute hands the reply to dealTTData on the main thread.
	 */
	class RequestTTReporting extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				Map param = new HashMap();
				param.put("source", MLSDK.getInstance().getBid());
				Map header = new HashMap();
				Log.d(TAG, "doInBackground："+MLSDK.getInstance().getBid());
				String url = MLSDK.getInstance().getMainURL();

				// Without a main URL no request is sent and dealTTData receives null, which it
				// ignores.
				if(url != null){
					String ret1 = MLHttpUtils.sendPost(url+"/Adm/IData/GameDeduct/GameDeductAPI",param,header);
					Log.d(TAG, ret1);
					result = ret1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dealTTData(result);
		}
		
	}
	
    /**
     * Fetches the user's server-side charge and register data using the access token; isPayed
     * tells dealSixTTData whether a purchase is waiting to be reported.
     */
    class SixTTReporting extends AsyncTask<Void, Void, String>{
    	boolean isPayed;
    	
    	public SixTTReporting(boolean isPayed){
    		this.isPayed = isPayed;
    	}

		@Override
		protected String doInBackground(Void... arg0) {
			String result = null;
			try {
				Map param = new HashMap();
				param.put("accessToken", MLSDK.getInstance().getAccessToken());
				Map header = new HashMap();
				String url = MLSDK.getInstance().getMainURL();
				if(url != null){
					String ret1 = MLHttpUtils.sendPost(url+"/Adm/IData/API/tfuserdata",param,header);
					Log.d(TAG, ret1);
					result = ret1;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dealSixTTData(isPayed,result);
		}
    	
    }
    
    
    
    /**
     * Caches Charge, Charge1, the per-user Charge and RegDate in preferences for dealPayResult.
     * Only when isPayed is true is Charge1 compared with the bid's limit, and jsonData reported if
     * strictly greater: Charge1 1500 against 1000 reports, 1000 does not.
     */
    public void dealSixTTData(boolean isPayed,String result){
    	if(result!=null&&result!=""&&result!="null"){
			try {
				JSONObject json = new JSONObject(result);
				if(json.getInt("result")==200){
					JSONObject data = json.getJSONObject("data");
					int payprice = data.optInt("Charge");
					int registerTime = data.optInt("RegDate");
					int accumulatedPrice = data.optInt("Charge1");
					preferences.edit().putInt("Charge", payprice).commit();
					preferences.edit().putInt("Charge1", accumulatedPrice).commit();
					preferences.edit().putInt(channel_UserId, payprice).commit();
					// RegDate from the server replaces the registerTime stored by loginResponse,
					// so dealPayResult's same-day checks use the server's value.
					preferences.edit().putInt("registerTime", registerTime).commit();
					Log.d(TAG, "isPayed:"+isPayed);
					if(isPayed){
						int registerTimeCur = getCurDayDate(System.currentTimeMillis());
							int LimitPrice = getLeiChongPrice(MLSDK.getInstance().getBid());
							if(accumulatedPrice>LimitPrice){
									if(!MLSDK.getInstance().getMainURL().contains("silanggame")){
										ManweiSDK.getInstance().logEvent("logPay",jsonData);
										GameReportHelper.onEventPurchase("gift", jsonData.optString("productName"),jsonData.optString("productId"), 1, "wechat", "¥", true, jsonData.optInt("amount")/100);
									}else{
										ManweiSDK.getInstance().logEvent("logPay",jsonData);
										GameReportHelper.onEventPurchase("gift", jsonData.optString("productName"),jsonData.optString("productId"), 1, "wechat", "¥", true, jsonData.optInt("amount")/100);
									}
							}
					}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    

	/**
	 * Holds the SDK weakly so a pending post does not keep it alive; when run it refreshes the
	 * cached charge data with isPayed false, so nothing is reported.
	 */
	static class TimeoutTask implements Runnable
	{
		private WeakReference<ManweiSDK> sdk=null;
		TimeoutTask(ManweiSDK sdk)
		{
			this.sdk=new WeakReference<ManweiSDK>(sdk);
		}
		
		public void run() {
			
			SixTTReporting task = sdk.get().new SixTTReporting(false);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});

			
		}
	}



	/**
	 * 头条平台最低累充数
	 */
	public static int getLeiChongPrice(String bid)
	{
		// The limit stays 1000 when the bid lacks _sbxg or the text after it cannot be parsed.
		// Otherwise the digits between _sbxg and the next underscore are multiplied by 100:
		// "x_sbxg30_y" leaves "30_y", giving 3000. For "x_sbxg_30" the rest starts with an
		// underscore and 1000 stays; with no later underscore, substring(0, -1) throws and the
		// catch keeps 1000.
		int limitPrice=1000;
		try {
			int startPos = bid.indexOf("_sbxg");
			if(startPos==-1){
				return limitPrice;
			}
			String handleStr = bid.substring(startPos+5);
			if(!handleStr.startsWith("_")){
				int cur = handleStr.indexOf("_");
				String price = handleStr.substring(0, cur);
				limitPrice = Integer.valueOf(price)*100;
			}

		} catch (Exception e) {
		}
		Log.d(TAG, "litmit price:"+limitPrice);
		return limitPrice;
	}

	//充值
	public void toChannelPayExt(Activity activity, MLPayParams payParams, Map extData){
		// Order creation is left wholly to MelreDorPay; confirmation comes later through
		// checkOrder.
		MelreDorPay.getInstance().toGetOrder(activity, payParams, extData);
	} 
	Handler mhandler;

	/**
	 * Returns the date in the device's default zone as yyyyMMdd digits in one int, so two times on
	 * the same calendar day compare equal; registerTime is kept in this form.
	 */
	private int getCurDayDate(long time){
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
		String date = s.format(new Date(time));
		return Integer.parseInt(date);
	}
	public void exit(){
		// ExitTask runs on the main thread through MLSDK.
		MLSDK.getInstance().runOnMainThread(new ExitTask(this));
	}


	//充值接口
	public void checkOrder(final MLPayParams payParams){
		// Orders are polled only with the TouTiao integration on; otherwise nothing is checked
		// here.
		if(isContainTouTiao){
			Log.d(TAG, "checkOrder");
			final String orderId = payParams.getOrderID();
			final OrderFind find = new OrderFind(orderId);
			boolean start;
			synchronized (list) {
				list.add(find);
				start = !polling;
				polling = true;
			}

			// Only an order queued while no poll runs starts the polling thread. Later orders join
			// the list that the running loop already walks.
			if(start){
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Waits 25 seconds before the first check, then 20 seconds between
							// passes.
							Thread.sleep(25*1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						while(true){
							for(int i=0;i<list.size();i++){
								OrderFind order = (OrderFind) list.get(i);
								// Each pass counts one attempt per order, and an order is dropped
								// after its 25th attempt, so an unconfirmed order is checked for
								// about 25 + 24×20 = 505 seconds plus request time.
								order.setCount(order.getCount()+1);
								Map param = new HashMap();
								param.put("orderId", order.getOrderId());
								param.put("channelId", MLSDK.getInstance().getCurrChannel()+"");
								Map header = MLHttpUtils.getHeaderParams();
								// The request is signed over its params and headers with the app
								// key, and the signature is sent as X-App-Sign.
								String token = MLHttpUtils.Sign(param,header,MLSDK.getInstance().getAppKey());
								header.put("X-App-Sign", token);
								String res = MLHttpUtils.sendPost(MLSDK.getInstance().getMainURL()+"/payment/pay/checkorder", param, header);
								Log.d(TAG, "result:"+res);
								if(res!=null){
									try {
										JSONObject jo = new JSONObject(res);
										int result = jo.optInt("result");
										if(result == 200){
											// A confirmed order leaves the list and its reply goes
											// to mhandler, which runs dealPayResult on mhandler's
											// thread; i steps back so the element shifted into
											// slot i is not skipped. extOrderId keeps the id in
											// case the payload lacks one.
											extOrderId = order.getOrderId();
											list.remove(i);
											i--;
											Message msg = new Message();
											msg.what = PAY_FINISH;
											msg.obj = res;
											if(mhandler!=null)
												mhandler.sendMessage(msg);
										}
									} catch (JSONException e) {
									}
								}
							}
							// A second sweep removes orders that reached 25 attempts; confirmed
							// ones were already removed by the first loop.
							for(int i=0;i<list.size();i++){
								OrderFind order = (OrderFind) list.get(i);
								if(order.getCount()==25){
									list.remove(i);
									i--;
								}
							}
							// Testing emptiness and clearing polling under the lock checkOrder
							// uses means an order added at this moment is either seen by the next
							// pass or starts a new thread.
							synchronized (list) {
								if(list.size()==0){
									polling = false;
									return;
								}
							}
							try {
								Thread.sleep(20*1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					}
				});

				thread.start();


			}



		}
	}



	/**
	 * 订单查询集合
	 */
	List list = Collections.synchronizedList(new ArrayList());
	// True while the polling thread runs; read and changed only under the list's lock.
	private boolean polling;
	/**
	 * Message code that mhandler's switch routes to dealPayResult.
	 */
	private final int PAY_FINISH = 100100;

	private ManweiSDK() {
		dataMape = new HashMap();
		// new Handler() binds to the Looper of the thread creating the instance, so pay results
		// are handled on that thread.
		mhandler = new Handler(){


			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				 case PAY_FINISH:
				dealPayResult(msg.obj.toString());
				break;

				 }
				

				
			}
			
		};
	}
	String extOrderId;
	
	/**
	 * Expects the checkorder reply as {"data":{"data":"..."}}, where the inner data is itself a
	 * JSON string holding orderId, amount, productName and productId.
	 */
	final void dealPayResult(String res){
		
		try {
			JSONObject jobj = new JSONObject(res);
			JSONObject data = jobj.getJSONObject("data");
			String jdata = data.getString("data");

			JSONObject json = new JSONObject(jdata);
			// Saved so delayed checks can report this order later; a newer payment overwrites it.
			jsonData = json;
			int registerTime = preferences.getInt("registerTime", 0);
			int current_date = getCurDayDate(System.currentTimeMillis());
			
			//判断是否由服务端上报充值
			if(isServcePayReport)
			{
				// On the server-report path the client only sends a paySuc command with amount and
				// orderId to HttpReportTask.
				HttpReportTask task = new HttpReportTask();
				int payAmount = json.optInt("amount");
				Map dataMap = new HashMap();
				dataMap.put("cmd", "paySuc");
				dataMap.put("amount", payAmount+"");
				// Prefers the payload's orderId and falls back to the id polling confirmed;
				// optString returns an empty string for a missing key, so the length test decides.
				if(json.optString("orderId")!=null&&json.optString("orderId").length()>0){
					dataMap.put("orderId", json.optString("orderId"));
				}else{
					dataMap.put("orderId", extOrderId);
				}
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Map[]{dataMap});
			}else{
				String sourceId = MLSDK.getInstance().getBid();
				Log.d(TAG, "dealPayResult");
				// Bids containing _sbhx_ report every purchase.
				if(sourceId!=null&&sourceId.contains("_sbhx_")){
					ManweiSDK.getInstance().logEvent("logPay",json);
					GameReportHelper.onEventPurchase("gift", json.optString("productName"), json.optString("productId"), 1, "wechat", "¥", true, json.optInt("amount")/100);
				}else if(sourceId!=null&&(sourceId.contains("_sbxg")||sourceId.contains("ttsys"))){
					// For _sbxg or ttsys bids the cached total Charge1 must exceed the bid's
					// limit; the cached values come from the last dealSixTTData and default to 0.
					int paypriceCur = preferences.getInt(channel_UserId, 0);
					int paypriceAllCur = preferences.getInt("Charge1", 0);
					Log.d(TAG, "price:"+paypriceCur);
					int pay_limit = getLeiChongPrice(MLSDK.getInstance().getBid());
					Log.d(TAG, "price:"+paypriceCur);
					Log.d(TAG, "LimitPrice:"+pay_limit);
					if(paypriceAllCur>pay_limit){
							// Unless the main URL contains silanggame the purchase is reported
							// once over the limit; with it, the purchase is reported only when
							// registerTime equals today's value.
							if(!MLSDK.getInstance().getMainURL().contains("silanggame")){
                                ManweiSDK.getInstance().logEvent("logPay",json);
                                GameReportHelper.onEventPurchase("gift", json.optString("productName"),json.optString("productId"), 1, "wechat", "¥", true, json.optInt("amount")/100);
                            }else{
								if(sourceId.contains("ttsys")&&paypriceAllCur>1000&&registerTime==current_date){
                                        ManweiSDK.getInstance().logEvent("logPay",json);
                                        GameReportHelper.onEventPurchase("gift", json.optString("productName"),json.optString("productId"), 1, "wechat", "¥", true, json.optInt("amount")/100);

								}else if(registerTime==current_date){
									ManweiSDK.getInstance().logEvent("logPay",json);
									GameReportHelper.onEventPurchase("gift", json.optString("productName"), json.optString("productId"), 1, "wechat", "¥", true, json.optInt("amount")/100);
								}
							}
					}else{
						// Below the limit, the check is retried once 80 seconds later with fresh
						// server totals; SixTTReporting(true) lets dealSixTTData report jsonData
						// if Charge1 now exceeds the limit. This Handler binds to the current
						// thread's Looper, here mhandler's thread.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								SixTTReporting sixt = ManweiSDK.getInstance().new SixTTReporting(true);
								sixt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[] {});
								
							}
						}, 80*1000);
						
					}
				}else if(isContainTouTiao){
					// payReport caches the server's decision: "true" reports at once, "" asks the
					// server through RequestTTReporting, and "false" reports nothing.
					String payReport = preferences.getString("payReport", "");
					Log.d(TAG, "PayReport:"+payReport);
					if(payReport.equals("true")){
						GameReportHelper.onEventPurchase("gift", json.optString("productName"), json.optString("productId"), 1, "wechat", "¥", true, json.optInt("amount")/100);
						ManweiSDK.getInstance().logEvent("logPay",json);
					}else if(payReport.equals("")){
						RequestTTReporting ttReport = new RequestTTReporting();
						ttReport.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
					}
				}
			}


			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	Map dataMape;

	/**
	 * Stores the server's IsDeduct answer in payReport, true as "false" and false as "true", so
	 * later purchases skip the request; when reporting is allowed it also reports the pending
	 * jsonData.
	 */
	public void dealTTData(String result){
		if(result!=null&&result!=""&&result!="null"){
			try {
				JSONObject jobj = new JSONObject(result);
				if(jobj.getInt("result")==200){
					JSONObject data = jobj.getJSONObject("data");
					boolean isReport = data.getBoolean("IsDeduct");
					if (isReport) {
						preferences.edit().putString("payReport", "false").commit();
					} else {
						preferences.edit().putString("payReport", "true").commit();
						if(jsonData!=null){
                            ManweiSDK.getInstance().logEvent("logPay",jsonData);
                            GameReportHelper.onEventPurchase("gift", jsonData.optString("productName"), jsonData.optString("productId"), 1, "wechat", "¥", true, jsonData.optInt("amount")/100);
                        }
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Builds the LogTask params: channel id, IMEI, and packId, the bid after its first underscore,
	 * so "12_abc_d" gives "abc_d" and a bid without one stays whole since indexOf gives -1. Pay
	 * events add product fields and amount/100; other names send no eventName.
	 */
	private void logEvent(String eventName,JSONObject data){
		try {
			Map map = new HashMap();
			int channelId = MelreDorSDK.getInstance().getCurrChannel();
			map.put("channelId", channelId+"");

			String bid = MelreDorSDK.getInstance().getCurrChannelBid();
			if(bid!=null){
				bid = bid.substring(bid.indexOf("_")+1);
			}
			map.put("imei", MelreDorSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
			map.put("packId", bid);
			// data must be non-null for logPay; a null throws inside the try and the event is
			// dropped.
			if(eventName.equals("logPay")){
				map.put("eventName", "logPay");
				map.put("productName",data.optString("productName"));
				map.put("productId",data.optString("productId"));
				map.put("amount",(data.optInt("amount")/100)+"");
			}else if(eventName.equals("logRegister")){
				map.put("eventName", "logRegister");
			}
			LogTask logTask = new LogTask(MLSDK.getInstance().getContext(),map);
			logTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only logs the data: the server name if present, otherwise the event, server and role ids
	 * from the map; nothing is forwarded.
	 */
	public void submitExtraData(MLUserExtraData userExtraData) {
		Log.d(TAG, "submitExtraData");
		if(userExtraData.getServerName()!=null&&userExtraData.getServerName().length()>0){
			Log.d(TAG, "serverName:"+userExtraData.getServerName());
		}else{
			Map values = userExtraData.getMapUserExtraData();
			Log.d(TAG, "eventName:"+values.get("eventName"));
			Log.d(TAG, "serviceId:"+values.get("serverId"));
			Log.d(TAG, "roleId:"+values.get("roleId"));
		}

	}


}
