/*
 * Stand-in for the HiAI NLU engine, the app com.huawei.hiai that serves INLUService on a device.
 * The engine itself is not rebuilt: each of the five calls reads the request's text and answers
 * its words, split with ICU's BreakIterator; a request without text answers INVALID_PARAM.
 */
package com.huawei.hiai.engine;

import android.icu.text.BreakIterator;
import android.os.RemoteException;

import com.huawei.hiai.nlu.sdk.NLUConstants;
import com.huawei.hiai.nlu.service.INLUCallback;
import com.huawei.hiai.nlu.service.INLUService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NLUEngine extends INLUService.Stub {

    @Override
    public String getWordSegment(String text, INLUCallback callback) throws RemoteException {
        return answer(text, callback);
    }

    @Override
    public String getWordPos(String text, INLUCallback callback) throws RemoteException {
        return answer(text, callback);
    }

    @Override
    public String getEntity(String text, INLUCallback callback) throws RemoteException {
        return answer(text, callback);
    }

    @Override
    public String getChatIntention(String text, INLUCallback callback) throws RemoteException {
        return answer(text, callback);
    }

    @Override
    public String getAssistantIntention(String text, INLUCallback callback) throws RemoteException {
        return answer(text, callback);
    }

    @Override
    public int systemInit() {
        return NLUConstants.ErrorCode.SUCCESS_RESULT;
    }

    private static String answer(String request, INLUCallback callback) throws RemoteException {
        String json;
        try {
            String text = new JSONObject(request).optString(NLUConstants.NLP_REQ_TEXT, "");
            if (text.isEmpty()) {
                json = result(NLUConstants.ErrorCode.INVALID_PARAM, "text is missing").toString();
            } else {
                JSONArray words = new JSONArray();
                BreakIterator it = BreakIterator.getWordInstance();
                it.setText(text);
                for (int start = it.first(), end = it.next(); end != BreakIterator.DONE; start = end, end = it.next()) {
                    String word = text.substring(start, end).trim();
                    if (!word.isEmpty()) {
                        words.put(word);
                    }
                }
                json = result(NLUConstants.ErrorCode.SUCCESS_RESULT, "success").put("words", words).toString();
            }
        } catch (JSONException e) {
            json = "{\"code\":2,\"message\":\"request is not JSON\"}";
        }
        if (callback != null) {
            callback.onNluResult(json);
        }
        return json;
    }

    private static JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }
}
