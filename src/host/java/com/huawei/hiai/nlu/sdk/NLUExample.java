/*
 * Runs one JUnit test under Robolectric from a plain main method and exits with its outcome. The
 * test registers an NLUEngine as the service that the SDK's bind intent resolves to, initialises
 * NLUAPIService and idles the main looper so the bind completes. It then sends the command-line
 * text through all five request methods with the local request type, prints each result, and
 * unbinds with onDestroy. NLUAPIServiceTest reuses installEngine to register its engine in the
 * same way.
 */
package com.huawei.hiai.nlu.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hiai.engine.NLUEngine;
import com.huawei.hiai.nlu.model.ResponseResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's example, run under Robolectric (run.sh nlu TEXT): a caller's use of NLUAPIService
 * against the stand-in engine.
 */
@RunWith(RobolectricTestRunner.class)
public class NLUExample {

    public static void main(String[] args) {
        // The words go through a system property because JUnitCore constructs the test class
        // itself, so main has no other way to hand them to run.
        System.setProperty("nlu.text", String.join(" ", args));
        Result result = JUnitCore.runClasses(NLUExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when the test passed, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** What a device does when it resolves the engine's app for the SDK's bind intent. */
    static void installEngine(NLUEngine engine) {
        // bindService is routed to the given engine only for an intent with exactly this action
        // and package; the ComponentName is what the connection callback is handed.
        Intent bind = new Intent(NLUConstants.BIND_NLP_SERVICE_ACTION).setPackage(NLUConstants.BIND_NLP_SERVICE_PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(NLUConstants.BIND_NLP_SERVICE_PACKAGE, NLUEngine.class.getName()), engine);
    }

    @Test
    public void run() throws Exception {
        installEngine(new NLUEngine());
        Context context = RuntimeEnvironment.getApplication();

        NLUAPIService nlu = NLUAPIService.getInstance();
        nlu.init(context, code -> System.out.println("init listener: " + code), true);
        // Robolectric delivers the service connection on the main looper, so the init listener
        // hears nothing until this idle runs.
        shadowOf(Looper.getMainLooper()).idle();

        // The request is a JSON object whose single field, under the NLP_REQ_TEXT key, holds the
        // joined arguments.
        String request = new JSONObject().put(NLUConstants.NLP_REQ_TEXT, System.getProperty("nlu.text")).toString();
        int local = NLUConstants.REQUEST_TYPE_LOCAL;
        // Only this call passes a listener, so its result is printed twice, once returned and once
        // heard; the other four use the overloads without one.
        print("getWordSegment", nlu.getWordSegment(request, local, r -> print("getWordSegment listener", r)));
        print("getWordPos", nlu.getWordPos(request, local));
        print("getEntity", nlu.getEntity(request, local));
        print("getChatIntention", nlu.getChatIntention(request, local));
        print("getAssistantIntention", nlu.getAssistantIntention(request, local));
        nlu.onDestroy();
    }

    private static void print(String what, ResponseResult result) {
        System.out.println(what + ": code " + result.getCode() + ", message " + result.getMessage()
                + ", jsonRes " + result.getJsonRes());
    }
}
