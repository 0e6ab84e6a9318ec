/*
 * Shows a scrollable set of GIF cells, fed either by a list of media results or, when that list is
 * null, by the URLs kept in the GIF history, and turns a tap on a cell into a share into the app
 * being typed in. Binding loads each GIF with Glide, sizes the cell to half the screen width at
 * the GIF's aspect ratio, and adds a trailing logo cell when there are more than four items. A tap
 * stores the URL in the history, hands it to ShareUtil, and then runs share() through the handler.
 * share() checks that the editor's app can receive image/gif sends, then on a pooled thread takes
 * the file from Glide's cache, exposes a saved copy through FileProvider and opens a chooser
 * limited to that app. When it can't do that, it types a text line into the editor or shows a
 * toast.
 */
package com.lorvidor.android.keyboard.quicktext.gif;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.giphy.sdk.core.models.Media;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.FileUtils;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GifRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private int width;
    private Context context;
    private List<Media> values;
    /**
     * Non-null only in history mode; the constructor sets exactly one of this and values, and
     * every other method picks its mode by testing this field.
     */
    private List<String> recent;
    private GifHistoryRecords records;
    private LatinIME mLatinIme;
    private EditorInfo editorInfo;
    /**
     * Bound to the looper of the thread that builds the adapter; background work and the ShareUtil
     * callback post back through it.
     */
    private Handler mHandler = new Handler();
    private RequestManager glide;

    private LayoutInflater layoutInflater;

    public GifRecyclerAdapter(Context context, List<Media> values, LatinIME latinIME, EditorInfo editorInfo, GifHistoryRecords records, SettingPalettesViewParam settingPalettesViewParam, RequestManager requestManager) {
        this.context = context;
        // A null media list selects history mode, so records must be non-null in that case.
        if (values == null) {
            this.recent = records.getCurrentHistory();
        } else {
            this.values = values;
        }
        this.records = records;
        this.mLatinIme = latinIME;
        this.editorInfo = editorInfo;
        this.glide = requestManager;
        this.layoutInflater = LayoutInflater.from(context);
        // Half of the screen width after an 8dp allowance; for example, 1080px wide at density 3
        // gives (1080 - 24) / 2 = 528px per cell.
        width = (context.getResources().getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics())) / 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 1 for every real item, so only the extra position past the end
        // inflates the logo layout.
        if (viewType == 1) {
            View view = layoutInflater.inflate(R.layout.quick_text_gif_category_item, parent, false);
            return new GifViewHolder(view);
        }
        View view = layoutInflater.inflate(R.layout.quick_text_gif_logo_item, parent, false);
        return new LogoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GifViewHolder) {
            final GifViewHolder flowViewHolder = (GifViewHolder) holder;
            // Shown again on every bind because a recycled holder may still have it hidden from an
            // earlier load.
            flowViewHolder.progressBar.setVisibility(View.VISIBLE);
            flowViewHolder.imageView.setBackgroundColor(context.getResources().getColor(R.color.default_dark_setting_background_color));

            if (recent == null) {
                Media media = values.get(position);
                // A zero size would divide by zero, so in that case the cell keeps whatever layout
                // params it already has.
                if (media.getImages().getFixedWidth().getWidth()!=0 && media.getImages().getFixedWidth().getHeight()!=0) {
                    ViewGroup.LayoutParams layoutParams = flowViewHolder.imageView.getLayoutParams();
                    layoutParams.width = width;
                    // Keeps the aspect ratio; a 200x150 fixed-width image in a 528px cell gives
                    // 528 * 150 / 200 = 396px.
                    layoutParams.height = width * media.getImages().getFixedWidth().getHeight() / media.getImages().getFixedWidth().getWidth();
                    flowViewHolder.imageView.setLayoutParams(layoutParams);
                }

                // Both listeners return false so that Glide still sets the loaded GIF or the error
                // drawable on the ImageView after the spinner is hidden.
                glide.asGif().load(media.getImages().getFixedWidth().getGifUrl()).apply(KiwiApplication.getStickerRequestOptions(context)).listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        flowViewHolder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        flowViewHolder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(flowViewHolder.imageView);
                // The same fixed-width URL that was displayed is the one stored in history and
                // shared.
                flowViewHolder.imageView.setOnClickListener(v -> onClick(media.getImages().getFixedWidth().getGifUrl()));
            } else {
                String url = recent.get(position);
                // History entries hold only a URL with no size, so this cell is sized in
                // onResourceReady once the GIF is decoded.
                glide.asGif().load(url).apply(KiwiApplication.getStickerRequestOptions(context)).listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        flowViewHolder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        flowViewHolder.progressBar.setVisibility(View.GONE);

                        // Same zero guard and ratio as the media branch, but it uses the decoded
                        // drawable's intrinsic size.
                        if (resource.getIntrinsicHeight()!=0 && resource.getIntrinsicWidth()!=0) {
                            ViewGroup.LayoutParams layoutParams = flowViewHolder.imageView.getLayoutParams();
                            layoutParams.width = width;
                            layoutParams.height = width * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                            flowViewHolder.imageView.setLayoutParams(layoutParams);
                        }
                        return false;
                    }
                }).into(flowViewHolder.imageView);
                flowViewHolder.imageView.setOnClickListener(v -> onClick(url));
            }
        } else if (holder instanceof LogoViewHolder) {
            LogoViewHolder logoViewHolder = (LogoViewHolder) holder;
            logoViewHolder.imageView.setBackgroundColor(context.getResources().getColor(R.color.default_dark_setting_background_color));
        }
    }

    /**
     * Uses whichever list is active, so the position equal to its size is the logo slot added by
     * getItemCount.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        List<?> values = recent != null ? recent : this.values;
        viewType = 1;
        // the extra position after the last item holds the logo
        if (position == values.size()) {
            viewType = 2;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // The logo position is only counted past four items: five items give a count of 6 with the
        // logo at position 5, while four items give 4 and no logo.
        if (recent != null) {
            if (recent.size() > 4)
                return recent.size() + 1;
            return recent.size();
        }
        if(values.size() > 4)
            return values.size() + 1;
        return values.size();
    }

    /**
     * Records the URL before sharing, so it enters the history even if the share later fails.
     */
    private void onClick(String url) {
        this.records.store(url);
        AnalysisHelper.onEvent(context, "GifItemClick");
        ShareUtil.shareGifFromGlide(context, glide, url, editorInfo, mLatinIme, path -> {
            // share receives the URL, which getFileFromCache later resolves against Glide's cache.
            mHandler.post(() -> share(url));
        });
    }

    /**
     * path holds a GIF URL here; an empty one stops the share with no feedback.
     */
    private void share(String path) {
        if(TextUtils.isEmpty(path)) {
            return;
        }

        // Only when some activity in the editor's own package accepts ACTION_SEND of image/gif;
        // otherwise the text fallback runs straight away on this thread.
        if (isAppSupportShareIntent(context, editorInfo.packageName)) {
            // Runs on a pooled thread because getFileFromCache blocks on Glide's future.
            ThreadManager.getInstance().getShortPool().execute(() -> {
                File gifFile = getFileFromCache(path);
                if (gifFile == null) {
                    return;
                }
                try {
                    // The cached file is copied by FileUtils before a URI is made, so the URI
                    // points to the saved copy and not to Glide's cache entry.
                    File newFile = FileUtils.saveGif(context, gifFile, gifFile.getName());
                    Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_authority), newFile);
                    // Called before the intents are built because on older releases it grants read
                    // access itself and returns 0.
                    int flag = getFlagForProvider(uri);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/gif");
                    PackageManager pm = context.getPackageManager();
                    // Lists every image/gif receiver, then keeps only activities in the editor's
                    // package, each as a LabeledIntent carrying its own label and icon.
                    List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
                    List<LabeledIntent> list = new ArrayList<>();
                    for (int i = 0; i < resInfo.size(); i++) {
                        ResolveInfo ri = resInfo.get(i);
                        String packageName = ri.activityInfo.packageName;
                        if (packageName.equals(editorInfo.packageName)) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("image/gif");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(flag);
                            LabeledIntent labeledIntent = new LabeledIntent(intent, packageName, ri.loadLabel(context.getPackageManager()), ri.icon);
                            list.add(labeledIntent);
                        }
                    }
                    // If no activity matched, the text fallback is posted to the handler because
                    // it touches the IME and may show a toast.
                    if (list.size() == 0) {
                        mHandler.post(() -> sendTextToEdit(path));
                    } else {
                        // The first match becomes the chooser's main target and the rest go in as
                        // extra initial intents; with one match the extras array is empty.
                        Intent chooserIntent = Intent.createChooser(list.remove(0), "Share Gif");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, list.toArray(new Intent[list.size()]));
                        // NEW_TASK is required because context need not be an Activity when
                        // startActivity is called from here.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        chooserIntent.addFlags(flag);
                        context.startActivity(chooserIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in the copy, URI or launch steps falls back to inserting text.
                    mHandler.post(() -> sendTextToEdit(path));
                }
            });
        } else {
            sendTextToEdit(path);
        }
    }

    private void sendTextToEdit(String path) {
        // Reads the editor the IME is attached to now, not the editorInfo field the adapter was
        // built with.
        EditorInfo editorInfo = mLatinIme.getCurrentInputEditorInfo();

        // Text is only inserted into plain text fields whose action is not search; other fields,
        // or having no editor at all, get a failure toast.
        if (editorInfo == null || (editorInfo.inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT || (editorInfo.imeOptions & 0xf) == EditorInfo.IME_ACTION_SEARCH) {
            Toast.makeText(context, context.getString(R.string.gif_share_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        mLatinIme.onTextInput("Share Gif: " + path);
    }

    /**
     * From API 25 on it returns the InputConnectionCompat read-grant flag, which share() adds to
     * its intents. Before that it grants read access directly to the editor's package and returns
     * 0, and a failed grant is only logged.
     */
    private int getFlagForProvider(Uri contentUri) {
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            flag = InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        } else {
            try {
                context.grantUriPermission(editorInfo.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                Log.e("tag", "grantUriPermission failed packageName=" + editorInfo.packageName + " contentUri=" + contentUri, e);
            }
        }
        return flag;
    }

    private File getFileFromCache(String url) {
        // onlyRetrieveFromCache avoids any network fetch, so a GIF not already in Glide's cache
        // makes get() throw and the method return null. downloadOnly yields the file itself, and
        // the 1x1 size has no effect on the bytes.
        FutureTarget<File> futureTarget = glide.load(url).apply(new RequestOptions().onlyRetrieveFromCache(true)).downloadOnly(1, 1);
        File file = null;
        try {
            file = futureTarget.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releases the request whether get() succeeded or failed.
        glide.clear(futureTarget);
        return file;
    }

    /**
     * Returns false for an empty result or a null packageName. Package names are compared as
     * given, as share() matches them.
     */
    private boolean isAppSupportShareIntent(Context context, String packageName) {
        boolean result = false;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/gif");
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
        if (!list.isEmpty()) {
            for (ResolveInfo resolveInfo : list) {
                // Any single activity from the package is enough to return true.
                if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Holds the GIF cell's image and its loading spinner from quick_text_gif_category_item.
     */
    static class GifViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ProgressBar progressBar;

        public GifViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.flow_item);
            progressBar = view.findViewById(R.id.loading_progress);
        }
    }

    /**
     * Holds the image of the trailing logo cell, which only gets a background colour on bind.
     */
    static class LogoViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public LogoViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_giphy);
        }
    }
}
