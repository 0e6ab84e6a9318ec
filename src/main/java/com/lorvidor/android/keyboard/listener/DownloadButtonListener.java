/*
 * A one-method callback; the host decides from the flag whether to apply the package or fetch it.
 */
package com.lorvidor.android.keyboard.listener;

/**
 * The button of the theme / emoji preview dialog: isInstalled is true when the package is
 * installed and is to be applied, false when it is to be downloaded.
 */
public interface DownloadButtonListener {

    void onClicked(String packageName, boolean isInstalled);
}
