package com.cydanix.singlewikia.module;

import android.content.Context;
import android.content.res.Resources;

import com.cydanix.api.model.config.WikiConfigurationResponse;
import com.cydanix.api.request.WikiConfigurationRequest;
import com.cydanix.commons.model.WikiData;
import com.cydanix.singlewikia.R;
import com.google.common.primitives.Ints;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The one wiki this app is built for, as its settings name it, and its configuration from the server.
 */
public class ConfigHelper {

    @NotNull
    private final Context context;

    public ConfigHelper(@NotNull Context context) {
        this.context = context.getApplicationContext();
    }

    @NotNull
    public WikiData getWikiData() {
        final Resources resources = context.getResources();
        return new WikiData(resources.getInteger(R.integer.wiki_id),
                            resources.getString(R.string.wiki_domain),
                            resources.getString(R.string.wiki_name),
                            Ints.asList(resources.getIntArray(R.array.wiki_article_namespaces)),
                            Ints.asList(resources.getIntArray(R.array.wiki_category_namespaces)));
    }

    /**
     * Fetches the wiki's configuration in the background and keeps it (see {@link ModulesHelper}); the last kept
     * one stays when the server cannot be reached.
     */
    public Observable<WikiConfigurationResponse> refreshConfiguration() {
        return new WikiConfigurationRequest(String.valueOf(getWikiData().getId()))
                .callObservable()
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<WikiConfigurationResponse>() {
                    @Override
                    public void call(WikiConfigurationResponse response) {
                        new ModulesHelper(context).saveConfiguration(response);
                    }
                });
    }
}
