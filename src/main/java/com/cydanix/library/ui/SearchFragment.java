/*
 * Runs a search screen whose text field sits in the host activity's toolbar. In suggestion mode,
 * typing at least three characters queues a delayed suggestion request on a Handler and shows the
 * reply in the adapter. Submitting the text through the keyboard action, the search button or a
 * speech result switches to result mode: entry is disabled, a GetArticleListTask is built, and
 * result pages load in the background, with more fetched as the user scrolls near the end. The
 * adapter's result-list flag acts as the shared mode switch that the watcher, scroll listener,
 * async callbacks and lifecycle methods all check, while a ViewAnimator shows the list, spinner,
 * error or empty child. Saved state keeps the text, mode and visible child, and in result mode
 * also the items, scroll position and next batch, so the task can be rebuilt.
 */
package com.cydanix.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import bolts.Continuation;
import bolts.Task;

import com.google.common.base.Preconditions;
import com.cydanix.api.model.Article;
import com.cydanix.api.util.UrlUtil;
import com.cydanix.commons.ads.AdManager;
import com.cydanix.commons.listeners.AppBarLayoutCallback;
import com.cydanix.commons.model.WikiData;
import com.cydanix.commons.recycler.VerticalRecyclerFragment;
import com.cydanix.commons.utils.BoltsUtils;
import com.cydanix.commons.utils.CoordinatorLayoutUtils;
import com.cydanix.commons.utils.StringUtils;
import com.cydanix.commons.utils.StyleUtils;
import com.cydanix.library.R;
import com.cydanix.library.adapter.SearchListAdapter;
import com.cydanix.library.task.GetArticleListTask;
import com.cydanix.library.task.GetSearchSuggestionsTask;
import com.cydanix.library.tracker.TrackerUtil;
import com.cydanix.library.util.IntentActions;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SearchFragment extends VerticalRecyclerFragment<SearchListAdapter> {

    public static final String TAG = SearchFragment.class.getSimpleName();

    /**
     * Suggestions are requested only once the text has at least this many characters; shorter text
     * clears the list instead.
     */
    private static final int MINIMUM_CHARS = 3;
    /**
     * A new result page is requested when the item count minus the last visible position is at or
     * below this value.
     */
    private static final int MINIMUM_UNSEEN_ITEMS_BEFORE_FETCH = 20;
    /**
     * Request code that onActivityResult matches to recognize the speech recognizer's reply.
     */
    private static final int SPEECH_REQUEST_CODE = 0;
    private static final int KEYBOARD_DELAY_MS = 100;
    /**
     * Each keystroke cancels and reposts the suggestion runnable, so only the last text typed
     * within this window is queried.
     */
    private static final int SEARCH_SUGGESTION_DELAY_MS = 100;

    /**
     * Indexes of the ViewAnimator's children, passed to showView and saved as KEY_VIEW_CHILD.
     */
    private static final int VIEW_RECYCLER_VIEW = 0;
    private static final int VIEW_SPINNER = 1;
    private static final int VIEW_ERROR = 2;
    private static final int VIEW_EMPTY = 3;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewStateRestored and
     * restoreResultState.
     */
    private static final String KEY_FIRST_VISIBLE_ITEM = "last_visible";
    private static final String KEY_SEARCH_TEXT = "search_text";
    private static final String KEY_RESULT_MODE = "result_mode";
    private static final String KEY_VIEW_CHILD = "view_child";
    private static final String KEY_RESULT_LIST = "result_list";
    private static final String KEY_NEXT_BATCH = "next_batch";

    private static final String CALLER_NAME = "search";

    private InputMethodManager inputManager;

    private WikiData wikiData;
    private EditText editText;

    /**
     * True while the toolbar field accepts typing; it decides which menu items are inflated and
     * whether a tap on the field reactivates it.
     */
    private boolean isSearchEntryEnabled;
    /**
     * Set while a result page request is in flight and cleared on the UI thread once it completes,
     * whether it succeeded or failed.
     */
    private boolean isLoadingArticles;

    private ViewAnimator viewAnimator;
    private SearchActivity searchActivity;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Holds the query and paging state of the current result search; it stays null until a search
     * is started or restored.
     */
    private GetArticleListTask getArticleListTask;

    private Handler handler;
    private AdManager adManager;
    /**
     * Latest text queued for suggestions; the runnable reads it when it fires, and replies for any
     * other text are discarded.
     */
    private String displaySuggestionQuery;

    /**
     * Posted with a delay by queueSuggestionQuery and removed by disableSuggestions and onDestroy.
     */
    private Runnable mSuggestionRunnable = new Runnable() {
        @Override
        public void run() {
            performSuggestionSearch(displaySuggestionQuery);
        }
    };

    private Runnable mHideKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            hideKeyboard();
        }
    };

    private Runnable mShowKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            showKeyboard();
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //Stub
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //Stub
        }

        // The menu is rebuilt on every edit because the clear and search items depend on the text.
        // In suggestion mode, "ab" clears the list, while "abc" queues a query.
        @Override
        public void afterTextChanged(Editable s) {
            getActivity().supportInvalidateOptionsMenu();

            if (!isInSearchResultMode()) {
                if (TextUtils.isEmpty(s) || s.length() < MINIMUM_CHARS) {
                    mAdapter.clearItems();
                } else {
                    queueSuggestionQuery(s.toString());
                }
            }
        }
    };

    /**
     * The IME search action is consumed even when the text is blank, but only non-blank text
     * starts a search.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
            boolean eventConsumed = false;

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                if (isInputSearchable()) {
                    searchCurrentInput();
                }

                eventConsumed = true;
            }

            return eventConsumed;
        }
    };

    private RecyclerView.OnScrollListener mSearchOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Scroll events arrive many times per gesture. The loading flag keeps a page from
            // being requested twice while one is in flight; suggestions never page.
            if (!isLoadingArticles && isInSearchResultMode()) {
                if (hasMoreArticles()) {
                    if (shouldMoreResultsBeFetched()) {
                        performSearch();
                    }
                }
            }
        }
    };

    /**
     * Tapping the empty-results view returns to editing: enabling entry resets the list for
     * suggestions, and the list child is shown.
     */
    private View.OnClickListener mEmptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            enableTextEntry();
            showView(VIEW_RECYCLER_VIEW);
        }
    };

    /**
     * Retry from the error view shows the spinner, then repeats the action for the current mode,
     * either the same task or the current text.
     */
    private View.OnClickListener mErrorViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showView(VIEW_SPINNER);

            if (isInSearchResultMode()) {
                performSearch();
            } else {
                queueSuggestionQuery(getQuery());
            }
        }
    };

    /**
     * Once entry has been disabled in result mode, tapping the field switches back to typing and
     * suggestions.
     */
    private View.OnClickListener mSearchEntryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isSearchEntryEnabled) {
                enableTextEntry();
            }
        }
    };

    /**
     * Entry is disabled while an ad is shown. When the ad closes, entry is re-enabled only if it
     * was enabled before the ad opened, so result mode stays read-only.
     */
    private AdManager.AdDisplayListener mAdDisplayListener = new AdManager.AdDisplayListener() {
        private boolean mWasSearchEntryEnabled;

        @Override
        public void onAdOpened() {
            mWasSearchEntryEnabled = isSearchEntryEnabled;
            disableTextEntry();
        }

        @Override
        public void onAdClosed() {
            if (mWasSearchEntryEnabled) {
                enableTextEntry();
            }
        }
    };

    /**
     * Preconditions throws NullPointerException for a null wikiData. The fragment's own code reads
     * WikiData from the host activity, not from these arguments.
     */
    public static SearchFragment newInstance(@NotNull WikiData wikiData) {
        SearchFragment fragment = new SearchFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("wikiData", Preconditions.checkNotNull(wikiData));
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The host must be a SearchActivity or the cast fails. The Handler binds to the looper of the
     * thread calling onAttach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        searchActivity = (SearchActivity) getActivity();
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        handler = new Handler();
        adManager = AdManager.get(context.getApplicationContext());
    }

    /**
     * The edit field is created and inserted into the activity's toolbar here, and wikiData is
     * cached from the activity for later requests.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        initializeEditText(searchActivity);
        wikiData = searchActivity.getWikiData();
        viewAnimator = (ViewAnimator) view.findViewById(R.id.search_animator);
        mRecyclerView.setOnScrollListener(mSearchOnScrollListener);

        View errorView = view.findViewById(R.id.no_network);
        errorView.setOnClickListener(mErrorViewClickListener);

        View emptyView = view.findViewById(R.id.empty_view);
        emptyView.setOnClickListener(mEmptyClickListener);

        // The recycler's layout manager is cast to LinearLayoutManager because scroll positions
        // are read from it for paging and state saving.
        linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
    }

    /**
     * Takes the edit field back out of the toolbar so that a recreated view does not add a second
     * one.
     */
    @Override
    public void onDestroyView() {
        searchActivity.getToolbar().removeView(editText);
        super.onDestroyView();
    }

    /**
     * Drops every pending suggestion and keyboard post before onDetach releases the handler.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * hideKeyboard runs before inputManager is cleared because it depends on that manager.
     */
    @Override
    public void onDetach() {
        hideKeyboard();
        inputManager = null;
        handler = null;
        super.onDetach();
    }

    /**
     * The title is cleared so the toolbar shows only the field. Registering the ad listener here
     * pairs with its removal in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        searchActivity.setTitle("");

        // Always disable the search entry when returning from a results list.
        if (isInSearchResultMode()) {
            disableTextEntry();
            handler.postDelayed(mHideKeyboardRunnable, KEYBOARD_DELAY_MS);
        } else {
            enableTextEntry();
            handler.postDelayed(mShowKeyboardRunnable, KEYBOARD_DELAY_MS);
        }

        adManager.registerAdDisplayListener(mAdDisplayListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        adManager.removeAdDisplayListener(mAdDisplayListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_list;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.search_recycler;
    }

    @Override
    protected SearchListAdapter getAdapter() {
        return new SearchListAdapter(getActivity(), getWikiData().getCategoryNamespaces());
    }

    /**
     * Items whose namespace is a category namespace open the category screen with the search
     * prefix stripped from the title; other items open as articles. Tracking receives the
     * undecoded title, while the screens receive the decoded one.
     */
    @Override
    protected void onItemClick(View v, int position) {
        boolean isSuggestion = !mAdapter.isResultList();
        Article item = mAdapter.getItem(position);
        final boolean isCategory = getWikiData().getCategoryNamespaces().contains(item.getNamespace());
        String resultUrl;

        if (isCategory) {
            resultUrl = StringUtils.removeSearchPrefix(item.getTitle());
        } else {
            resultUrl = item.getTitle();
        }

        String resultTitle = UrlUtil.decode(resultUrl);

        trackResultTap(resultUrl, isSuggestion);

        if (isCategory) {
            openCategory(resultTitle);
        } else {
            openArticle(resultTitle, item.getLabel());
        }
    }

    /**
     * Suggestion taps are tracked with the query alone, while result taps also record the tapped
     * title.
     */
    private void trackResultTap(String itemTitle, boolean isSuggestion) {
        String wikiDomain = wikiData.getDomain();

        if (isSuggestion) {
            TrackerUtil.articleSearchFromSuggestion(wikiDomain, getQuery());
        } else {
            TrackerUtil.articleSearchResultTapped(wikiDomain, itemTitle, getQuery());
        }
    }

    private WikiData getWikiData() {
        return searchActivity.getWikiData();
    }

    /**
     * The text is trimmed, so whitespace-only text counts as empty for isInputSearchable.
     */
    private String getQuery() {
        return editText.getText().toString().trim();
    }

    private void openCategory(String categoryTitle) {
        startActivity(IntentActions.getCategoryIntent(getActivity(), wikiData, categoryTitle));
        TrackerUtil.categoryViewed(wikiData.getDomain(), categoryTitle, CALLER_NAME);
    }

    private void openArticle(String articleTitle, String label) {
        startActivity(IntentActions.getArticleIntent(getActivity(), wikiData, articleTitle, label));
        String callerName = searchActivity.getCallersTrackingName();
        TrackerUtil.articleViewed(wikiData.getDomain(), articleTitle, callerName, CALLER_NAME);
    }

    /**
     * Clear is inflated only for non-empty text while entry is enabled, search only while entry is
     * enabled, and the microphone whenever speech recognition is available.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (isInputSearchable() && isSearchEntryEnabled) {
            inflater.inflate(R.menu.menu_clear_x, menu);
        }

        if (isSearchEntryEnabled) {
            inflater.inflate(R.menu.menu_search_button, menu);
        }

        if (isAdded() && SpeechRecognizer.isRecognitionAvailable(getActivity())) {
            inflater.inflate(R.menu.menu_mic, menu);
        }
    }

    /**
     * Clearing the text goes through setSearchText, which fires the watcher, so in suggestion mode
     * the list is cleared as well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;

        if (item.getItemId() == R.id.action_search) {
            searchCurrentInput();
            isConsumed = true;
        } else if (item.getItemId() == R.id.action_mic) {
            Intent searchIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            searchIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            startActivityForResult(searchIntent, SPEECH_REQUEST_CODE);
            isConsumed = true;
        } else if (item.getItemId() == R.id.action_clear_text) {
            setSearchText("");
            showKeyboard();
            isConsumed = true;
        } else {
            isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;
    }

    /**
     * The first recognizer match is used. Setting it fires the watcher and queues a suggestion,
     * which searchCurrentInput then cancels through disableSuggestions.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent results) {
        super.onActivityResult(requestCode, resultCode, results);
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> matches = results.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String bestResult = matches.get(0);
            editText.setText(bestResult);
            searchCurrentInput();
        }
    }

    /**
     * The search item is inflated only while entry is enabled, so findItem is called only in that
     * case. maskMenuIcon skips items that are not present.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (isSearchEntryEnabled) {
            menu.findItem(R.id.action_search).setEnabled(isInputSearchable());
        }

        maskMenuIcon(menu, R.id.action_clear_text);
        maskMenuIcon(menu, R.id.action_search);
        maskMenuIcon(menu, R.id.action_mic);
    }

    private void maskMenuIcon(Menu menu, int id) {
        MenuItem menuItem = menu.findItem(id);
        if (menuItem != null) {
            StyleUtils.setActionButtonDrawableMask(getActivity(), menuItem.getIcon());
        }
    }

    /**
     * The scroll position, items and next batch are saved only in result mode; suggestions are
     * refetched from the restored text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        boolean isResultList = mAdapter.isResultList();

        outState.putBoolean(KEY_RESULT_MODE, isResultList);
        outState.putString(KEY_SEARCH_TEXT, editText.getText().toString());
        outState.putInt(KEY_VIEW_CHILD, viewAnimator.getDisplayedChild());

        if (isResultList) {
            outState.putInt(KEY_FIRST_VISIBLE_ITEM, linearLayoutManager.findFirstCompletelyVisibleItemPosition());
            outState.putSerializable(KEY_RESULT_LIST, mAdapter.getItems());
            outState.putInt(KEY_NEXT_BATCH, getArticleListTask.getNextBatch());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            String searchText = savedInstanceState.getString(KEY_SEARCH_TEXT);
            boolean resultMode = savedInstanceState.getBoolean(KEY_RESULT_MODE);
            int viewChild = savedInstanceState.getInt(KEY_VIEW_CHILD);

            showView(viewChild);

            // Results are restored before the text is set because setSearchText fires the watcher,
            // which queues suggestions only outside result mode.
            if (resultMode) {
                mAdapter.clearListForResults();
                disableTextEntry();
                restoreResultState(savedInstanceState);
            }
            setSearchText(searchText);
        }
    }

    /**
     * Rebuilds the task with the saved text and next batch so paging continues where it stopped,
     * using the same article-plus-category namespaces as a new search. The saved text is
     * untrimmed, whereas new searches use the trimmed query.
     */
    private void restoreResultState(Bundle savedInstanceState) {
        int nextBatch = savedInstanceState.getInt(KEY_NEXT_BATCH);
        String query = savedInstanceState.getString(KEY_SEARCH_TEXT);
        String wikiDomain = wikiData.getDomain();
        List<Integer> namespaces = new ArrayList<>(wikiData.getArticleNamespaces());
        namespaces.addAll(wikiData.getCategoryNamespaces());
        getArticleListTask = new GetArticleListTask(query, wikiDomain, namespaces, nextBatch);

        @SuppressWarnings("unchecked")
        List<Article> articles = (List<Article>) savedInstanceState.getSerializable(KEY_RESULT_LIST);
        mAdapter.addResultList(articles, hasMoreArticles());
        int firstVisibleItem = savedInstanceState.getInt(KEY_FIRST_VISIBLE_ITEM);
        linearLayoutManager.scrollToPosition(firstVisibleItem);
    }

    /**
     * The field is inflated against the toolbar for its layout params without attaching, then
     * added explicitly.
     */
    private void initializeEditText(SearchActivity context) {
        Toolbar toolbar = context.getToolbar();
        LayoutInflater inflater = LayoutInflater.from(context);
        editText = (EditText) inflater.inflate(R.layout.search_edit_text, toolbar, false);
        editText.setOnEditorActionListener(mEditorActionListener);
        editText.addTextChangedListener(mTextWatcher);
        editText.setOnClickListener(mSearchEntryOnClickListener);
        toolbar.addView(editText);
    }

    /**
     * Re-enabling entry also re-arms suggestions and refreshes the menu so the search and clear
     * items reappear.
     */
    private void enableTextEntry() {
        isSearchEntryEnabled = true;
        editText.setCursorVisible(true);
        editText.requestFocus();
        enableSuggestions();
        showKeyboard();
        getActivity().supportInvalidateOptionsMenu();
    }

    private void enableSuggestions() {
        mAdapter.clearListForSuggestions();
        // The watcher is re-added after disableSuggestions removed it. It was also added in
        // initializeEditText, so it is removed first to keep it from being added twice.
        editText.removeTextChangedListener(mTextWatcher);
        editText.addTextChangedListener(mTextWatcher);
        if(!TextUtils.isEmpty(getQuery())) {
            queueSuggestionQuery(getQuery());
        }
    }

    /**
     * Cancels any pending suggestion and detaches the watcher so edits to the text no longer
     * trigger queries.
     */
    private void disableSuggestions() {
        handler.removeCallbacks(mSuggestionRunnable);
        editText.removeTextChangedListener(mTextWatcher);
    }

    private void disableTextEntry() {
        isSearchEntryEnabled = false;
        editText.setCursorVisible(false);
        hideKeyboard();
        getActivity().supportInvalidateOptionsMenu();
    }

    private void hideKeyboard() {
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void showKeyboard() {
        inputManager.showSoftInput(editText, 0);
    }

    private void setSearchText(String text) {
        editText.setText(text);
        // Places the cursor after the last character.
        editText.setSelection(text.length());
    }

    /**
     * A debounce for suggestion requests: typing "c", "ca", "cat" within 100 ms cancels the first
     * two posts, so only "cat" is fetched. Nothing is queued in result mode.
     */
    private void queueSuggestionQuery(final String query) {
        if (!isInSearchResultMode()) {
            handler.removeCallbacks(mSuggestionRunnable);
            displaySuggestionQuery = query;
            handler.postDelayed(mSuggestionRunnable, SEARCH_SUGGESTION_DELAY_MS);
        }
    }

    /**
     * The request runs on the background executor and its continuation runs on the UI thread. On
     * failure, the error view is shown only while still in suggestion mode.
     */
    private void performSuggestionSearch(final String query) {
        Task.call(new GetSearchSuggestionsTask(query, wikiData.getDomain()), Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<List<Article>, Void>() {
                    @Override
                    public Void then(Task<List<Article>> task) {
                        if (BoltsUtils.isFinished(task) && isFragmentActive()) {
                            // Responses for text that has since changed, or that arrive after a
                            // search was submitted, are dropped, so slower stale replies cannot
                            // overwrite newer suggestions or the search's view.
                            if (query.equals(displaySuggestionQuery) && !isInSearchResultMode()) {
                                mAdapter.setSuggestions(task.getResult());
                                showView(VIEW_RECYCLER_VIEW);
                            }
                        } else if (isFragmentActive() && !isInSearchResultMode()) {
                            showView(VIEW_ERROR);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Shows the spinner and creates a task without a batch argument for a fresh query, then resets
     * the adapter for results.
     */
    private void initializeNewSearch(String query) {
        showView(VIEW_SPINNER);
        List<Integer> namespaces = new ArrayList<>(wikiData.getArticleNamespaces());
        namespaces.addAll(wikiData.getCategoryNamespaces());
        getArticleListTask = new GetArticleListTask(query, wikiData.getDomain(), namespaces);
        mAdapter.clearListForResults();
    }

    /**
     * Each call runs the same task object again, and the task's own state decides which page it
     * returns. After the page arrives, hasMoreArticles tells the adapter whether more remain. An
     * empty adapter switches to the empty view.
     */
    private void performSearch() {
        if (hasMoreArticles()) {
            isLoadingArticles = true;
            Task.call(getArticleListTask, Task.BACKGROUND_EXECUTOR)
                    .continueWith(new Continuation<List<Article>, Void>() {
                        @Override
                        public Void then(Task<List<Article>> task) {
                            if (BoltsUtils.isFinished(task) && isFragmentActive()) {
                                List<Article> articleList = task.getResult();
                                mAdapter.addResultList(articleList, hasMoreArticles());

                                int newViewChild = mAdapter.isEmpty() ? VIEW_EMPTY : VIEW_RECYCLER_VIEW;
                                showView(newViewChild);
                            } else if (isFragmentActive()) {
                                showView(VIEW_ERROR);
                            }

                            isLoadingArticles = false;
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * The activity must implement AppBarLayoutCallback, and VIEW_RECYCLER_VIEW is passed as the
     * list child's index.
     */
    private void showView(int viewChild) {
        CoordinatorLayoutUtils.displayViewAnimatorChild(viewAnimator, (AppBarLayoutCallback) getActivity(), VIEW_RECYCLER_VIEW, viewChild);
    }

    /**
     * Async callbacks check this so that they do not touch views after the fragment is removed or
     * detached.
     */
    private boolean isFragmentActive() {
        return isAdded() && !isRemoving();
    }

    /**
     * Returns false before the adapter exists, which counts as suggestion mode.
     */
    private boolean isInSearchResultMode() {
        return mAdapter != null && mAdapter.isResultList();
    }

    private boolean hasMoreArticles() {
        return getArticleListTask != null && getArticleListTask.hasMoreArticles();
    }

    /**
     * Example: with 50 items and last visible position 30, 50 - 30 = 20 is not above the limit, so
     * a page is fetched; at position 29, 21 is above it, so no page is fetched.
     */
    private boolean shouldMoreResultsBeFetched() {
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mAdapter.getItemCount();
        int unseenItems = totalItemCount - lastVisibleItemPosition;

        return unseenItems <= MINIMUM_UNSEEN_ITEMS_BEFORE_FETCH;
    }

    /**
     * Entry is disabled and result mode set up before the first page is requested.
     */
    private void doSearchOn(String query) {
        disableTextEntry();
        initializeNewSearch(query);
        performSearch();
    }

    /**
     * Suggestions are disabled after result mode is entered, dropping any suggestion still queued
     * for this text.
     */
    private void searchCurrentInput() {
        doSearchOn(getQuery());
        disableSuggestions();
    }

    private boolean isInputSearchable() {
        return getQuery().length() > 0;
    }

}
