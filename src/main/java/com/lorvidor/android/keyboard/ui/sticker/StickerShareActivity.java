/*
 * Shows one sticker in a fading share card and sends it to a chosen messaging app or to the system
 * share sheet. startStickerShareActivity puts the URL into a bundle extra. onCreate unpacks it in
 * initIntent, loads the preview in initView and, in initShareButton, shows app icons only for
 * installed packages. A share click runs getAbsolutePath on a new thread: it turns a file URL into
 * a path, or downloads the remote image through Glide into a fixed temp file, then passes the path
 * to ShareUtil. A click on the root view finishes the activity.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.FileUtils;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class StickerShareActivity extends Activity implements View.OnClickListener {

    private LinearLayout shareCard;
    private ImageView stickerImageview;
    /**
     * Set to this activity in onCreate and used for Glide, the install checks and the share calls.
     */
    private Context context;

    private String url;
    private RequestManager glide;
    /**
     * The caller's extras minus stickerUrl, sent as analytics parameters when a remote sticker is
     * shared.
     */
    private Bundle bundleExtra;
    private SmileyLoadingView loadingView;

    /**
     * A null context starts nothing. A context that is not an Activity has no task to join, hence
     * FLAG_ACTIVITY_NEW_TASK. When the caller passes a bundle, stickerUrl is added to that same
     * bundle.
     */
    public static void startStickerShareActivity(Context context, String stickerUrl, Bundle bundleExtra) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, StickerShareActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (bundleExtra==null) bundleExtra = new Bundle();
        bundleExtra.putString("stickerUrl", stickerUrl);


        intent.putExtra("stickerExtra", bundleExtra);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sticker_layout);
        this.context = this;
        // Has to run before initView, which reads url; glide is assigned before initView for the
        // same reason.
        initIntent();

        glide = Glide.with(context);

        initView();

        initShareButton();

        shareCard.setVisibility(View.VISIBLE);
        // Fades the card in from fully transparent to opaque over 300 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setDuration(300);
        shareCard.startAnimation(alphaAnimation);

    }

    private void initView() {
        loadingView = findViewById(R.id.load_view);
        // The spinner starts before the early returns below, so an empty url leaves it running and
        // no click listeners on the root or the card.
        loadingView.start();

        shareCard = findViewById(R.id.share_card);
        stickerImageview = findViewById(R.id.sticker_imageview);

        if(TextUtils.isEmpty(url))return;

        // Drops the query part for the preview: "a.png?v=2" loads "a.png". A url of just "?"
        // splits into an empty array, which the next check catches.
        String[] urls = url.split("\\?");

        if(urls == null || urls.length == 0)return;

        findViewById(R.id.root).setOnClickListener(this);
        // With its own listener the card consumes taps, and its id matches no case in onClick, so
        // a tap on the card does not reach the root and close the activity.
        shareCard.setOnClickListener(this);

               glide.load(urls[0])
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                )
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadingView.setVisibility(View.VISIBLE);
                        stickerImageview.setVisibility(View.INVISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingView.setVisibility(View.INVISIBLE);
                        loadingView.stop();
                        stickerImageview.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(stickerImageview);
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            bundleExtra = new Bundle(intent.getBundleExtra("stickerExtra"));
            // Takes the url out of a copy of the bundle, so what remains can be passed unchanged as
            // analytics parameters in getAbsolutePath, and the intent keeps it for a recreation.
            url = bundleExtra.getString("stickerUrl");
            bundleExtra.remove("stickerUrl");
        }
    }

    private void initShareButton() {
        ImageView shareIcon1 = findViewById(R.id.share_icon1);
        ImageView shareIcon2 = findViewById(R.id.share_icon2);
        ImageView shareIcon3 = findViewById(R.id.share_icon3);
        ImageView shareIcon4 = findViewById(R.id.share_icon4);
        View iconGroup1 = findViewById(R.id.icon_group1);
        View iconGroup2 = findViewById(R.id.icon_group2);
        View iconGroup3 = findViewById(R.id.icon_group3);

        // An app's icon group is made visible only when its package is installed. The fourth icon
        // has no such check and opens the generic share.
        if (Utils.isApkInstalled(context, "com.facebook.orca")) {
            iconGroup1.setVisibility(View.VISIBLE);
        }
        if (Utils.isApkInstalled(context, "com.whatsapp")) {
            iconGroup2.setVisibility(View.VISIBLE);
        }
        if (Utils.isApkInstalled(context, "com.snapchat.android")) {
            iconGroup3.setVisibility(View.VISIBLE);
        }

        shareIcon1.setOnClickListener(this);
        shareIcon2.setOnClickListener(this);
        shareIcon3.setOnClickListener(this);
        shareIcon4.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_icon1:
                share("com.facebook.orca");
                break;
            case R.id.share_icon2:
                share("com.whatsapp");
                break;
            case R.id.share_icon3:
                share("com.snapchat.android");
                break;
            case R.id.share_icon4:

                // getAbsolutePath can block on a network download, and Glide's FutureTarget.get
                // must not be called on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        ShareUtil.shareMsg(context, "Share", "Share", "",
                                getAbsolutePath());
                    }
                }.start();

                break;
            case R.id.root:
                finish();
                break;
        }
    }

    private String getAbsolutePath() {
        String absolutePath = "";

        if(TextUtils.isEmpty(url))return absolutePath;

        if(url.startsWith("file")){
            AnalysisHelper.onEvent(this, "PersonalStickerShareClick");
            absolutePath = url.replace("file:///", "");
        }else{
            String parent = StickerUtil.getStickerDirectory(context) + File.separator + "share_sticker";
            // Every remote share reuses one name, "share_temp" plus the suffix of the url without
            // its query. The old file is deleted first so a previous sticker is never sent.
            String shareStickerName = "share_temp" + StickerUtil.getSuffix(url.split("\\?")[0]);
            File shareStickerFile = new File(parent + File.separator + shareStickerName);
            FileUtils.deleteFile(shareStickerFile);
            AnalysisHelper.onEvent(this, "StickerDetailItemShareClick", bundleExtra);
            absolutePath = cacheImage(context, url, parent, shareStickerName);
        }

        return absolutePath;
    }

    /**
     * Runs on a fresh thread for the same reason as the generic share: the path may require a
     * blocking download.
     */
    private void share(final String packageName) {
        new Thread() {
            @Override
            public void run() {
                ShareUtil.share(context, packageName, getAbsolutePath());
            }
        }.start();
    }


    /**
     * Blocks on futureTarget.get() until Glide has the file, copies it to parent/fileName and
     * returns that file's absolute path if it exists. It returns null otherwise, or on
     * interruption or a load failure. The finally block clears the target on every path so Glide
     * can release it. The application context keeps the request independent of this activity's
     * lifecycle.
     */
    private String cacheImage(Context context, String url, String parent, String fileName) {

        FutureTarget<File> futureTarget =
                Glide.with(context.getApplicationContext())
                        .asFile()
                        .load(url)
                        .submit();

        try {
            FileUtils.saveFileToSdcard(futureTarget.get(), parent, fileName);

            File file = new File(parent + "/" + fileName);

            if (file != null && file.exists()) {
                return file.getAbsolutePath();
            } else {
                return null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } finally {
            Glide.with(context.getApplicationContext()).clear(futureTarget);
        }

        return null;
    }

    @Override
    protected void onPause() {
        // Zero animation resources remove the transition animation when the activity leaves the
        // foreground.
        overridePendingTransition(0,0);
        super.onPause();
    }
}
