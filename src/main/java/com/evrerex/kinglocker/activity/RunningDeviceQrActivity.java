/*
 * Shows a QR image that Glide loads from a fixed URL in a window marked FLAG_SECURE. The screen
 * has a back icon and a refresh button that loads the same image again. Both clickable views are
 * passed to guard after their listeners are set.
 */
package com.evrerex.kinglocker.activity;

import static com.evrerex.kinglocker.utils.ClickGuard.guard;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.evrerex.kinglocker.R;

public class RunningDeviceQrActivity extends AppCompatActivity {

    private String qrUrl;
    private MaterialButton  btnRefresh;
    private ImageView imageViewBack, imageViewQr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set before setContentView, so the window content is kept out of
        // screenshots and non-secure displays from the first frame.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );
        setContentView(R.layout.activity_running_device_qr);
        initViews();
        initListener();
        // The first load starts after initViews because it draws into imageViewQr.
        loadQrFromUrl();
    }

    private void loadQrFromUrl() {

        // onCreate and the refresh button both come through here, so a refresh requests the same
        // address again.
        qrUrl = "https://app-host.example/download/running_qr.png";

        Glide.with(this)
                .load(qrUrl.replace("\\", "//"))
                .load(qrUrl)
                .apply(new RequestOptions())
                .into(imageViewQr);
    }

    private void initListener() {
        imageViewBack.setOnClickListener(v -> finish());
        guard(imageViewBack);

        btnRefresh.setOnClickListener(v -> {
            loadQrFromUrl();
        });
        guard(btnRefresh);

    }

    private void initViews() {
        imageViewBack = findViewById(R.id.imageViewBack);
        imageViewQr = findViewById(R.id.imageViewQr);
        btnRefresh = findViewById(R.id.btnRefresh);
    }


}
