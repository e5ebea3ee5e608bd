package com.cydanix.discussions.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydanix.discussions.R;

/**
 * Stands in for the threads of a list that has none, with a button to start one.
 */
public class ThreadListEmptyViewHolder extends RecyclerView.ViewHolder {

    public interface OnNewThreadClickListener {
        void onNewThreadClick();
    }

    public ThreadListEmptyViewHolder(View itemView, final OnNewThreadClickListener listener) {
        super(itemView);
        itemView.findViewById(R.id.new_thread_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNewThreadClick();
            }
        });
    }
}
