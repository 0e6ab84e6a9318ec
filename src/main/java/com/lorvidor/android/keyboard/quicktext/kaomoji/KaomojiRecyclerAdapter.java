/*
 * Supplies a RecyclerView with kaomoji strings, each drawn as a text chip outlined and coloured
 * with the palette's content colour. Tapping a chip sends its text to the input method, logs an
 * analytics event and saves the string in the kaomoji history. Chips are set to grow so that,
 * under a FlexboxLayoutManager, each row of chips stretches across the full width.
 */
package com.lorvidor.android.keyboard.quicktext.kaomoji;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;

import java.util.List;

public class KaomojiRecyclerAdapter extends RecyclerView.Adapter<KaomojiRecyclerAdapter.KaomojiViewHolder> {
    private LayoutInflater layoutInflater;
    private List<String> values;
    private KaomojiHistoryRecords records;
    private Context context;
    private SettingPalettesViewParam settingPalettesViewParam;
    private LatinIME mLatinIme;

    public KaomojiRecyclerAdapter(Context context, List<String> values, KaomojiHistoryRecords records, SettingPalettesViewParam viewParam, LatinIME ime) {
        this.context = context;
        this.values = values;
        this.records = records;
        this.settingPalettesViewParam = viewParam;
        this.mLatinIme = ime;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public KaomojiViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = layoutInflater.inflate(R.layout.quick_text_kaomoji_flow_item, viewGroup, false);
        return new KaomojiViewHolder(context, view, settingPalettesViewParam);
    }

    @Override
    public void onBindViewHolder(KaomojiViewHolder holder, int position) {
        final String value = values.get(position);
        holder.textView.setText(value);
        // The click listener captures the value bound for this position. Without an IME the text
        // is neither inserted nor logged, but it is still stored in the history.
        holder.textView.setOnClickListener(view -> {
            if (mLatinIme != null) {
                mLatinIme.onTextInput(value);
                AnalysisHelper.onEvent(context, "KaomojiItemClick");
            }
            records.store(value);
        });
        // A flex grow of 1 lets chips in one row share the leftover width. The check skips this
        // for any other layout manager's params.
        ViewGroup.LayoutParams lp = holder.textView.getLayoutParams();
        if (lp instanceof FlexboxLayoutManager.LayoutParams) {
            ((FlexboxLayoutManager.LayoutParams) lp).setFlexGrow(1.0f);
        }
    }

    @Override
    public int getItemCount() {
        return values.size();
    }


    static class KaomojiViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public KaomojiViewHolder(Context context, View itemView, SettingPalettesViewParam viewParam) {
            super(itemView);
            textView = itemView.findViewById(R.id.flow_item);
            // The background is built once per holder: the drawable gets a stroke of
            // divider_height pixels in the content colour and is then set on the chip.
            GradientDrawable bg = (GradientDrawable) context.getResources().getDrawable(R.drawable.setting_page_layout_item_unselected_bg);
            bg.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height), viewParam.contentColor);
            textView.setBackground(bg);
            textView.setTextColor(viewParam.contentColor);
        }
    }
}
