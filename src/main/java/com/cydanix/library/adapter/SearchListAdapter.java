/*
 * Shows search suggestions or search results as RecyclerView rows, using a null item as a trailing
 * loading footer while more results can be loaded. clearListForSuggestions and clearListForResults
 * switch between the two modes. Suggestions replace the whole list and are accepted only outside
 * result mode. Results are appended page by page: the old footer is removed first, and a new one
 * is added when more pages remain. Thumbnails appear only in result mode, and rows in a category
 * namespace lose their search prefix and show an arrow.
 */
package com.cydanix.library.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydanix.api.model.Article;
import com.cydanix.api.util.Preconditions;
import com.cydanix.api.vignette.Vignette;
import com.cydanix.commons.recycler.BaseRecyclerAdapter;
import com.cydanix.commons.utils.StringUtils;
import com.cydanix.library.R;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SearchListAdapter extends BaseRecyclerAdapter<Article, SearchListAdapter.ViewHolder> {

    private static final int VIEW_ITEM = 0;
    private static final int VIEW_LOADING = 1;

    /**
     * Namespaces treated as categories; the constructor rejects an empty collection.
     */
    private final Collection<Integer> categoryNamespaces;

    private boolean mIsResultList;
    /**
     * Whether the last added page said more results remain, which decides whether a footer is
     * appended.
     */
    private boolean mHasMoreItemsLoading;
    private final int mDefaultPadding;
    private final int mCapItemPadding;

    public SearchListAdapter(Context context, Collection<Integer> categoryNamespaces) {
        super(context);
        this.categoryNamespaces = Preconditions.checkNotEmpty(categoryNamespaces);
        mDefaultPadding = getDimensionValue(context, R.dimen.random_padding_default);
        mCapItemPadding = getDimensionValue(context, R.dimen.random_padding_cap);
    }

    @Override
    public SearchListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than VIEW_ITEM gets the loading layout.
        int layout = viewType == VIEW_ITEM ? R.layout.item_search_result : R.layout.item_loading;
        return new SearchListAdapter.ViewHolder(mInflater.inflate(layout, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading footer; every real article is an item row.
        Article article = getItem(position);
        if (article != null) {
            return VIEW_ITEM;
        } else {
            return VIEW_LOADING;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Article article = getItem(position);
        // Footer rows have nothing to bind.
        if (article != null) {
            // INVISIBLE rather than GONE keeps the thumbnail's space in suggestion rows.
            holder.thumbnail.setVisibility(mIsResultList ? View.VISIBLE : View.INVISIBLE);
            // Because holders are recycled, a row without an image URL clears the previous
            // thumbnail and any load of it still under way.
            if (mIsResultList && !TextUtils.isEmpty(article.getImageUrl())) {
                setThumbnail(holder.thumbnail, article.getImageUrl());
            } else {
                Glide.clear(holder.thumbnail);
                holder.thumbnail.setImageDrawable(null);
            }

            if (categoryNamespaces.contains(article.getNamespace())) {
                holder.title.setText(StringUtils.removeSearchPrefix(article.getLabel()));
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.title.setText(article.getLabel());
                holder.arrow.setVisibility(View.GONE);
            }
            // The first and last positions get the cap padding and all others the default. For
            // example, with 3 items position 0 gets a cap top, position 2 a cap bottom, and
            // position 1 the default on both sides. When a footer is last, the last article gets
            // the default bottom.
            holder.container.setPadding(0, getTopPadding(position), 0, getBottomPadding(position));
        }
    }

    private void setThumbnail(ImageView imageView, @NotNull String url) {
        // Before layout getWidth returns 0, so 150 is the floor for the requested width.
        int width = Math.max(imageView.getWidth(), 150);
        String thumbnailUrl = new Vignette(url)
                .size(width, 0)
                .mode(Vignette.VignetteMode.SCALE_TO_WIDTH)
                .getUrl();
        Glide.with(imageView.getContext())
                .load(thumbnailUrl)
                .placeholder(R.drawable.image_placeholder)
                .into(imageView);
    }

    private int getDimensionValue(Context context, int dimension) {
        return Math.round(context.getResources().getDimension(dimension));
    }

    private int getTopPadding(int position) {
        return position == 0 ? mCapItemPadding : mDefaultPadding;
    }

    private int getBottomPadding(int position) {
        return position == getItemCount() - 1 ? mCapItemPadding : mDefaultPadding;
    }

    public void setSuggestions(List<Article> suggestions) {
        // Suggestions arriving after a switch to result mode are ignored so they can't overwrite
        // result rows.
        if (!mIsResultList) {
            clearItems();
            addAllItems(suggestions);
        }
    }

    public void addResultList(List<Article> resultList, boolean hasMoreItemsToLoad) {
        // The old footer is removed first so the new results follow the real items rather than the
        // null entry.
        hideLoadMoreProgress();
        mHasMoreItemsLoading = hasMoreItemsToLoad;

        addAllItems(resultList);

        addLoadMoreProgress();
    }

    public void clearListForSuggestions() {
        clearItems();
        mIsResultList = false;
        mHasMoreItemsLoading = false;
    }

    public void clearListForResults() {
        clearItems();
        mIsResultList = true;
    }

    public boolean isResultList() {
        return mIsResultList;
    }

    private boolean isLoadingFooter(int position) {
        return getItemViewType(position) == VIEW_LOADING;
    }

    @Override
    public boolean isItemEnabled(int position) {
        return getItemViewType(position) == VIEW_ITEM;
    }

    private void hideLoadMoreProgress() {
        int lastItemPosition = getItemCount() - 1;
        if (lastItemPosition > 0 && isLoadingFooter(lastItemPosition)) {
            removeItem(lastItemPosition);
        }
    }

    /**
     * Appends a null footer only when more pages remain and the list doesn't already end with one.
     */
    private void addLoadMoreProgress() {
        int lastItemPosition = getItemCount() - 1;
        // With zero items, no footer is added.
        if (lastItemPosition >= 0 && mHasMoreItemsLoading && !isLoadingFooter(lastItemPosition)) {
            addItem(getItemCount(), null);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Nullable because binding touches these views only for non-null articles, which use the
         * item layout, while footer rows inflate the loading layout.
         */
        @Nullable
        private final ImageView thumbnail;
        @Nullable
        private final TextView title;
        @Nullable
        private final ImageView arrow;
        @Nullable
        private final RelativeLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.title);
            arrow = (ImageView) itemView.findViewById(R.id.arrow);
            container = (RelativeLayout) itemView.findViewById(R.id.search_item_container);
        }
    }
}
