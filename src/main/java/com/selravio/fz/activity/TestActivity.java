/*
 * Shows the activity_test layout and nothing else; it keeps no state and has no behaviour beyond
 * onCreate.
 */
package com.selravio.fz.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selravio.fz.R;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
