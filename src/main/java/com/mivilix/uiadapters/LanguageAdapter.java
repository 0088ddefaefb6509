/*
 * Shows selectable language buttons and keeps the selection in the SelectableItem flags of the
 * list it was given. Until the first tap, binding also marks as selected any item whose name
 * contains the stored app language, and writes that flag back into the item. A tap sets picked,
 * clears every selected item, selects the tapped one and notifies only the rows it changed.
 * onCreateViewHolder stores the Context that binding needs for the drawables.
 */
package com.mivilix.uiadapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilix.R;
import com.mivilix.model.SelectableItem;
import com.mivilix.utils.PermanentPreferences;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SelectableItem> languages = new ArrayList<>();
    Context context;
    LanguageCallback listener;
    // Set by the first tap; from then on only the items' own flags decide the selection.
    private boolean picked;

    public LanguageAdapter(List<SelectableItem> items) {
        languages = items;
    }

    public void setListener(LanguageCallback listener) {
        this.listener = listener;
    }

    public interface LanguageCallback {}

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectableItem item = languages.get(position);
        String name = item.getName();
        LanguageViewHolder vh = (LanguageViewHolder) holder;
        vh.langText.setText(name);
        vh.langText.setTextColor(Color.BLACK);
        vh.itemView.setTag(position);
        vh.langButton.setBackground(context.getResources().getDrawable(R.drawable.circular_border_gray));
        // The current app language counts as selected too, until a language is tapped
        if (item.isSelected() || (!picked && item.getName().contains(new PermanentPreferences().getAppLanguage()))) {
            item.setSelected(true);
            vh.langText.setTextColor(Color.WHITE);
            vh.langButton.setBackground(context.getResources().getDrawable(R.drawable.rectangle_green));
        } else {
            item.setSelected(false);
            vh.langText.setTextColor(Color.BLACK);
            vh.langButton.setBackground(context.getResources().getDrawable(R.drawable.circular_border_gray));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View convertView = LayoutInflater.from(context).inflate(R.layout.language_item, parent, false);
        return new LanguageViewHolder(convertView);
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView langText;
        View langButton;

        LanguageViewHolder(View itemView) {
            super(itemView);
            langText = itemView.findViewById(R.id.lang_text);
            langButton = itemView.findViewById(R.id.lang_button);
            langButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position stored as the tag when the holder reports NO_POSITION
                    // (-1).
                    int position = getAbsoluteAdapterPosition();
                    if (position < 0) {
                        position = (int) itemView.getTag();
                    }
                    // Set before the loop so the rebinds it triggers no longer apply the
                    // stored-language match.
                    picked = true;
                    // A selected item is only cleared, even when it is the tapped one, so tapping
                    // the current choice leaves no language selected. For example, with row 0
                    // selected and row 3 tapped, rows 0 and 3 are notified and only row 3 stays
                    // selected.
                    for (int i = 0; i < languages.size(); i++) {
                        if (languages.get(i).isSelected()) {
                            languages.get(i).setSelected(false);
                            notifyItemChanged(i);
                        } else if (i == position) {
                            languages.get(i).setSelected(true);
                            notifyItemChanged(i);
                        }
                    }
                }
            });
        }
    }
}
