/*
 * Keeps one BehaviorSubject of categories and one of chosen ids per site, each created on first
 * use and stored in maps keyed by site id. categoriesObservable starts a single fetch when no list
 * is held and none is running, and the loading set blocks duplicate requests until that fetch
 * ends. The selection subject starts with an empty set, so selection-based observables emit at
 * once, before any categories load. toggleCategory and the observer from
 * changeSelectedCategoryIdsObserver both write that same subject, and
 * categoryListWithSelectionObservable joins it with the categories to mark each row.
 */
package com.cydanix.discussions.java.categories;

import com.cydanix.api.model.discussion.Category;
import com.cydanix.api.provider.DiscussionRequestsProvider;
import com.cydanix.api.response.discussion.CategoriesResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Each site's discussion categories, loaded once (again after a failure), and the categories chosen to filter its
 * threads. No category chosen means all of them. The chosen ones are known at once, before the categories load.
 */
public class CategoryManager {

    /**
     * Created lazily by getInstance; the package-private constructor lets code in this package
     * supply another provider.
     */
    private static CategoryManager instance;

    private final DiscussionRequestsProvider provider;
    private final Map<String, BehaviorSubject<List<Category>>> categories = new HashMap<>();
    private final Map<String, BehaviorSubject<Set<String>>> selectedIds = new HashMap<>();
    /**
     * Site ids whose categories request is in flight.
     */
    private final Set<String> loading = new HashSet<>();

    CategoryManager(DiscussionRequestsProvider provider) {
        this.provider = provider;
    }

    public static synchronized CategoryManager getInstance() {
        if (instance == null) {
            instance = new CategoryManager(new DiscussionRequestsProvider());
        }
        return instance;
    }

    /**
     * The first call for a site stores a subject seeded with an empty immutable set, so every
     * later caller shares it and gets the latest selection on subscribing.
     */
    private synchronized BehaviorSubject<Set<String>> selected(String siteId) {
        if (!selectedIds.containsKey(siteId)) {
            selectedIds.put(siteId, BehaviorSubject.create(Collections.<String>emptySet()));
        }
        return selectedIds.get(siteId);
    }

    /** The site's categories, on the main thread; empty while they cannot be loaded. */
    public synchronized Observable<List<Category>> categoriesObservable(final String siteId) {
        if (!categories.containsKey(siteId)) {
            categories.put(siteId, BehaviorSubject.<List<Category>>create());
        }
        final BehaviorSubject<List<Category>> subject = categories.get(siteId);
        // hasValue is true after one successful load, so no second fetch happens. loading.add
        // returns false while a request runs, so two screens asking at once start only one
        // request.
        if (!subject.hasValue() && loading.add(siteId)) {
            provider.getCategories(siteId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CategoriesResponse>() {
                        @Override
                        public void call(CategoriesResponse response) {
                            // Clears the flag first, so a subscriber reacting to onNext that calls
                            // back in sees no request running.
                            loading.remove(siteId);
                            subject.onNext(response.getCategories());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure the subject stays without a value, so the next
                            // categoriesObservable call requests again; subscribers already
                            // holding the subject keep waiting.
                            loading.remove(siteId);
                        }
                    });
        }
        // The subject replays the latest list to each new subscriber.
        return subject;
    }

    public Observable<Set<Category>> selectedCategoriesObservable(String siteId) {
        return selected(siteId).map(new Func1<Set<String>, Set<Category>>() {
            @Override
            public Set<Category> call(Set<String> ids) {
                final Set<Category> result = new LinkedHashSet<>();
                for (String id : ids) {
                    // Builds categories from the chosen ids alone, with a null second argument,
                    // instead of looking them up in the loaded list, so the selection is available
                    // before the categories arrive.
                    result.add(new Category(id, null));
                }
                return result;
            }
        });
    }

    /** Emits at once on subscription. */
    public Observable<Integer> selectedCategoriesCountObservable(String siteId) {
        return selected(siteId).map(new Func1<Set<String>, Integer>() {
            @Override
            public Integer call(Set<String> ids) {
                return ids.size();
            }
        });
    }

    /** Filtering makes sense once there are at least two categories. */
    public synchronized boolean shouldDisplayCategories(String siteId) {
        final BehaviorSubject<List<Category>> subject = categories.get(siteId);
        // A null subject means categoriesObservable was never called for this site. A site with
        // exactly one category gives false.
        return subject != null && subject.hasValue() && subject.getValue().size() > 1;
    }

    public Observable<Boolean> categoriesVisibilityObservable(final String siteId) {
        return categoriesObservable(siteId).map(new Func1<List<Category>, Boolean>() {
            @Override
            public Boolean call(List<Category> list) {
                // Applies the same more-than-one rule as shouldDisplayCategories, but re-evaluates
                // it on every new list.
                return list.size() > 1;
            }
        });
    }

    public Observable<List<CategoryItem>> categoryListWithSelectionObservable(String siteId) {
        // combineLatest emits only once both sources have a value; the selection has one at once,
        // so the first list comes when the categories load, and each later toggle rebuilds every
        // row.
        return Observable.combineLatest(categoriesObservable(siteId), selected(siteId),
                new Func2<List<Category>, Set<String>, List<CategoryItem>>() {
                    @Override
                    public List<CategoryItem> call(List<Category> list, Set<String> ids) {
                        final List<CategoryItem> items = new ArrayList<>();
                        for (Category category : list) {
                            items.add(new CategoryItem(category, ids.contains(category.getId())));
                        }
                        return items;
                    }
                });
    }

    public Observer<Set<String>> changeSelectedCategoryIdsObserver(String siteId) {
        // Exposes the subject itself: every set pushed replaces the whole selection, and
        // completing or erroring it would end the subject for all of this site's subscribers.
        return selected(siteId);
    }

    /** Chooses the category, or no longer chooses it. */
    public void toggleCategory(String siteId, String categoryId) {
        // Copies the current set so the emitted value is a new object; the seed is an immutable
        // empty set, and earlier values held by subscribers stay unchanged. For example, {a}
        // toggled with b gives {a, b}; toggling a then gives {b}.
        final Set<String> ids = new HashSet<>(selected(siteId).getValue());
        // remove returns false when the id is absent, so the same call either removes or adds it.
        if (!ids.remove(categoryId)) {
            ids.add(categoryId);
        }
        selected(siteId).onNext(ids);
    }
}
