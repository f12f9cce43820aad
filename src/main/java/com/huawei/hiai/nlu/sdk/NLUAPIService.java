package com.huawei.hiai.nlu.sdk;

import android.content.Context;

import com.huawei.hiai.nlu.model.ResponseResult;

/**
 * HiNLU对外提供的统一接口类<br>
 *
 */
public class NLUAPIService
{

    /**
     * 日志标签.<br>
     */
    private static final String TAG = NLUAPIService.class.getSimpleName();

    /**
     * 类唯一实例对象.<br>
     */
    private static NLUAPIService mAPIService = null;

    /**
     * 获取当前类在本进程中的唯一实例.<br>
     *
     * @return NLUAPIService 对象
     */
    public static final NLUAPIService getInstance()
    {
        // Created lazily once per process, using the same pattern as NLUAPILocalService.
        if (mAPIService == null)
        {
            synchronized (NLUAPIService.class)
            {
                if (mAPIService == null)
                {
                    mAPIService = new NLUAPIService();
                }
            }
        }
        return mAPIService;
    }

    /*
     * 初始化本地服务
     */
    public void init(Context context,OnResultListener<Integer> listener,boolean isLoadModel)
    {
    	// Binding is asynchronous. The listener receives 0 only after the connection is up, and
    	// requests made before that return code 4.
    	NLUAPILocalService.getInstance().bindService(context, listener, isLoadModel);
    }

    /**
     * 根据请求的类型获取相应类型的分词结果.<br>
     * @param jsonText  请求结构体，json格式<br>
     * @param reqType   1 -- 云端 <br>
     *                  0 -- 本地 <br>
     *                  2 -- 云端和本地<br>
     *                  目前只支持本地<br>
     * @return 分词结果，jsonText为null时返回null <br>
     */
    public ResponseResult getWordSegment(String jsonText, int reqType)
    {
        // A null listener means no callback is sent to the service.
        return this.getWordSegment(jsonText, reqType, null);
    }

    /**
     * 根据请求的类型获取相应类型的分词结果.<br>
     * @param jsonText  请求结构体，json格式<br>
     * @param reqType   1 -- 云端 <br>
     *                  0 -- 本地 <br>
     *                  2 -- 云端和本地<br>
     *                  目前只支持本地<br>
     * @param listener  分词完成后会回调<br>
     * @return 分词结果，jsonText为null时返回null <br>
     */
    public ResponseResult getWordSegment(String jsonText, int reqType, OnResultListener<ResponseResult> listener)
    {
    	// Null text returns null without contacting the service.
    	if (jsonText != null) {
            ResponseResult rs = null;
            // Only REQUEST_TYPE_LOCAL (0) reaches the service. Cloud (1), cloud plus local (2) and
            // any other value get INVALID_PARAM (2) without a call.
            if (reqType == NLUConstants.REQUEST_TYPE_LOCAL) {
            	String s = NLUAPILocalService.getInstance().getWordSegment(jsonText, listener);
            	// A null string from the local service (not connected, or a remote error) yields
            	// code 4, never null.
            	rs = ResponseResult.parserResult(s);
            } else {
                LogUtil.w(TAG, "Now only supprot local invoke type!");
                rs = new ResponseResult(NLUConstants.ErrorCode.INVALID_PARAM, "reqType invalid");
            }
            return rs;
		}
		return null;
    }

    /**
     * 根据请求的类型获取相应类型的词性结果.<br>
     * @param jsonText  请求结构体，json格式<br>
     * @param reqType   1 -- 云端 <br>
     *                  0 -- 本地 <br>
     *                  2 -- 云端和本地<br>
     *                  目前只支持本地<br>
     * @return 词性结果，jsonText为null时返回null <br>
     */
    public ResponseResult getWordPos(String jsonText, int reqType)
    {
    	// A null listener means no callback is sent to the service.
    	return this.getWordPos(jsonText, reqType, null);
    }

    /**
     * 根据请求的类型获取相应类型的词性结果.<br>
     * @param jsonText  请求结构体，json格式<br>
     * @param reqType   1 -- 云端 <br>
     *                  0 -- 本地 <br>
     *                  2 -- 云端和本地<br>
     *                  目前只支持本地<br>
     * @param listener  结果返回后会回调<br>
     * @return 词性结果，jsonText为null时返回null <br>
     */
    public ResponseResult getWordPos(String jsonText, int reqType, OnResultListener<ResponseResult> listener)
    {
    	// Same rules as getWordSegment: null text gives null, a non-local type gives
    	// INVALID_PARAM, and a failed call gives code 4.
    	if (jsonText != null) {
    		ResponseResult rs = null;
    		if (reqType == NLUConstants.REQUEST_TYPE_LOCAL) {
    			String s = NLUAPILocalService.getInstance().getWordPos(jsonText, listener);
    			rs = ResponseResult.parserResult(s);
    		} else {
    			LogUtil.w(TAG, "Now only supprot local invoke type!");
    			rs = new ResponseResult(NLUConstants.ErrorCode.INVALID_PARAM, "reqType invalid");
    		}
    		return rs;
    	}
    	return null;
    }

    /**
     * 根据请求的类型获取相应类型的实体结果.<br>
     * 
     * @param jsonText  请求结构体，json格式<br>
     *                  目前只支持本地<br>
     * @param reqType   1 -- 云端 <br>
     *                  0 -- 本地 <br>
     *                  2 -- 云端和本地<br>
     * @return 实体结果，jsonText为null时返回null <br>
     */
    public ResponseResult getEntity(String jsonText,int reqType)
    {
    	return this.getEntity(jsonText, reqType, null);
    }

    /**
     * 根据请求的类型获取相应类型的实体结果.<br>
     * 
     * @param jsonText  请求结构体，json格式<br>
     *                  目前只支持本地<br>
     * @param reqType   1 -- 云端 <br>
     *                  0 -- 本地 <br>
     *                  2 -- 云端和本地<br>
     * @return 实体结果，jsonText为null时返回null <br>
     */
    public ResponseResult getEntity(String jsonText,int reqType,OnResultListener<ResponseResult> listener)
    {
    	// Same rules as getWordSegment: null text gives null, a non-local type gives
    	// INVALID_PARAM, and a failed call gives code 4.
    	if (jsonText != null) {
    		ResponseResult rs = null;
    		if (reqType == NLUConstants.REQUEST_TYPE_LOCAL) {
    			String s = NLUAPILocalService.getInstance().getEntity(jsonText, listener);
    			rs = ResponseResult.parserResult(s);
    		} else {
    			LogUtil.w(TAG, "Now only supprot local invoke type!");
    			rs = new ResponseResult(NLUConstants.ErrorCode.INVALID_PARAM, "reqType invalid");
    		}
    		return rs;
    	}
    	return null;
    }

    /**
     * 获取聊天意图
     *
     * @param jsonText  请求结构体，json格式<br>
     *                  目前只支持本地<br>
     * @param reqType   1 -- 云端 <br>
     *                  0 -- 本地 <br>
     *                  2 -- 云端和本地<br>
     * @return 聊天意图结果，jsonText为null时返回null <br>
     */
    public ResponseResult getChatIntention(String jsonText,int reqType)
    {
    	return this.getChatIntention(jsonText, reqType, null);
    }

    /**
     * 获取聊天意图
     * 
     * @param jsonText  请求结构体，json格式<br>
     *                  目前只支持本地<br>
     * @param reqType   1 -- 云端 <br>
     *                  0 -- 本地 <br>
     *                  2 -- 云端和本地<br>
     * @return 聊天意图结果，jsonText为null时返回null <br>
     */
    public ResponseResult getChatIntention(String jsonText,int reqType,OnResultListener<ResponseResult> listener)
    {
    	// Same rules as getWordSegment: null text gives null, a non-local type gives
    	// INVALID_PARAM, and a failed call gives code 4.
    	if (jsonText != null) {
    		ResponseResult rs = null;
    		if (reqType == NLUConstants.REQUEST_TYPE_LOCAL) {
    			String s = NLUAPILocalService.getInstance().getChatIntention(jsonText, listener);
    			rs = ResponseResult.parserResult(s);
    		} else {
    			LogUtil.w(TAG, "Now only supprot local invoke type!");
    			rs = new ResponseResult(NLUConstants.ErrorCode.INVALID_PARAM, "reqType invalid");
    		}
    		return rs;
    	}
    	return null;
    }

    /**
     * 语音助手意图识别
     *
     * @param jsonText  请求结构体，json格式<br>
     *                  目前只支持本地<br>
     * @param reqType   1 -- 云端 <br>
     *                  0 -- 本地 <br>
     *                  2 -- 云端和本地<br>
     * @return 意图识别结果，jsonText为null时返回null <br>
     */
    public ResponseResult getAssistantIntention(String jsonText,int reqType)
    {
    	return this.getAssistantIntention(jsonText, reqType, null);
    }

    /**
     * 语音助手意图识别
     * 
     * @param jsonText  请求结构体，json格式<br>
     *                  目前只支持本地<br>
     * @param reqType   1 -- 云端 <br>
     *                  0 -- 本地 <br>
     *                  2 -- 云端和本地<br>
     * @return 意图识别结果，jsonText为null时返回null <br>
     */
    public ResponseResult getAssistantIntention(String jsonText,int reqType,OnResultListener<ResponseResult> listener)
    {
    	// Same rules as getWordSegment: null text gives null, a non-local type gives
    	// INVALID_PARAM, and a failed call gives code 4.
    	if (jsonText != null) {
    		ResponseResult rs = null;
    		if (reqType == NLUConstants.REQUEST_TYPE_LOCAL) {
    			String s = NLUAPILocalService.getInstance().getAssistantIntention(jsonText, listener);
    			rs = ResponseResult.parserResult(s);
    		} else {
    			LogUtil.w(TAG, "Now only supprot local invoke type!");
    			rs = new ResponseResult(NLUConstants.ErrorCode.INVALID_PARAM, "reqType invalid");
    		}
    		return rs;
    	}
    	return null;
    }

    /**
     * apk销毁时调用此函数 <br>
     */
    public void onDestroy()
    {
        // Unbinds the service. Later requests bind again using the context kept from init.
        NLUAPILocalService.getInstance().unBindService();
    }

} //  class NLUAPIService
