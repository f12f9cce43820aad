/*
 * Tests NLUAPIService against an NLUEngine that is registered for the SDK's bind intent through
 * NLUExample.installEngine and that records systemInit in events. Tests that need a connection
 * call init and then idle the main looper, and After calls onDestroy once each test is done. The
 * requests list holds the five listener-taking request methods, so each rule is checked against
 * every one of them. The last test bypasses the SDK and drives INLUService and INLUCallback
 * through binders that are not local, which exercises their Parcel marshalling.
 */
package com.huawei.hiai.nlu.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hiai.engine.NLUEngine;
import com.huawei.hiai.nlu.model.ResponseResult;
import com.huawei.hiai.nlu.service.INLUCallback;
import com.huawei.hiai.nlu.service.INLUService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Binding, the five requests and their rules, and unbinding, through NLUAPIService, with the
 * stand-in engine installed as a device would.
 */
@RunWith(RobolectricTestRunner.class)
public class NLUAPIServiceTest {
    private static final String REQUEST = "{\"text\":\"hello world\"}";
    private static final String WORDS = "[\"hello\",\"world\"]";

    /** One of the five requests, in the form that takes a listener. */
    private interface Request {
        ResponseResult send(String jsonText, int reqType, OnResultListener<ResponseResult> listener);
    }

    private final NLUAPIService nlu = NLUAPIService.getInstance();
    /**
     * Method references to the three-argument overloads, matched to Request's signature.
     */
    private final List<Request> requests = Arrays.asList(nlu::getWordSegment, nlu::getWordPos, nlu::getEntity,
            nlu::getChatIntention, nlu::getAssistantIntention);
    private final List<String> events = new ArrayList<>();

    @Before
    public void installEngine() {
        NLUExample.installEngine(new NLUEngine() {
            @Override
            public int systemInit() {
                // The event is recorded before super runs, so its place in events relative to
                // "connected" shows that the model loads before the listener is told.
                events.add("systemInit");
                return super.systemInit();
            }
        });
    }

    @After
    public void destroy() {
        nlu.onDestroy();
    }

    private void initAndConnect() {
        nlu.init(RuntimeEnvironment.getApplication(), code -> events.add("connected " + code), true);
        // The bind is delivered on the main looper; without this idle no request sees a
        // connection.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initLoadsTheModelThenTellsTheListener() {
        initAndConnect();
        // The order proves that init runs systemInit before it calls the listener, which here
        // receives code 0.
        assertEquals(Arrays.asList("systemInit", "connected 0"), events);
    }

    @Test
    public void eachRequestReturnsTheEnginesResultAndGivesItToTheListener() throws Exception {
        initAndConnect();
        for (Request request : requests) {
            List<ResponseResult> heard = new ArrayList<>();
            ResponseResult result = request.send(REQUEST, NLUConstants.REQUEST_TYPE_LOCAL, heard::add);
            assertEquals(0, result.getCode());
            assertEquals("success", result.getMessage());
            assertEquals(WORDS, new JSONObject(result.getJsonRes()).getJSONArray("words").toString());
            // heard is read with no idling in between, so the listener must have been called
            // before send returned.
            assertEquals(result.getJsonRes(), heard.get(0).getJsonRes());
        }
        // The two-argument overload, which takes no listener, returns the same success code.
        assertEquals(0, nlu.getWordSegment(REQUEST, NLUConstants.REQUEST_TYPE_LOCAL).getCode());
    }

    @Test
    public void nullTextOtherTypesAndAnUnboundServiceAreAnsweredWithoutTheEngine() {
        // Without an idle of the main looper the bind is never delivered, so the last assertion in
        // the loop meets an unbound service.
        nlu.init(RuntimeEnvironment.getApplication(), null, false);
        for (Request request : requests) {
            // Null text gives a null result instead of a ResponseResult.
            assertNull(request.send(null, NLUConstants.REQUEST_TYPE_LOCAL, null));
            // A non-local type is refused with INVALID_PARAM even though the text is valid.
            assertEquals(NLUConstants.ErrorCode.INVALID_PARAM, request.send(REQUEST, NLUConstants.REQUEST_TYPE_CLOUD, null).getCode());
            assertEquals(NLUConstants.ErrorCode.SYSTEM_ERROR, request.send(REQUEST, NLUConstants.REQUEST_TYPE_LOCAL, null).getCode());
        }
        // parserResult keeps text that does not parse as jsonRes and reports SYSTEM_ERROR.
        ResponseResult notJson = ResponseResult.parserResult("not json");
        assertEquals("not json", notJson.getJsonRes());
        assertEquals(NLUConstants.ErrorCode.SYSTEM_ERROR, notJson.getCode());
    }

    @Test
    public void afterOnDestroyARequestBindsAgain() {
        initAndConnect();
        nlu.onDestroy();
        // The first request after onDestroy fails with SYSTEM_ERROR but starts a new bind, which
        // the idle delivers, so the second request succeeds.
        assertEquals(NLUConstants.ErrorCode.SYSTEM_ERROR, nlu.getEntity(REQUEST, NLUConstants.REQUEST_TYPE_LOCAL).getCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, nlu.getEntity(REQUEST, NLUConstants.REQUEST_TYPE_LOCAL).getCode());
    }

    @Test
    public void serviceAndCallbackMarshalAcrossABinder() throws Exception {
        List<String> heard = new ArrayList<>();
        INLUCallback callback = INLUCallback.Stub.asInterface(remote(new INLUCallback.Stub() {
            @Override
            public void onNluResult(String value) {
                heard.add(value);
            }
        }));
        // Because of the wrapping in remote, asInterface returns a Proxy, so each call travels
        // through Parcels and onTransact.
        INLUService service = INLUService.Stub.asInterface(remote(new NLUEngine()));

        String result = service.getAssistantIntention(REQUEST, callback);
        assertEquals(WORDS, new JSONObject(result).getJSONArray("words").toString());
        assertEquals(Arrays.asList(result), heard);
        // An empty request object comes back as JSON with code 2, and the null callback crosses as
        // a null binder.
        assertEquals(2, new JSONObject(service.getChatIntention("{}", null)).getInt("code"));
        assertEquals(0, service.systemInit());
    }

    /** A binder that hands each transaction on to the given one but is not local to the caller. */
    private static IBinder remote(IBinder local) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwarding through transact, instead of returning local itself, leaves this
                // binder with no attached interface, so asInterface takes the Proxy path.
                return local.transact(code, data, reply, flags);
            }
        };
    }
}
