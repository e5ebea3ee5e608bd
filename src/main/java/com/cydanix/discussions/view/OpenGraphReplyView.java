/*
 * Link preview for the reply editor. The constructor inflates the preview layout into this view
 * and keeps its parts. An Rx action fills those parts from OpenGraph data, and an observable
 * reports clicks on the close button, leaving the response to the subscriber.
 */
package com.cydanix.discussions.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydanix.api.model.discussion.OpenGraph;
import com.cydanix.discussions.R;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.functions.Action1;

/**
 * The preview of the link in a post being written: image, title, description and site, with a button that drops
 * it.
 */
public class OpenGraphReplyView extends LinearLayout {

    private final ImageView image;
    private final TextView title;
    private final TextView description;
    private final TextView site;

    public OpenGraphReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.feed_background);
        // Inflates with this view as the root, so the layout's views become children of this
        // LinearLayout and the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.reply_open_graph, this);
        image = (ImageView) findViewById(R.id.open_graph_image);
        title = (TextView) findViewById(R.id.open_graph_title);
        description = (TextView) findViewById(R.id.open_graph_description);
        site = (TextView) findViewById(R.id.open_graph_site);
    }

    public Action1<OpenGraph> showOpenGraphDataObserver() {
        return new Action1<OpenGraph>() {
            @Override
            public void call(OpenGraph openGraph) {
                // A page with no title shows its URL instead.
                title.setText(TextUtils.isEmpty(openGraph.getTitle()) ? openGraph.getUrl() : openGraph.getTitle());
                description.setText(openGraph.getDescription());
                site.setText(openGraph.getSiteName());
                // With no image URL, the image is hidden and nothing is loaded; otherwise Glide
                // loads it center-cropped into the image view.
                image.setVisibility(TextUtils.isEmpty(openGraph.getImageUrl()) ? GONE : VISIBLE);
                if (!TextUtils.isEmpty(openGraph.getImageUrl())) {
                    Glide.with(getContext()).load(openGraph.getImageUrl()).centerCrop().into(image);
                }
            }
        };
    }

    public Observable<Void> openGraphViewClosedObservable() {
        // Emits once for each click on the close button.
        return RxView.clicks(findViewById(R.id.open_graph_close));
    }
}
