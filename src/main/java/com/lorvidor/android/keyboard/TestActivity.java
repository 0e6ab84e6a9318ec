/*
 * Test screen whose buttons send a dictionary update broadcast, run a billing query, insert and
 * read rows through the sticker content provider, and start a sticker download. The billing path
 * is a chain: pay calls init, which builds a BillingClient and connects. An OK setup then calls
 * query, which asks for subscription SKU details and logs each result. The keyboard and sticker
 * listener methods are empty and report the keyboard as hidden.
 */
package com.lorvidor.android.keyboard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnStickerStateListener;
import com.lorvidor.android.keyboard.search.StickerProvider;
import com.lorvidor.android.keyboard.search.StickerSearchManager;
import com.lorvidor.android.keyboard.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AppCompatActivity implements View.OnClickListener,
        PurchasesUpdatedListener, OnActivityChangeListener, OnStickerStateListener {
    private ContentResolver contentResolver;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_layout);
        // Kept in a field because queryDb reads it; it is set before initView attaches any click
        // handler.
        contentResolver = getContentResolver();
        initView();
    }

    private void initView() {
        findViewById(R.id.send_dictionary_update_broadcast).setOnClickListener(this);
        findViewById(R.id.test_language).setOnClickListener(this);
        findViewById(R.id.db_test).setOnClickListener(this);
        findViewById(R.id.db_query).setOnClickListener(this);
        editText = findViewById(R.id.text);
        findViewById(R.id.download).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Routes by view id; the button with id test_language starts the billing flow, not a
        // language test.
        switch (view.getId()) {
            case R.id.send_dictionary_update_broadcast:
                sendDictionaryUpdateBroadcast();
                break;
            case R.id.test_language:
                pay();
                break;
            case R.id.db_test:
                // Inserts rows one at a time on the main thread, one insert per index starting at
                // 0, each using the index as its sticker_id.
                for (int i = 0; i < 9131; i++) {
                    installDb(i);
                }
                break;
            case R.id.db_query:
                queryDb();
                break;
            case R.id.download:
                downloadBaseExpressionSticker();
                break;
            default:
                break;
        }
    }

    private void queryDb() {
        String authority = "com.lorvidor.anysoft.keyboard.inputmethod.sticker";
        final Uri contentUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority).appendPath("sticker").appendPath("2").build();

        Log.e("TestActivity", "contentUri   : " + contentUri.toString());

        // The columns asked for match the keys that installDb writes, plus the row _ID.
        String queryCols[] = {BaseColumns._ID,
                "sticker_id",
                "description",
                "local_url",
                "url"};

        final Cursor cursor = contentResolver.query(contentUri, queryCols, null, null, null);
        // The null check sits in the loop condition, so a null cursor skips the loop and reaches
        // the log below.
        while (cursor != null && cursor.moveToNext()) {
            final int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            String content = cursor.getString(cursor.getColumnIndex("sticker_id"));
            String description = cursor.getString(cursor.getColumnIndex("description"));
            String localUrl = cursor.getString(cursor.getColumnIndex("local_url"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
        }
        // Closes the cursor only when the query returned one; a null result is just logged.
        if (cursor != null) {
            cursor.close();
        } else {
            Log.e("TestActivity", "query == null");
        }
    }

    private void installDb(int i) {
        // Fetches the resolver again on each call, which gives the same object the field already
        // holds.
        contentResolver = getContentResolver();
        ContentValues values = new ContentValues();
        // Stores the index as a string, so i = 42 becomes sticker_id "42"; the other three values
        // are the same for every row.
        values.put("sticker_id", "" + i);
        values.put("description", "ok");
        values.put("local_url", "/data/user/0/com.lorvidor.android.keyboard/files/stickers/7/sticker/64.gif");
        values.put("url", "http://images.example/20180208080314_FhzuAJ_Screenshot.jpeg");
        contentResolver.insert(StickerProvider.CONTENT_URI, values);
    }

    private void sendDictionaryUpdateBroadcast() {
        String result = "send_dictionary_update_broadcast";
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        // Receivers registered for this action string get the broadcast.
        sendBroadcast(new Intent("com.lorvidor.anysoft.keyboard.inputmethod.dictionarypack.newdict"));
    }

    private BillingClient mBillingClient;
    private int mResponseCode;

    private void init() {
        // Every call makes a new client with this activity as its purchase listener.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                Log.e("TestActivity", "onBillingSetupFinished() billingResponseCode:" + billingResponseCode);
                // Queries SKUs only after a successful connection; other response codes are just
                // logged.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    query();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("TestActivity", "onBillingServiceDisconnected()");
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases) {
        Log.e("TestActivity", "onPurchasesUpdated() mResponseCode:" + responseCode);
    }

    private void pay() {
        init();
    }

    private void query() {
        // Returns early if the client is not connected, since the SKU request needs a ready
        // client.
        if (!mBillingClient.isReady()) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add("stickerpack_test");
        list.add("monthly_subscription");
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        // Both product ids are requested as subscriptions, so SKUs of any other type are not
        // returned by this request.
        builder.setSkusList(list).setType(BillingClient.SkuType.SUBS);
        mBillingClient.querySkuDetailsAsync(builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode, List<SkuDetails> skuDetailsList) {
                        // Runs on the async callback; a non-OK code or a null list leaves nothing
                        // to log.
                        if (responseCode == BillingClient.BillingResponse.OK
                                && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                Logger.e("TestActivity", "sku = " + skuDetails.toString());
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the toast only when the request code equals mResponseCode; the result is logged
        // either way.
        if (mResponseCode == requestCode) {
            Toast.makeText(this, "requestCode:" + requestCode
                    + "   resultCode:" + resultCode, Toast.LENGTH_SHORT).show();
        }
        Log.i("TestActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    /**
     * Empty OnActivityChangeListener and OnStickerStateListener callbacks: this screen reacts to
     * none of these events.
     */
    @Override
    public void refreshEditState() {

    }

    @Override
    public void hideFloatButton() {

    }

    @Override
    public boolean isKeyboardShown() {
        // Always reports that no keyboard is shown.
        return false;
    }

    @Override
    public void hideKeyboard() {

    }

    @Override
    public void showKeyboard() {

    }

    private void downloadBaseExpressionSticker() {
        // Passes the request to the StickerSearchManager singleton.
        StickerSearchManager.getInstance().downloadBaseExpressionSticker();
    }
}
