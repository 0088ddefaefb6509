/*
 * Shows one row per category item: each row has a title and a nested horizontal list whose video
 * pages come from a ContentViewModel stream keyed by the item's title. Every element of items must
 * be a ChallengeItem, because bind and the row button both cast to it. onCreateViewHolder stores
 * the parent's context, and the nested list's layout manager and both click handlers use it. Each
 * bind swaps the row's previous subscription out of a shared CompositeDisposable, and dispose()
 * ends them all. Tapping a video posts the nested adapter's snapshot to the shared ListLiveData
 * before it opens the viewer.
 */
package com.mivilix.uiadapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagingData;

import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.datasource.ContentDataSource;
import com.mivilix.livedata.ListLiveData;
import com.mivilix.model.challenge.ChallengeItem;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.uiactivitis.content.ContentShowActivity;
import com.mivilix.uiactivitis.content.ContentViewActivity;
import com.mivilix.utils.GridSpacingItemDecoration;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.viewmodel.ContentViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

public class CategoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held as given by the constructor; bind and the row button cast each element to
     * ChallengeItem.
     */
    List<Object> items;
    /**
     * Set from the parent in onCreateViewHolder, so it is null until the first holder is created.
     */
    Context context;
    /**
     * Shared store from ListLiveData.getInstance(); a video click posts the tapped row's loaded
     * items to it.
     */
    ListLiveData store;
    /**
     * Owner of the shared ContentViewModel and the lifecycle that submitData collects under.
     */
    AppCompatActivity activity;
    // The rows' content subscriptions, disposed together by dispose().
    private final CompositeDisposable rowLoads = new CompositeDisposable();


    public CategoryAdapter2(AppCompatActivity activity, List<Object> items) {
        this.items = items;
        this.activity = activity;
        store = ListLiveData.getInstance();

    }


    /**
     * Runs on every bind, so a recycled row gets a fresh layout manager, adapter and subscription
     * each time it is rebound; the subscription is handed back, for the bind to dispose when the
     * row is rebound.
     */
    private Disposable loadContentRow(final String category, final RecyclerView recyclerView) {

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // A new paging adapter on every bind, so the row's old adapter and its loaded pages are
        // dropped with the old subscription.
        final ContentPagingAdapter pagingAdapter = new ContentPagingAdapter(new ContentDataSource(), 3.0);
        // Item decorations accumulate, so the spacing decoration is added only on the first bind
        // of the list.
        if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 1, true));
        recyclerView.setNestedScrollingEnabled(false);
        // The footer shows load progress and errors, and its retry button calls retry() on this
        // row's own paging adapter.
        recyclerView.setAdapter(pagingAdapter
                .withLoadStateFooter(new LoadStateAdapter(v -> pagingAdapter.retry()))
        );
        pagingAdapter.setOnItemClickListener(new ContentPagingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VideoInfo videoInfo, int position) {
                // snapshot() holds only the items this row has loaded so far, which the viewer
                // then receives through the store.
                store.postList(pagingAdapter.snapshot());
                Intent intent = new Intent(context, ContentViewActivity.class);
                intent.putExtra("Position", position);
                // Counts pages of 20 by integer division: position 45 gives 45 / 20 = 2.
                intent.putExtra("PageNumber", position / 20);
                intent.putExtra("Query", MyApplication.getData(7));
                intent.putExtra("UserId", new SessionPreferences().getUserId());
                intent.putExtra("Category", category);
                intent.putExtra("From", "category");
                context.startActivity(intent);
            }
        });

        // The view model is scoped to the activity, so every row shares one ContentViewModel, but
        // each fetchPages call starts a separate stream for this category. Pages are fetched on
        // the io scheduler and handed over on the main thread, where submitData is called.
        return new ViewModelProvider(activity)
                .get(ContentViewModel.class)
                .fetchPages("category", MyApplication.getData(7), category, new SessionPreferences().getUserId())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<PagingData<VideoInfo>>() {
                    @Override
                    public void accept(PagingData<VideoInfo> pagingData) {
                        // Each new PagingData replaces the one this adapter showed before;
                        // collection is tied to the activity's lifecycle.
                        pagingAdapter.submitData(activity.getLifecycle(), pagingData);
                    }
                });
    }


    /** Ends the rows' content subscriptions; the list's screen calls it when its view goes. */
    public void dispose() {
        // clear() disposes every held subscription but leaves the container open, so later binds
        // can still add to it.
        rowLoads.clear();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A ClassCastException is thrown here for any element that is not a ChallengeItem.
        ChallengeItem item = (ChallengeItem) items.get(position);
        CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
        categoryHolder.titleText.setText(item.getTitle());
        // Read by the row button's click handler when the holder has no adapter position.
        categoryHolder.itemView.setTag(position);
        // CompositeDisposable.remove also disposes, so a recycled row stops receiving the previous
        // category's pages before the new stream starts.
        if (categoryHolder.rowLoad != null) rowLoads.remove(categoryHolder.rowLoad);
        categoryHolder.rowLoad = loadContentRow(item.getTitle(), categoryHolder.recyclerView);
        rowLoads.add(categoryHolder.rowLoad);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        return new CategoryViewHolder(view);
    }


    /**
     * Holds a row's title, its nested list and the subscription from the row's latest bind.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView titleText;
        RecyclerView recyclerView;
        Disposable rowLoad;


        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.itemTitle);
            recyclerView = itemView.findViewById(R.id.recycler_view_list);

            itemView.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAbsoluteAdapterPosition();
                    // Fall back to the position stored at bind time when the holder is detached
                    if (pos < 0) {
                        pos = (int) itemView.getTag();
                    }

                    ChallengeItem item = (ChallengeItem) items.get(pos);

                    Intent intent = new Intent(context, ContentShowActivity.class);
                    intent.putExtra("name", item.getTitle());
                    // With FLAG_ACTIVITY_NEW_TASK the start also works when the stored context is
                    // not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);


                }
            });

        }

    }
}
