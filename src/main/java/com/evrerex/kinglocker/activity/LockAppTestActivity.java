/*
 * Inflates the lock-app test screen and keeps a reference to its RecyclerView, looked up once the
 * layout is set in onCreate.
 */
package com.evrerex.kinglocker.activity;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerex.kinglocker.R;
import com.evrerex.kinglocker.adapter.LockAppTestAdapter;

public class LockAppTestActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Button btnLock, btnUnLock;
    private LockAppTestAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_app_test);
        initViews();
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
    }
}
