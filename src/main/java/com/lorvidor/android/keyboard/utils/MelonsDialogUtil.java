/*
 * Shows a dialog listing keyboard layout names as single-choice rows and reports the picked row
 * through DialogItemClickListener, and opens sticker sharing by starting StickerShareActivity. The
 * dialog is shown first, and its AlertDialog and listener are then bound to the adapter, so a row
 * tap dismisses that dialog. A tap writes the chosen position and text into the caller's
 * LayoutItemData and passes that same object, fatherPosition unchanged, to the listener.
 */
package com.lorvidor.android.keyboard.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.sticker.StickerShareActivity;

import java.util.List;

public class MelonsDialogUtil {

    /**
     * The title is the fixed string "Layout", and layoutItemData.selectPosition picks the row
     * shown as checked.
     */
    public static void showLanguageDialog(Context context, LayoutItemData layoutItemData,
            DialogItemClickListener listener) {
        View view = View.inflate(context, R.layout.dialog_languages_layout, null);
        ListView listView = view.findViewById(R.id.list);
        LayoutAdapter adapter = new LayoutAdapter(context, layoutItemData);
        listView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setTitle("Layout");
        AlertDialog alertDialog = builder.show();
        adapter.bindDialog(alertDialog);
        adapter.bindListener(listener);
    }

    //分享对话框
    public static void showStickerShareDialog(Context context, String url, Bundle origExtras) {
        // No dialog is built here; the url and original extras go straight to
        // StickerShareActivity.
        StickerShareActivity.startStickerShareActivity(
                context, url, origExtras);
    }

    public interface DialogItemClickListener {
        void onDialogItemClickListener(LayoutItemData data);
    }

    /**
     * Holds the dialog and listener that are bound after creation; until bindListener runs, a tap
     * only dismisses.
     */
    static class LayoutAdapter extends BaseAdapter {
        Context context;
        LayoutItemData data;
        AlertDialog dialog;
        DialogItemClickListener listener;

        LayoutAdapter(Context context, LayoutItemData data) {
            this.context = context;
            this.data = data;
        }

        public void bindDialog(AlertDialog dialog) {
            this.dialog = dialog;
        }

        public void bindListener(DialogItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // A null data gives zero rows, which also keeps getView, which reads data without a
            // check, from being called.
            return data == null ? 0 : data.layoutNames.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.layoutNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutViewHolder holder;
            if (convertView == null) {
                // Rows are recycled through the view holder kept in the tag, so every bound field,
                // the check state included, is reset for each position.
                convertView = View.inflate(context, R.layout.dialog_languages_layout_item, null);
                holder = new LayoutViewHolder();
                holder.checkBox = convertView.findViewById(R.id.checkbox);
                holder.textView = convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (LayoutViewHolder) convertView.getTag();
            }

            final String layoutText = data.layoutNames.get(position);
            holder.textView.setText(layoutText);
            if (position == data.selectPosition) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // The radio button does not take taps itself, so the row's click listener is the only
            // path to a selection.
            holder.checkBox.setClickable(false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        // Selection is recorded only when a listener is bound; with no listener
                        // the dialog closes and LayoutItemData stays unchanged.
                        data.selectPosition = position;
                        data.selectText = layoutText;
                        listener.onDialogItemClickListener(data);
                    }
                }
            });
            if (convertView instanceof ViewGroup) {
                ((ViewGroup) convertView).requestDisallowInterceptTouchEvent(false);
            }
            return convertView;
        }
    }

    static class LayoutViewHolder {
        RadioButton checkBox;
        TextView textView;
    }

    public static class LayoutItemData {
        public int fatherPosition;
        /**
         * Starts at 0, so the first row shows as checked unless the caller sets another index
         * before showing the dialog.
         */
        public int selectPosition;
        public String selectText;
        public List<String> layoutNames;

        public LayoutItemData(List<String> layoutNames, int fatherPosition) {
            this.layoutNames = layoutNames;
            this.fatherPosition = fatherPosition;
        }
    }
}
