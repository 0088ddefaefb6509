/*
 * Lists selectable language names, highlighting those toggled by the user or whose code appears in
 * the saved language setting, and returns the chosen entries through getSelectedItems. Selection
 * lives in each SelectableName's flag: binding writes the flag from the toggle or the saved
 * setting, and the button click flips it and rebinds that row. Every element of items must be a
 * SelectableName, since binding, clicking and getSelectedItems all cast without checking.
 */
package com.mivilix.uiadapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilix.R;
import com.mivilix.model.SelectableName;
import com.mivilix.utils.SessionPreferences;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Object> items = new ArrayList<>();
    private final Activity activity;
    private final SessionPreferences session;

    public LanguageAdapter2(Activity activity, List<Object> items) {
        this.activity = activity;
        this.items = items;
        this.session = new SessionPreferences();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Reads only the in-memory flags; an item whose code is saved but that was never bound keeps
     * the flag it arrived with, because only onBindViewHolder sets flags from the saved setting.
     */
    public ArrayList<Object> getSelectedItems() {
        ArrayList<Object> selectedList = new ArrayList<>();
        for (Object obj : items) {
            if (((SelectableName) obj).isSelected()) {
                selectedList.add(obj);
            }
        }
        return selectedList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectableName item = (SelectableName) items.get(position);
        // Names must hold a code in parentheses, e.g. "English (en)" yields "en" for the
        // saved-language test; without both parentheses the substring call throws.
        String itemName = item.getName();
        LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;
        languageViewHolder.nameText.setText(itemName);

        // an item counts as selected when toggled or when its code in parentheses is among the saved languages
        if (!item.isSelected() && !session.getLanguage().contains(itemName.substring(itemName.indexOf("(") + 1, itemName.indexOf(")")))) {
            item.setSelected(false);
            languageViewHolder.nameText.setTextColor(Color.BLACK);
            languageViewHolder.selectButton.setBackground(activity.getResources().getDrawable(R.drawable.circular_border_gray));
        } else {
            // Writing true here means a saved code also counts in getSelectedItems, not only in
            // the row's colours.
            item.setSelected(true);
            languageViewHolder.nameText.setTextColor(Color.WHITE);
            languageViewHolder.selectButton.setBackground(activity.getResources().getDrawable(R.drawable.rectangle_green));
        }

        languageViewHolder.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.language_item, parent, false);
        return new LanguageViewHolder(view);
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameText;
        View selectButton;

        LanguageViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.lang_text);
            selectButton = itemView.findViewById(R.id.lang_button);

            // Only the select button toggles; taps elsewhere on the row do nothing.
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAbsoluteAdapterPosition();
                    if (position < 0) {
                        position = (int) itemView.getTag();
                    }
                    // The saved setting that binding consults is cleared on every toggle, before
                    // the flag flips.
                    session.setLanguage(null);
                    SelectableName item = (SelectableName) items.get(position);
                    item.setSelected(!item.isSelected());
                    // Only this row is rebound, which recolours it from the new flag.
                    notifyItemChanged(position);
                }
            });
        }
    }
}
