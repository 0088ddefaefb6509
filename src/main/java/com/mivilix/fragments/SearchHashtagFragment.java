/*
 * Shows the stored hashtag search history above a fixed three-column grid of category tiles.
 * History rows are read from HashTagDatabase on every onResume and filtered by the query string
 * published through the shared StringLiveData. The history section is shown only for a non-empty
 * query while history is present. Tapping that section asks for confirmation, then empties the
 * list and deletes every stored hashtag.
 */
package com.mivilix.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilix.R;
import com.mivilix.livedata.StringLiveData;
import com.mivilix.model.IndexedItem;
import com.mivilix.rooms.hashtag.HashTagDatabase;
import com.mivilix.rooms.hashtag.HashTag;
import com.mivilix.uiadapters.HashtagAdapter;
import com.mivilix.uiadapters.HashtagListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchHashtagFragment extends Fragment implements View.OnClickListener {
    /**
     * Backs historyAdapter; each change here is followed by notifyDataSetChanged on that adapter.
     */
    public List<HashTag> history = new ArrayList<>();
    /**
     * Holds one IndexedItem per category tile, rebuilt in setupTags.
     */
    public List<Object> tags = new ArrayList<>();
    private LinearLayout historyLayout;
    private HashtagAdapter historyAdapter;
    protected HashtagListAdapter tagAdapter;
    /**
     * Parallel to tagIcons: the tile at index i pairs tagNames[i] with tagIcons[i], and setupTags
     * loops over tagNames.length, so both arrays must keep the same length (11 each).
     */
    private final static String[] tagNames = {"Comedy", "Filmy", "Emotional", "Wishes", "Shayari", "Lifestyle", "Dance", "Bhakti", "Fashion", "News", "Manoranjan"};
    private final static int[] tagIcons = {R.drawable.funny, R.drawable.tv, R.drawable.emotional, R.drawable.wishes, R.drawable.shayari, R.drawable.lifestyle, R.drawable.dance, R.drawable.bhakti, R.drawable.fashion, R.drawable.news, R.drawable.manoranjan};
    private HashTagDatabase hashTagDatabase;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_hashtag, null);
    }

    private void setupTags(@NonNull View view) {
        // The list is reset first, so a second call on the same instance does not duplicate the tiles.
        tags.clear();
        for (int i = 0; i < tagNames.length; i++) {
            IndexedItem item = new IndexedItem(tagNames[i], tagIcons[i]);
            tags.add(item);
        }
        tagAdapter = new HashtagListAdapter(tags);
        RecyclerView recyclerView = view.findViewById(R.id.hashtag_list_rcyl);
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(tagAdapter);
        tagAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Only the history section is given this listener, in onViewCreated.
        if (view.getId() == R.id.layout_history) {
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.clear_history)
                    .setMessage(R.string.clear_history_warning)
                    .setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Toast.makeText(requireContext(), R.string.history_cleared, Toast.LENGTH_SHORT).show();
                            // The in-memory list is emptied and the adapter notified before the
                            // stored rows are deleted.
                            historyLayout.setVisibility(View.GONE);
                            history.clear();
                            historyAdapter.notifyDataSetChanged();
                            HashTagDatabase.getInstance().getHashTagDao().deleteAll();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // Cancel adds nothing beyond the dialog's own dismissal.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).setIcon(R.drawable.alert).show();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hashTagDatabase = HashTagDatabase.getInstance();
        // Observing with the view as owner removes this observer with the view, so each
        // onViewCreated adds only its own.
        StringLiveData.getInstance().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (historyAdapter != null) {
                    // Example: a query of "" hides the section, while "dan" with history present
                    // shows it; either way, the adapter's filter then runs with the query.
                    if (!s.equals("") && historyAdapter.getItemCount() > 0) {
                        historyLayout.setVisibility(View.VISIBLE);
                    } else {
                        historyLayout.setVisibility(View.GONE);
                    }
                    historyAdapter.getFilter().filter(s);
                }
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.history_rcyl);
        historyLayout = view.findViewById(R.id.layout_history);
        historyLayout.setOnClickListener(this);
        // Starts from whatever history holds; onResume then reloads it from the database.
        historyAdapter = new HashtagAdapter(history);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();
        setupTags(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The list is refilled from the database on every resume; a failed read is only
            // logged, and the list keeps what it had.
            history.clear();
            // hashTagDatabase is assigned in onViewCreated, which runs before onResume.
            history.addAll(hashTagDatabase.getHashTagDao().getAll());
            historyAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
