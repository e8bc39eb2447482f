/*
 * Hosts the app's web view edge to edge under the status bar and tells the page how tall that bar
 * is. On create it lets content draw behind the system bars and listens for system-bar insets.
 * Each inset update converts the top inset from device pixels to CSS pixels, stores it in
 * safeTopCssPx and injects it as the --safe-top CSS variable. Delayed reruns re-apply it for pages
 * that load after those updates.
 */
package com.galnevik.app;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.capacitorjs.plugins.browser.BrowserPlugin;
import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    /**
     * Written only by the insets listener. It stays 0 until the first insets arrive, so early
     * injections fall back to the 24 floor.
     */
    private int safeTopCssPx = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1) 沉浸式：内容可延伸到状态栏
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // 2) 统一背景色
        final int themeRed = Color.parseColor("#e8322a");

        View decorView = getWindow().getDecorView();
        View content = decorView.findViewById(android.R.id.content);

        // 3) 内容区背景色
        content.setBackgroundColor(themeRed);

        // 4) 状态栏图标：白色
        WindowInsetsControllerCompat insetsController =
                WindowCompat.getInsetsController(getWindow(), decorView);
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(false);
        }

        // 5) density：px -> dp(CSS px)
        final float density = getResources().getDisplayMetrics().density;

        // 6) 监听系统栏 insets，拿到 top 后注入 --safe-top
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
            int topPx = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
            // Example: a 72 px top inset at density 3.0 gives 24.
            safeTopCssPx = Math.round(topPx / density);

            injectSafeTop();      // 每次 insets 更新都注入一次
            // Returning the insets unconsumed lets child views still receive them.
            return insets;
        });

        // 7) 触发 insets 首次下发
        content.post(() -> ViewCompat.requestApplyInsets(content));

        // 8) 延时多次补充注入
        new Handler(Looper.getMainLooper()).postDelayed(this::injectSafeTop, 600);
        // Repeats the injection later so a page that finished loading after the first injection
        // still gets the variable.
        new Handler(Looper.getMainLooper()).postDelayed(this::injectSafeTop, 1500);
        new Handler(Looper.getMainLooper()).postDelayed(this::injectSafeTop, 3000);

        // 9) 注册 Browser 插件
        registerPlugin(BrowserPlugin.class);
    }

    private void injectSafeTop() {
        // Delayed calls may run before the bridge or web view exists; they then do nothing.
        if (bridge == null) return;

        WebView webView = bridge.getWebView();
        if (webView == null) return;

        // WebView 底色：白色
        webView.setBackgroundColor(Color.WHITE);

        // 最小取 24
        int safeValue = Math.max(safeTopCssPx, 24);

        // The value is always a whole number of px, at least 24.
        String js = "(function(){try{document.documentElement.style.setProperty('--safe-top','" +
                safeValue + "px');}catch(e){}})();";

        // The script's result is ignored.
        webView.evaluateJavascript(js, null);
    }
}
