package com.evrerex.kinglocker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.fragment.SupportFragment;
import com.evrerex.kinglocker.utils.ClickGuard;

/**
 * Hosts SupportFragment, which shows the agent's profile and the distributor and super contacts.
 */
public class SupportActivity extends AppCompatActivity {

    private ImageView imageViewBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        imageViewBack = findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ClickGuard.guard(imageViewBack);

        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new SupportFragment())
                    .commit();
        }
    }
}
