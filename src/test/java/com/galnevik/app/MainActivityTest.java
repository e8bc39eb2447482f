/*
 * Robolectric tests that start MainActivity and check its Capacitor WebView from the outside: the
 * page it loads, its colours, the safe-top value it injects and the Browser plugin's open call.
 * launch() fills the activity and webView fields, so each test calls it before the helpers that
 * read them. safeTop() and open() each return the last script the WebView evaluated.
 */
package com.galnevik.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import com.getcapacitor.MessageHandler;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "420dpi")
public class MainActivityTest {
    private MainActivity activity;
    private WebView webView;

    private void launch() {
        // Registered before the activity is built, so any bind to this action during setup fails.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling three seconds runs delayed startup tasks on the main looper, so the bridge has
        // loaded before the WebView is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        webView = activity.getBridge().getWebView();
    }

    private String safeTop(int topPx) {
        // Only a top system-bar inset is sent, so the injected script reflects that one value.
        ViewCompat.dispatchApplyWindowInsets(activity.findViewById(android.R.id.content), new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, topPx, 0, 0)).build());
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private String open(String url) {
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage("{\"callbackId\":\"1\","
                + "\"pluginId\":\"Browser\",\"methodName\":\"open\",\"options\":{\"url\":\"" + url + "\"}}");
        // The plugin call may run on another looper, and its reply is posted back to main, so main
        // is idled again afterwards.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void launchesThePageEdgeToEdgeOnTheThemeRed() {
        launch();
        assertEquals("http://localhost", shadowOf(webView).getLastLoadedUrl());
        View content = activity.findViewById(android.R.id.content);
        assertEquals(0xFFE8322A, ((ColorDrawable) content.getBackground()).getColor());
        // Dark status-bar icons are expected to be off over the red content.
        assertFalse(WindowCompat.getInsetsController(activity.getWindow(), content).isAppearanceLightStatusBars());
        assertEquals(Color.WHITE, shadowOf(webView).getBackgroundColor());
    }

    @Test
    public void injectsTheTopInsetAsSafeTopWithA24Floor() {
        launch();
        // At 420dpi the density is 2.625, so 126 px is 48 dp, while 30 px is about 11.4 dp and is
        // raised to 24.
        assertTrue(safeTop(126).contains("'--safe-top','48px'"));
        assertTrue(safeTop(30).contains("'--safe-top','24px'"));
    }

    @Test
    public void opensUrlsThroughTheBrowserPlugin() {
        launch();
        assertTrue(open("").contains("URL must not be empty"));
        // Also ensures the next check sees only the intent from the second open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(open("https://example.com/").contains("\"success\":true"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/", intent.getDataString());
    }
}
