/*
 * Fragment base whose onDestroy only defers to the support Fragment.
 */
package com.lorvidor.android.keyboard.ui;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
