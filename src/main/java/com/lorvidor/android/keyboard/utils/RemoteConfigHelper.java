/*
 * Wraps a single FirebaseRemoteConfig instance. It is created on first use with defaults from an
 * XML resource, so the getters return those defaults until a fetch has been activated.
 * syncRemoteConfig fetches at most once per hour, using a request time stored in preferences that
 * is saved only after a successful fetch. The typed getters read from the same instance, and
 * isNewUser compares app age against a millisecond window taken from a config key.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorvidor.android.keyboard.R;

import java.util.concurrent.TimeUnit;

public class RemoteConfigHelper {

    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Every method goes through this accessor, so defaults are always applied before the first
     * read.
     */
    private static FirebaseRemoteConfig getFirebaseRemoteConfigInstance() {
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        }
        return mFirebaseRemoteConfig;
    }


    public static void syncRemoteConfig(final Context context) {
        try {
            long lastReqTime = SharedPrefsUtil.getFirebaseConfigLastReqTime(context);
            // The stored time is written only after a successful fetch, so a failed fetch can be
            // retried on the very next call instead of waiting an hour.
            if (System.currentTimeMillis() - lastReqTime < DateUtils.HOUR_IN_MILLIS) { //间隔1个小时才能请求一次
                return;
            }
            // Fetched values younger than 7200 seconds (2 hours) are served from cache rather than
            // the server.
            getFirebaseRemoteConfigInstance().fetch(TimeUnit.HOURS.toSeconds(2)) //上次请求结果缓存2个小时
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Fetched values stay invisible to the getters until they are
                                // activated here.
                                getFirebaseRemoteConfigInstance().activateFetched(); //激活更新
                                SharedPrefsUtil.setFirebaseConfigLastReqTime(context);
                            }
                        }
                    });
        } catch (Exception e) {

        }
    }

    public static String getRemoteConfigStr(String key){
        return getFirebaseRemoteConfigInstance().getString(key);
    }

    public static long getRemoteConfigLong(String key){
        return getFirebaseRemoteConfigInstance().getLong(key);
    }
    public static boolean getRemoteConfigBool(String key){
        // Stored as a number: any nonzero value reads as true and 0 as false.
        return getFirebaseRemoteConfigInstance().getLong(key) == 0 ? false :  true;
    }
    public static boolean isNewUser(Context context,String key){
        // The key's value is treated as milliseconds. Example: a value of 86,400,000 makes the
        // user count as new for one day after the first recorded app creation time.
        return System.currentTimeMillis()-SharedPrefsUtil.getFirstApplicationCreateTime(context) <= getFirebaseRemoteConfigInstance().getLong(key);
    }
}
