/*
 * Inflates the subclass's layout, finds its RecyclerView, and gives it a vertical
 * LinearLayoutManager and the adapter from getAdapter. All rows share one click listener: it is
 * set when a row attaches to the window and cleared when it detaches. On a tap it looks up the
 * row's adapter position and calls onItemClick only if that position is valid and the adapter
 * enables it.
 */
package com.cydanix.commons.recycler;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment whose layout holds a vertical list; a tap on an enabled row goes to {@link #onItemClick}.
 */
public abstract class VerticalRecyclerFragment<A extends BaseRecyclerAdapter<?, ?>> extends Fragment {

    protected RecyclerView mRecyclerView;
    protected A mAdapter;

    protected abstract int getLayoutId();

    protected abstract int getRecyclerViewId();

    /**
     * Called on every onCreateView, so an adapter built here is new each time the view is
     * recreated.
     */
    protected abstract A getAdapter();

    protected abstract void onItemClick(View v, int position);

    private final View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mRecyclerView.getChildAdapterPosition(v);
            // NO_POSITION comes for a row that is being removed or not yet bound after a data
            // change; such taps are ignored.
            if (position != RecyclerView.NO_POSITION && mAdapter.isItemEnabled(position)) {
                onItemClick(v, position);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        mRecyclerView = (RecyclerView) view.findViewById(getRecyclerViewId());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = getAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                child.setOnClickListener(rowClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                // Cleared on detach so that a row no longer in the list does not react to taps.
                child.setOnClickListener(null);
            }
        });
        return view;
    }
}
