/*
 * Keeps one process-wide connection to the NLU service in the com.huawei.hiai package and forwards
 * each text request to it over the INLUService binder interface. bindService(Context, listener,
 * isLoadModel) must be called first to store the context and start binding; the connection arrives
 * later in mConnection, which stores the binder, optionally runs systemInit and tells the
 * listener. Each request method calls bindService() again and returns the service's string reply,
 * or null while unbound or after a RemoteException. A non-null result listener is wrapped by
 * createINLUCallBack so service replies reach it as parsed ResponseResult objects.
 */
package com.huawei.hiai.nlu.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.nlu.model.ResponseResult;
import com.huawei.hiai.nlu.service.INLUCallback;
import com.huawei.hiai.nlu.service.INLUService;

public class NLUAPILocalService {
	private static final String TAG = NLUAPILocalService.class.getSimpleName();
	private static NLUAPILocalService mAPIService = null;

	public static final NLUAPILocalService getInstance() {
		if (mAPIService == null) {
			synchronized (NLUAPILocalService.class) {
				if (mAPIService == null) {
					mAPIService = new NLUAPILocalService();
				}
			}
		}
		return mAPIService;
	}

	private NLUAPILocalService() {

	}

	/**
	 * Set only by onServiceConnected and cleared on disconnect or unBindService; null means not
	 * bound, and every request checks it through isBind.
	 */
	private INLUService nluService;
	private Context context = null;
	private OnResultListener<Integer> listener = null;
	/**
	 * When true, systemInit loads the model as soon as the connection arrives.
	 */
	private boolean isLoadModel = false;

	private boolean isBind() {
		if (nluService != null) {
			return true;
		} else {
			LogUtil.i(TAG, "NLPAPILocalService is not binded.");
			return false;
		}
	}

	public void bindService(Context context,
			OnResultListener<Integer> listener, boolean isLoadModel) {
		this.isLoadModel = isLoadModel;
		this.listener = listener;
		if (context != null) {
			this.context = context;
			bindService();
		}
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.i(TAG, "onServiceConnected...");
			nluService = INLUService.Stub.asInterface(service);
			// Both flags are read from the singleton, which is this same instance, so the listener
			// notified here is the one stored by bindService.
			if (null != mAPIService) {
				if (mAPIService.isLoadModel) {
					systemInit();
				}
				if (null != mAPIService.listener) {
					listener.onResult(NLUConstants.ErrorCode.SUCCESS_RESULT);
				}

			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.i(TAG, "onServiceDisconnected...");
			// Clearing the reference makes the next request start a new bind.
			nluService = null;
		}
	};

	/**
	 * Context.bindService delivers the connection asynchronously, so right after a fresh bind
	 * isBind usually still returns false and the caller gets null; requests only go through once
	 * onServiceConnected has set nluService.
	 */
	private boolean bindService() {
		if (context == null) {
			LogUtil.e(TAG, "local service not init.");
		}
		if (nluService == null) {
			try {
				boolean ret;
				LogUtil.i(TAG, "start bind NLPAPILocalService.");
				Intent intent = new Intent(
						NLUConstants.BIND_NLP_SERVICE_ACTION);
				intent.setPackage(NLUConstants.BIND_NLP_SERVICE_PACKAGE);
				ret = context.bindService(intent, mConnection,
						Context.BIND_AUTO_CREATE);
				LogUtil.i(TAG, "bind service ret : " + ret);
			} catch (Exception e) {
				LogUtil.e(TAG, "bindService err", e);
			}
		} else {
			LogUtil.i(TAG, "service is already binded.");
		}
		return isBind();
	}

	/**
	 * Unbinds only when a context was stored, and always drops nluService so later calls try to
	 * bind again.
	 */
	public void unBindService() {
		if (context != null) {
			context.unbindService(mConnection);
		}
		nluService = null;
	}

	/**
	 * 分词
	 *
	 */
	public String getWordSegment(String message,
			OnResultListener<ResponseResult> listener) {
		String s = null;
		try {
			// An unbound service yields null, which ResponseResult.parserResult turns into
			// SYSTEM_ERROR for NLUAPIService callers.
			if (!bindService()) {
				return null;
			}
			INLUCallback ica = createINLUCallBack(listener);
			s = nluService.getWordSegment(message, ica);
			LogUtil.d(TAG, "getWordSegment :" + s);
		} catch (RemoteException e) {
			LogUtil.e(TAG, "getWordSegment err:", e);
			s = null;
		}
		return s;
	}

	/**
	 * 获取词性
	 *
	 */
	public String getWordPos(String message,
			OnResultListener<ResponseResult> listener) {
		String s = null;
		try {
			if (!bindService()) {
				return null;
			}
			INLUCallback ica = createINLUCallBack(listener);
			s = nluService.getWordPos(message, ica);
			LogUtil.d(TAG, "getWordPos :" + s);
		} catch (RemoteException e) {
			LogUtil.e(TAG, "getWordPos err:", e);
			s = null;
		}
		return s;
	}

	/**
	 * 获取实体
	 *
	 */
	public String getEntity(String message,
			OnResultListener<ResponseResult> listener) {
		String s = null;
		try {
			if (!bindService()) {
				return null;
			}
			INLUCallback ica = createINLUCallBack(listener);
			s = nluService.getEntity(message, ica);
			LogUtil.d(TAG, "getEntity :" + s);
		} catch (RemoteException e) {
			LogUtil.e(TAG, "getEntity err:", e);
			s = null;
		}
		return s;
	}

	/**
	 * 聊天意图
	 *
	 */
	public String getChatIntention(String message,
			OnResultListener<ResponseResult> listener) {
		String s = null;
		try {
			if (!bindService()) {
				return null;
			}
			INLUCallback ica = createINLUCallBack(listener);
			s = nluService.getChatIntention(message, ica);
			LogUtil.d(TAG, "getChatIntention :" + s);
		} catch (RemoteException e) {
			LogUtil.e(TAG, "getChatIntention err:", e);
			s = null;
		}
		return s;
	}

	public String getAssistantIntention(String message,
			OnResultListener<ResponseResult> listener) {
		String s = null;
		try {
			if (!bindService()) {
				return null;
			}
			INLUCallback ica = createINLUCallBack(listener);
			s = nluService.getAssistantIntention(message, ica);
			LogUtil.d(TAG, "getAssistantIntention :" + s);
		} catch (RemoteException e) {
			LogUtil.e(TAG, "getAssistantIntention err:", e);
			s = null;
		}
		return s;
	}

	/**
	 *
	 * 模型初始化
	 *
	 * @return 服务返回值，失败时返回-1
	 */
	public int systemInit() {
		// A return of -1 covers both a failed bind and a RemoteException; any other value comes
		// from the service.
		int ret = -1;
		try {
			if (!bindService()) {
				LogUtil.e(TAG, "systemInit bindService err:");
				return -1;
			}
			ret = nluService.systemInit();
			LogUtil.d(TAG, "systemInit :" + ret);
		} catch (RemoteException e) {
			LogUtil.e(TAG, "systemInit err:", e);
			ret = -1;
		}
		return ret;
	}

	private INLUCallback createINLUCallBack(
			final OnResultListener<ResponseResult> listener) {
		INLUCallback ica = null;
		// With no listener the service gets a null callback, and only the returned string carries
		// the result.
		if (listener != null)
			ica = new INLUCallback.Stub() {

				@Override
				public void onNluResult(String json) throws RemoteException {
					// The reply JSON is parsed before the listener sees it, so a null reply still
					// arrives as a ResponseResult carrying SYSTEM_ERROR.
					ResponseResult result = ResponseResult.parserResult(json);
					listener.onResult(result);
				}
			};
		return ica;
	}
}
