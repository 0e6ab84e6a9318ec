package com.lorvidor.android.keyboard.view.animbutton;

/**
 * The two states the animated button switches between.
 */
public enum ViewStatus{
    EXPAND_STATUS,//展开功能模块
    DONE_STATUS//出题 or 背题的状态
}
