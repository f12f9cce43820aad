package com.huawei.hiai.nlu.model;

import com.huawei.hiai.nlu.sdk.LogUtil;
import com.huawei.hiai.nlu.sdk.NLUConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseResult {
	private int code;
	private String message;
	private String jsonRes;

	public ResponseResult() {

	}

	public ResponseResult(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * @return the jsonRes
	 */
	public String getJsonRes() {
		return jsonRes;
	}

	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	public static ResponseResult parserResult(String jsonRes) {
		ResponseResult result = new ResponseResult();
		if (null != jsonRes) {
			try {
				result.jsonRes = jsonRes;
				result.code = NLUConstants.ErrorCode.SYSTEM_ERROR;
				JSONObject jo = new JSONObject(jsonRes);
				result.code = jo.getInt("code");
				result.message = jo.getString("message");
				if(result.getCode() != NLUConstants.ErrorCode.SUCCESS_RESULT){
					LogUtil.e("ResponseResult", "get ResponseResult fail. errorCode=" + result.getCode());
					LogUtil.e("ResponseResult", "get ResponseResult fail. message=" + result.getMessage());
				}
			} catch (JSONException e) {
				// On a parse failure jsonRes stays set, and code stays SYSTEM_ERROR
				// if "code" itself could not be read.
				LogUtil.e("ResponseResult", "ResponseResult parserResult.");
			}
		} else {
			// A null reply, which the local service wrappers return when unbound or after a remote
			// error, becomes SYSTEM_ERROR.
			result.code = NLUConstants.ErrorCode.SYSTEM_ERROR;
		}
		return result;
	}
}
