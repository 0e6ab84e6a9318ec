// Stand-in for SmartRefreshLayout's SpinnerStyle: how a header or footer moves while pulled.
package com.scwang.smartrefresh.layout.constant;

/**
 * Only Translate exists here; the library also has Scale, FixedBehind and others.
 */
public enum SpinnerStyle {
    /** It slides in with the content. The only style the stand-in layout has. */
    Translate
}
