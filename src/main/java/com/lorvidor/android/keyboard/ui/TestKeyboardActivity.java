/*
 * Shows the melons_activity_test layout in a plain AppCompat activity and has no other behaviour.
 */
package com.lorvidor.android.keyboard.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorvidor.android.keyboard.R;

public class TestKeyboardActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.melons_activity_test);
    }
}
