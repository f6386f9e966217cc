/*
 * Each test starts a CordovaActivity, opens its native bridge as cordova.js does at start-up, and
 * calls EsriMap actions through ExposedJsApi.exec under the callback id EsriMap1. The new_activity
 * action is expected to start NewActivity for a result with request code 1. The tests run that
 * screen, hand its result back to the host activity, and read the callback JavaScript the WebView
 * last evaluated. The fields set in startHost are shared by exec and answerOf, so startHost must
 * run first.
 */
package com.example.sample.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.ExposedJsApi;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the plug-in in its host: the Cordova activity reads config.xml and loads its start page,
 * and the page's bridge calls EsriMap as Cordova's JavaScript does. The answer is read where
 * Cordova hands it to the page's JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CordovaHostTest {
    private CordovaActivity activity;
    private WebView webView;
    private ExposedJsApi bridge;
    /**
     * The number that the gap_init prompt returns, which exec passes on every bridge call.
     */
    private int secret;

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        activity.loadUrl(Config.getStartUrl());
        webView = activity.findViewById(100);
        // What cordova.js does at start-up: prompt('', 'gap_init:3') opens the eval bridge.
        JsPromptResult result = new JsPromptResult(r -> { });
        webView.getWebChromeClient().onJsPrompt(webView, Config.getStartUrl(), "", "gap_init:3", result);
        // The prompt's answer string is parsed as that integer.
        secret = Integer.parseInt(result.getStringResult());
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    private String exec(String action, String args) throws Exception {
        // EsriMap1 is the callback id, and it comes back as the first argument of
        // cordova.callbackFromNative.
        return bridge.exec(secret, "EsriMap", action, "EsriMap1", args);
    }

    private IntentForResult startedMapScreen() {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(NewActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Runs the map screen, presses Done or Back, and returns what the page's JavaScript gets. */
    private String answerOf(IntentForResult started, boolean done) {
        NewActivity screen = Robolectric.buildActivity(NewActivity.class, started.intent).setup().get();
        if (done)
            screen.findViewById(com.ixvoza.mobilform.R.id.done).performClick();
        else
            screen.onBackPressed();
        // Hands the screen's result code and intent back to the host as Android would, then runs
        // the main looper so the queued JavaScript is evaluated before it is read.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void newActivityAnswersJavaScriptWithTheMapScreensResult() throws Exception {
        // With the permission granted and this simulated fix, the answer's location is x 13.4
        // (longitude) and y 52.5 (latitude).
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.4);
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // A successful exec returns null because the answer comes later through the callback. The
        // string "3.5" must still come back as the number 3.5.
        assertNull(exec("new_activity", "[[{\"x\":1,\"y\":2},{\"x\":\"3.5\",\"y\":4}]]"));
        String js = answerOf(startedMapScreen(), true);

        System.out.println("JavaScript receives: " + js);
        String prefix = "cordova.callbackFromNative('EsriMap1',true,1,[";
        assertTrue(js, js.startsWith(prefix));
        // Takes the text between the prefix and the last "]," and parses it as the single answer
        // object.
        JSONObject answer = new JSONObject(js.substring(prefix.length(), js.lastIndexOf("],")));
        assertEquals("[{\"x\":1.0,\"y\":2.0},{\"x\":3.5,\"y\":4.0}]", answer.getString("geometries"));
        assertEquals("{\"x\":13.4,\"y\":52.5}", answer.getString("location"));
        assertTrue(answer.getString("mapImage").startsWith("iVBORw0KGgo")); // PNG signature
    }

    @Test
    public void theNextCallHandsTheLastGeometriesBackToTheMapScreen() throws Exception {
        exec("new_activity", "[[{\"x\":1,\"y\":2}]]");
        // Supplies a result directly, with no map screen, to seed the geometries that the next
        // call should reuse.
        shadowOf(activity).receiveResult(startedMapScreen().intent, Activity.RESULT_OK,
                new Intent().putExtra("geometries", "[\"line\"]"));

        exec("new_activity", "[[{\"x\":5,\"y\":6}]]");
        // The second call is expected to put the last returned geometries on the map screen's
        // intent.
        assertEquals("[\"line\"]", startedMapScreen().intent.getStringExtra("geometries"));
    }

    @Test
    public void aCancelAnswersAnEmptyObject() throws Exception {
        exec("new_activity", "[[{\"x\":1,\"y\":2}]]");
        // Back still answers with success status 1 and keep-callback false, but with an empty
        // object.
        assertEquals("cordova.callbackFromNative('EsriMap1',true,1,[{}],false);", answerOf(startedMapScreen(), false));
    }

    @Test
    public void anUnknownActionOrAnEmptyArgumentArrayIsAnErrorAndStartsNothing() throws Exception {
        // An unknown action gives the F07 "Invalid action" error, and an argument array with no
        // inner point array gives an F08 JSON error.
        assertTrue(exec("pick", "[[{\"x\":1,\"y\":2}]]").endsWith("F07 EsriMap1 sInvalid action"));
        assertTrue(exec("new_activity", "[]").contains("F08 EsriMap1 ")); // JSON_EXCEPTION
        // Neither failed call may start the map screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
