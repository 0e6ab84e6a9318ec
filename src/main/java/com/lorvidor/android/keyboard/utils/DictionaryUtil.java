/*
 * Builds dictionary paths: a locale's file relative to the dictionary folder, and that folder
 * inside the app's internal files directory.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;

public class DictionaryUtil {

  /**
   * 返回字典文件相对于字典目录的路径：子目录名/子目录名.dict
   *
   * @param locale 字典子目录名称
   * @return 相对路径
   */
  public static String getDictFileName(String locale) {
    return locale + "/" + locale + ".dict";
  }

  public static String getDiskCacheDir(Context ctx) {
    return ctx.getFilesDir() + "/dict";
  }
}
