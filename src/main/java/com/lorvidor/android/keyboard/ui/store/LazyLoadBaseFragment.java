/*
 * Turns the pager's setUserVisibleHint calls and the fragment's resume and pause into one
 * visible-or-hidden signal per page. Both paths go through dispatchVisibleState, which keeps
 * currentVisibleState and ignores a repeat of the current state. A page made visible by both the
 * hint and onResume therefore gets one callback. Subclasses supply getLayoutRes and initView and
 * override the hooks they need.
 */
package com.lorvidor.android.keyboard.ui.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager page that loads lazily. The view comes from getLayoutRes and is set up by initView;
 * onFragmentFirstVisible runs once, the first time the page is really shown (it is the pager's
 * current page and the host is resumed), then onFragmentResume / onFragmentPause each time the
 * page is shown or leaves the screen. A page kept alive off screen gets none of these until it is
 * selected.
 */
public abstract class LazyLoadBaseFragment extends Fragment {

    private boolean isViewCreated;
    private boolean isFirstVisible = true;
    private boolean currentVisibleState;

    protected abstract int getLayoutRes();

    protected abstract void initView(View view);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);
        initView(view);
        // Until this is set, neither setUserVisibleHint nor onResume dispatches anything.
        isViewCreated = true;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists or while the host is paused, onResume / onPause decide.
        if (isViewCreated && isResumed()) {
            dispatchVisibleState(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isViewCreated && getUserVisibleHint()) {
            dispatchVisibleState(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dispatched without checks. On a page that is not showing, currentVisibleState is already
        // false, so dispatchVisibleState returns at once.
        dispatchVisibleState(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view made again later is a new, empty one, so it loads again on its first showing.
        isViewCreated = false;
        // currentVisibleState needs no reset: onPause always runs before onDestroyView and has
        // already set it to false.
        isFirstVisible = true;
    }

    private void dispatchVisibleState(boolean visible) {
        if (currentVisibleState == visible) {
            return;
        }
        // For example, setUserVisibleHint(true) while the fragment is resumed runs
        // onFragmentFirstVisible and then onFragmentResume. After onPause, an onResume with the
        // hint still true runs only onFragmentResume.
        currentVisibleState = visible;
        if (visible) {
            if (isFirstVisible) {
                isFirstVisible = false;
                onFragmentFirstVisible();
            }
            onFragmentResume();
        } else {
            onFragmentPause();
        }
    }

    public void onFragmentFirstVisible() {
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }
}
