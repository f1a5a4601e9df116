/*
 * Shows two QR code images, each loaded into its own WebView from a fixed address. The window is
 * marked secure so its contents are kept out of screenshots. A refresh button reloads both views,
 * and the back arrow closes the screen, with ClickGuard wrapping both buttons against repeated
 * taps.
 */
package com.evrerex.kinglocker.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.utils.ClickGuard;

public class QrCodeActivity extends AppCompatActivity {

    private ImageView imageViewBack;
    private String qrUrl, qrUrl2;
    private WebView myWebView, imageViewQr2;
    private MaterialButton btnRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 🔒 Prevent screenshot
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );
        setContentView(R.layout.activity_qr_code);
        initViews();
        initListener();
        loadQrFromUrl();
    }

    private void loadQrFromUrl() {
        // Both addresses are reassigned on every call, so a refresh always reloads these same two
        // images.
        qrUrl = "https://qr-assets.example/download/app_step1_qr.png";
        qrUrl2 = "https://qr-assets.example/download/app_step2_qr.png";

        myWebView.loadUrl(qrUrl);
        imageViewQr2.loadUrl(qrUrl2);
        // A plain WebViewClient keeps any navigation inside the view instead of opening it in an
        // external browser. Here it is attached after loadUrl has been called.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.getSettings().setJavaScriptEnabled(true);
        imageViewQr2.setWebViewClient(new WebViewClient());
        imageViewQr2.getSettings().setJavaScriptEnabled(true);
    }

    private void initListener() {
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ClickGuard.guard(imageViewBack);//For Avoid Multiple Clicks

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads both QR images by repeating the whole setup, including the WebView
                // client and JavaScript settings.
                loadQrFromUrl();
            }
        });
        ClickGuard.guard(btnRefresh);//For Avoid Multiple Clicks
    }

    private void initViews() {
        imageViewBack = findViewById(R.id.imageViewBack);
        myWebView = findViewById(R.id.imageViewQr);
        imageViewQr2 = findViewById(R.id.imageViewQr2);
        btnRefresh = findViewById(R.id.btnRefresh);
    }
}
