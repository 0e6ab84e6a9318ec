/*
 * Plain holder for the colors and alphas of the setting palettes view; the alphas start at 0.7,
 * 0.3 and 1.0, and the colors stay 0 until assigned.
 */
package com.lorvidor.android.keyboard.addons.theme;

public class SettingPalettesViewParam {
    public int contentColor;// 字体颜色
    public int contentPressedColor;// 字体颜色
    public int contentDisabledColor;// 字体颜色
    public float disabledAlpha =0.7f;// 禁用项透明度
    public float tabDisableAlpha =0.3f;// 按键开关项禁用透明度
    public float normalAlpha =1.0f;// 正常项透明度
    public int backgroundColor;// 背景色
    public int contentBackgroundColor;// 内容按键背景色
    public int darkNormalBackgroundColor;// 触屏清单暗处主按键背景色
    public int lightNormalBackgroundColor;// 触屏清单亮处主按键背景色
}
