/*
 * Runs the screen for writing a reply or thread or editing one. It has a title, body, category
 * picker, one attached image, a link preview and a post button. Screen state lives in a
 * ReplyPresenter kept across activity recreation through RetainFragmentHelper. onViewCreated links
 * each view event to a presenter observer and each presenter observable to a view, and
 * onDestroyView drops those links. Login is checked on every resume. Results from the login,
 * gallery and permission flows are fed back into the presenter, and a successful write sets the
 * host activity's result and finishes it.
 */
package com.cydanix.discussions.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.appunite.rx.android.widget.RxActivityMore;
import com.bumptech.glide.Glide;
import com.google.common.base.Strings;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.cydanix.api.model.discussion.Category;
import com.cydanix.api.model.image.Image;
import com.cydanix.api.model.image.LocalImage;
import com.cydanix.api.model.image.OptimizedImage;
import com.cydanix.api.model.permissions.UserPermissions;
import com.cydanix.api.provider.DiscussionRequestsProvider;
import com.cydanix.api.response.discussion.EditPostResponse;
import com.cydanix.api.rx.RxFunctions;
import com.cydanix.commons.gallery.WikiGalleryActivity;
import com.cydanix.commons.retainfragment.RetainFragmentHelper;
import com.cydanix.commons.utils.DialogUtils;
import com.cydanix.commons.utils.FontManager;
import com.cydanix.commons.utils.ImageOptimizer;
import com.cydanix.commons.utils.KeyboardUtils;
import com.cydanix.commons.utils.NetworkStateProviderImpl;
import com.cydanix.commons.utils.OnBackPressedUtils;
import com.cydanix.commons.view.FixedAspectRatioImageView;
import com.cydanix.discussions.R;
import com.cydanix.discussions.helper.PostStateChangedNotifier;
import com.cydanix.discussions.helper.ReplyTrackerProvider;
import com.cydanix.discussions.java.categories.CategoryManager;
import com.cydanix.discussions.java.presenter.ReplyPresenter;
import com.cydanix.discussions.receiver.EditPostBroadcastReceiver;
import com.cydanix.discussions.tracker.DiscussionsTrackerUtil;
import com.cydanix.discussions.utils.IntentUtils;
import com.cydanix.discussions.utils.NoNewLineInputFilter;
import com.cydanix.discussions.utils.PostImageResizer;
import com.cydanix.discussions.utils.WikiDiscussionPreferences;
import com.cydanix.discussions.view.OpenGraphReplyView;
import com.cydanix.discussions.widget.ReplyEditText;
import com.cydanix.login.WikiaAccountManager;
import com.cydanix.login.WikiaLoginIntent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.cydanix.api.util.Preconditions.checkNotEmpty;

/**
 * Implements OnBackPressedListener so the host can route back presses here. It implements
 * CategorySelectedObserverProvider so the category dialog, shown with this fragment as its target,
 * can push its choice into the presenter.
 */
public class ReplyFragment extends Fragment implements OnBackPressedUtils.OnBackPressedListener,
        CategorySelectionFragment.CategorySelectedObserverProvider {

    /**
     * Bundle keys are written in newInstance and read back in onCreate, so a key changed in one
     * place must be changed in the other.
     */
    private static final String KEY_ACTION_TYPE = "actionType";
    private static final String KEY_SITE_ID = "siteId";
    private static final String KEY_THREAD_ID = "threadId";
    private static final String KEY_POST_ID = "postId";
    private static final String KEY_DISCUSSION_DOMAIN = "wikiDomain";
    private static final String KEY_EDITED_POST_CONTENT = "editedPostContent";
    private static final String KEY_OPENING_FROM_POST_DETAILS = "openingFromDetails";
    private static final String KEY_TRACKING_CONTEXT = "trackingContext";
    private static final String KEY_TRACKING_TYPE = "trackingType";

    /**
     * Child indexes of the ViewAnimator that is the layout root: 0 is the form and 1 the progress
     * spinner. They depend on the order of the children in fragment_reply.
     */
    private static final int VA_REPLY = 0;
    private static final int VA_SPINNER = 1;

    /**
     * Request codes let onActivityResult and onRequestPermissionsResult tell the flows apart.
     * REQUEST_CODE_CHOOSE_CATEGORY is only handed to the category dialog as its target request
     * code.
     */
    private static final int REQUEST_CODE_LOGIN_FOR_REPLY = 87;
    private static final int REQUEST_CODE_CHOOSE_CATEGORY = 1;
    private static final int REQUEST_CODE_PICK_IMAGE = 2;
    private static final int REQUEST_CODE_PERMISSIONS = 3;

    /**
     * Lower bound for the preview's width/height ratio. A 600x1200 image gives 0.5, which is
     * raised to 1, so tall images get a square frame.
     */
    private static final float MIN_PREVIEW_ASPECT_RATIO = 1F;

    /**
     * Result code set on the host activity after a successful write, with the key under which an
     * edited post's response is attached.
     */
    public static final int ACTION_WRITE_SUCCESS = 1;
    public static final String RESULT_KEY_EDITED_POST_RESPONSE = "editPostResponse";

    private ChooseCategoryView chooseCategoryView;
    private View chooseCategoryViewSeparator;
    private Button postButton;
    private ReplyEditText postContent;
    private View postTitleLayout;
    private View postTitleLayoutSeparator;
    private TextView postTitle;
    private TextView postTitleCounter;
    private OpenGraphReplyView openGraphReplyView;

    private View closeButton;

    private View addImageButton;
    private View imageContainer;
    private FixedAspectRatioImageView imageView;
    private View removeImageButton;

    private FrameLayout replyBottomBar;
    private ViewAnimator viewAnimator;

    private ReplyPresenter presenter;
    /**
     * Holds every binding made in onViewCreated so all of them can be released together in
     * onDestroyView.
     */
    private CompositeSubscription subscription = new CompositeSubscription();
    /**
     * Snackbar retry pushes a fresh click into the presenter's post-button observer, the same path
     * as tapping the post button itself.
     */
    private View.OnClickListener onTryAgainListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.postButtonClickedObserver().onNext(null);
        }
    };

    /**
     * Built in onCreate from the context, and used by optimizeImage to size image previews for the
     * screen width.
     */
    private ImageOptimizer imageOptimizer;

    /**
     * Required values are checked here, so missing or empty ones throw when the fragment is
     * created. Nullable ones are stored as given, and onCreate reads them back with the same keys
     * and checks.
     */
    public static ReplyFragment newInstance(
            @Nonnull ReplyPresenter.ActionType type,
            @Nonnull String siteId,
            @Nullable String threadId,
            @Nullable String postId,
            @Nonnull String wikiDomain,
            @Nullable ReplyPresenter.EditablePostContent editedPostContent,
            boolean openingFromDetails,
            @Nonnull String trackingContext,
            @Nullable String trackingType) {

        Bundle args = new Bundle();
        args.putSerializable(KEY_ACTION_TYPE, checkNotNull(type));
        args.putString(KEY_SITE_ID, checkNotEmpty(siteId));
        args.putString(KEY_THREAD_ID, threadId);
        args.putString(KEY_POST_ID, postId);
        args.putString(KEY_DISCUSSION_DOMAIN, checkNotEmpty(wikiDomain));
        args.putSerializable(KEY_EDITED_POST_CONTENT, editedPostContent);
        args.putBoolean(KEY_OPENING_FROM_POST_DETAILS, openingFromDetails);
        args.putString(KEY_TRACKING_CONTEXT, checkNotEmpty(trackingContext));
        args.putString(KEY_TRACKING_TYPE, trackingType);

        ReplyFragment fragment = new ReplyFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the presenter only when none was retained. On recreation, the presenter stored by the
     * previous instance is reused, so typed text and running requests carry over. A new presenter
     * is stored right away so the next recreation can find it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        ReplyPresenter.ActionType actionType = (ReplyPresenter.ActionType) checkNotNull(args.getSerializable(KEY_ACTION_TYPE));
        String siteId = checkNotEmpty(args.getString(KEY_SITE_ID));
        String threadId = args.getString(KEY_THREAD_ID);
        String postId = args.getString(KEY_POST_ID);
        String wikiDomain = checkNotEmpty(args.getString(KEY_DISCUSSION_DOMAIN));
        ReplyPresenter.EditablePostContent editedPostContent =
                (ReplyPresenter.EditablePostContent) args.getSerializable(KEY_EDITED_POST_CONTENT);
        boolean openingFromDetails = args.getBoolean(KEY_OPENING_FROM_POST_DETAILS);
        String trackingContext = checkNotEmpty(args.getString(KEY_TRACKING_CONTEXT));
        String trackingType = args.getString(KEY_TRACKING_TYPE);

        imageOptimizer = new ImageOptimizer(getContext());

        // A retained presenter can exist only when the fragment is being recreated, so the lookup
        // is skipped on a first start.
        if (savedInstanceState != null) {
            presenter = (ReplyPresenter) RetainFragmentHelper.getObjectOrNull(this, getFragmentManager());
        }

        if (presenter == null) {
            // Background work is given the io scheduler and results the main thread. Screen data
            // comes from the arguments, while accounts, categories, network state, image resizing
            // and preferences come from helpers.
            presenter = new ReplyPresenter(
                    actionType,
                    getContext().getPackageName(),
                    siteId,
                    threadId,
                    postId,
                    wikiDomain,
                    editedPostContent,
                    openingFromDetails,
                    new ReplyTrackerProvider(actionType, trackingContext, trackingType),
                    new DiscussionRequestsProvider(),
                    WikiaAccountManager.get(getContext()),
                    CategoryManager.getInstance(),
                    new NetworkStateProviderImpl(getContext()),
                    new PostImageResizer(getContext()),
                    new WikiDiscussionPreferences(getContext()),
                    Schedulers.io(),
                    AndroidSchedulers.mainThread());

            RetainFragmentHelper.setObject(this, getFragmentManager(), presenter);
        }
    }

    /**
     * The inflated root must be a ViewAnimator, because bindViews casts the whole root to one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reply, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before initializeViews and the subscriptions below, since both read
        // the fields that bindViews sets.
        bindViews(view);
        initializeViews(presenter.getActionType());

        // Pairs presenter observables with views and view events with presenter observers. Title
        // and body run both ways: the presenter can set the text, and RxTextView.textChanges
        // reports the current text on subscribe and every later edit back to it.
        subscription.addAll(
                presenter.postButtonEnabledObservable().subscribe(RxView.enabled(postButton)),
                RxView.clicks(postButton).subscribe(presenter.postButtonClickedObserver()),
                presenter.categoryVisibilityObservable().subscribe(RxView.visibility(chooseCategoryView)),
                presenter.categoryVisibilityObservable().subscribe(RxView.visibility(chooseCategoryViewSeparator)),
                presenter.postCategoryObservable().subscribe(chooseCategoryView.getCategoryChangedObserver()),
                chooseCategoryView.getCategoryChangedObservable().subscribe(presenter.postCategoryObserver()),
                presenter.categorySelectionEnabledObservable().subscribe(chooseCategoryView.getCategorySelectionEnabledObserver()),
                chooseCategoryView.addCategoryClicksObservable().subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // No category is selected yet when the presenter's value is null, and the
                        // dialog is then opened with a null id.
                        Category category = presenter.postCategoryValue();
                        String categoryId = category != null ? category.getId() : null;

                        CategorySelectionFragment fragment = CategorySelectionFragment.newInstance(presenter.getSiteId(), categoryId);
                        // The dialog is given this fragment as its target so it can reach
                        // getCategoryChangedObserver.
                        fragment.setTargetFragment(ReplyFragment.this, REQUEST_CODE_CHOOSE_CATEGORY);
                        fragment.show(getFragmentManager(), CategorySelectionFragment.TAG);
                    }
                }),
                presenter.titleVisibilityObservable().subscribe(RxView.visibility(postTitleLayout)),
                presenter.titleVisibilityObservable().subscribe(RxView.visibility(postTitleLayoutSeparator)),
                presenter.postTitleCounterObservable().map(RxFunctions.<Integer>convertIntegerToString()).subscribe(RxTextView.text(postTitleCounter)),
                presenter.postTitleObservable().subscribe(RxTextView.text(postTitle)),
                RxTextView.textChanges(postTitle).map(RxFunctions.convertCharSequenceToString()).subscribe(presenter.postTitleChangedObserver()),
                presenter.postContentObservable().subscribe(RxTextView.text(postContent)),
                RxTextView.textChanges(postContent).map(RxFunctions.convertCharSequenceToString()).subscribe(presenter.postContentChangedObserver()),
                postContent.urlAddedObservable().subscribe(presenter.contentUrlAddedObserver()),
                presenter.spinnerVisibilityObservable().subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean shown) {
                        // Swaps the whole form for the spinner while the presenter reports work in
                        // progress, and back again when it ends.
                        viewAnimator.setDisplayedChild(shown ? VA_SPINNER : VA_REPLY);
                    }
                }),
                presenter.keyboardVisibilityObservable().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean shouldShow) {
                                if (shouldShow) {
                                    KeyboardUtils.showKeyboard(getActivity(), postContent);
                                } else {
                                    KeyboardUtils.hideKeyboard(getActivity(), postContent);
                                }
                            }
                        }),
                presenter.closeSuccessfullyObservable().subscribe(new Action1<EditPostResponse>() {
                    @Override
                    public void call(EditPostResponse response) {
                        // A non-null response comes from an edit. It is attached to the result
                        // Intent and also broadcast locally so other screens can refresh the post.
                        // A null response just sets ACTION_WRITE_SUCCESS. Both paths finish the
                        // activity.
                        Activity activity = getActivity();
                        if (response != null) {
                            Intent intent = new Intent();
                            intent.putExtra(RESULT_KEY_EDITED_POST_RESPONSE, response);
                            activity.setResult(ACTION_WRITE_SUCCESS, intent);

                            sendEditedPostBroadcast(response);
                        } else {
                            activity.setResult(ACTION_WRITE_SUCCESS);
                        }
                        activity.finish();
                    }
                }),
                presenter.closeObservable().subscribe(RxActivityMore.finish(getActivity())),
                presenter.openedPostDetailsScreenObservable().subscribe(new Action1<ReplyPresenter.PostDetailsScreenData>() {
                    @Override
                    public void call(ReplyPresenter.PostDetailsScreenData screenData) {
                        // After a reply, opens the thread it belongs to, using the domain, site
                        // and thread ids supplied by the presenter.
                        final Intent intent = IntentUtils.getIndividualThreadAfterAddedReplyIntent(getContext(),
                                screenData.getDiscussionDomain(),
                                screenData.getSiteId(),
                                screenData.getThreadId());
                        startActivity(intent);
                    }
                }),
                RxView.clicks(closeButton).map(RxFunctions.toFalse()).subscribe(presenter.backButtonClickedObserver()),
                presenter.forceLoginObservable().subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Logs the stale account out before starting login. The login result
                        // returns through onActivityResult under REQUEST_CODE_LOGIN_FOR_REPLY, and
                        // the toast explains why login appeared.
                        WikiaAccountManager.get(getActivity()).logOut();
                        final Intent login = WikiaLoginIntent.getLoginIntent(getActivity());
                        startActivityForResult(login, REQUEST_CODE_LOGIN_FOR_REPLY);
                        Toast.makeText(getActivity(), R.string.toast_unauthorized, Toast.LENGTH_SHORT).show();
                    }
                }),
                presenter.userBlockedObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserPermissions>() {
                    @Override
                    public void call(UserPermissions userPermissions) {
                        BlockUserDialogFragment.newInstance(
                                userPermissions.getBlockedBy(),
                                userPermissions.getBlockReason(),
                                userPermissions.getBlockExpiry()
                        ).show(getFragmentManager(), BlockUserDialogFragment.TAG);
                    }
                }),
                presenter.displayRetryMessageObservable().subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // The snackbar is anchored on the root ViewAnimator, and its action reuses
                        // onTryAgainListener to resend.
                        int color = ContextCompat.getColor(getContext(), R.color.active_element);
                        Snackbar.make(viewAnimator, R.string.message_not_sent, Snackbar.LENGTH_LONG)
                                .setAction(R.string.try_again, onTryAgainListener)
                                .setActionTextColor(color)
                                .show();
                    }
                }),
                presenter.displayNoLongerEditableErrorMessageObservable().subscribe(
                        new Action1<Boolean>() {
                            @Override
                            public void call(Boolean isPost) {
                                // The flag picks the text: true gives the post-edit-expired
                                // message, false the reply one.
                                int color = ContextCompat.getColor(getContext(), R.color.active_element);
                                Snackbar.make(viewAnimator,
                                        isPost ? R.string.edit_post_period_expired : R.string.edit_reply_period_expired,
                                        Snackbar.LENGTH_LONG)
                                        .setActionTextColor(color)
                                        .show();
                            }
                        }),
                presenter.displayPostWasDeletedMessageObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ReplyPresenter.ThreadNotExistsData>() {
                            @Override
                            public void call(ReplyPresenter.ThreadNotExistsData data) {
                                // Other screens are told that the thread no longer exists only
                                // when a thread id is present. The toast is shown either way.
                                if (!Strings.isNullOrEmpty(data.getThreadId())) {
                                    PostStateChangedNotifier.get().notifyOnThreadNotExists(data.getSiteId(), data.getThreadId());
                                }
                                Toast.makeText(getContext(), R.string.post_deleted, Toast.LENGTH_LONG).show();
                            }
                        }),
                presenter.displayOfflineDialogObservable().subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        DialogUtils.offlineDialog(getContext()).show();
                    }
                }),
                presenter.openGraphVisibilityObservable().subscribe(RxView.visibility(openGraphReplyView)),
                presenter.openGraphLoadedObservable().subscribe(openGraphReplyView.showOpenGraphDataObserver()),
                openGraphReplyView.openGraphViewClosedObservable().subscribe(presenter.openGraphClosedObserver()),
                RxView.clicks(addImageButton).subscribe(presenter.addImageClickedObserver()),
                presenter.openGalleryObservable().subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // From Android 6.0 (API 23), storage access needs a runtime grant, so the
                        // permission is checked first. Older versions grant it at install and open
                        // the gallery directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            askForGalleryPermission();
                        } else {
                            startGalleryActivity();
                        }
                    }
                }),
                presenter.showImageObservable().filter(RxFunctions.isNull()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        new Action1<Image>() {
                            @Override
                            public void call(Image image) {
                                imageView.setImageDrawable(null);
                                imageContainer.setVisibility(View.GONE);
                            }
                        }),
                presenter.showImageObservable().filter(RxFunctions.isNotNull()).map(optimizeImage()).observeOn(AndroidSchedulers.mainThread()).subscribe(loadImage()),
                RxView.clicks(removeImageButton).subscribe(presenter.imageClosedObserver()),
                presenter.addImageButtonEnabledObserver().subscribe(RxView.enabled(addImageButton)),
                presenter.bottomBarVisibilityObservable().subscribe(RxView.visibility(replyBottomBar))
        );
    }

    /**
     * Shows the container, sets the frame ratio and loads the image with Glide at the optimized
     * size. For a 1200x600 image the ratio is 2.0, so the frame is twice as wide as tall. Narrower
     * images are clamped by MIN_PREVIEW_ASPECT_RATIO.
     */
    private Action1<OptimizedImage> loadImage() {
        return new Action1<OptimizedImage>() {
            @Override
            public void call(OptimizedImage image) {
                imageContainer.setVisibility(View.VISIBLE);
                float aspectRatio = Math.max((float) image.getWidth() / (float) image.getHeight(), MIN_PREVIEW_ASPECT_RATIO);
                imageView.setAspectRatio(aspectRatio);
                Glide.with(ReplyFragment.this).load(Uri.parse(image.getUriString())).override(image.getWidth(),
                        image.getHeight()).into(imageView);
            }
        };
    }

    /**
     * Maps the presenter's image to a screen-width-sized version by passing its URI and original
     * dimensions to the ImageOptimizer.
     */
    private Func1<Image, OptimizedImage> optimizeImage() {
        return new Func1<Image, OptimizedImage>() {
            @Override
            public OptimizedImage call(Image image) {
                return imageOptimizer.optimizeToScreenWidth(
                        image.getUriString(),
                        image.getWidth(),
                        image.getHeight());
            }
        };
    }

    /**
     * If READ_EXTERNAL_STORAGE is not yet granted, asks for it and continues in
     * onRequestPermissionsResult. Otherwise opens the gallery at once.
     */
    private void askForGalleryPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CODE_PERMISSIONS);
        } else {
            startGalleryActivity();
        }
    }

    /**
     * Records a tracking event labelled "reply" or "post" before opening the gallery. The picked
     * image comes back under REQUEST_CODE_PICK_IMAGE.
     */
    private void startGalleryActivity() {
        String context = getEventContext(presenter.getActionType());
        DiscussionsTrackerUtil.addMedia(context);
        startActivityForResult(WikiGalleryActivity.getWikiGalleryIntent(getContext(), context), REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked. An empty result
        // array, as when the request is interrupted, is handled like a denial and shows the toast.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startGalleryActivity();
            } else {
                Toast.makeText(getActivity(), R.string.permission_action_required, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps the action type to the tracking label. Both reply types give "reply", and everything
     * else, including any type not listed, gives "post".
     */
    private String getEventContext(ReplyPresenter.ActionType actionType) {
        switch (actionType) {
            case ADD_REPLY:
            case EDIT_REPLY:
                return "reply";
            case CREATE_THREAD:
            case EDIT_THREAD:
            default:
                return "post";
        }
    }

    @Override
    public void onBackPressed() {
        // True marks the system back key, unlike the close button's false.
        presenter.backButtonClickedObserver().onNext(true);
    }

    @Override
    public void onDestroyView() {
        // Bindings are dropped before the views are torn down, so no presenter emission reaches a
        // view that is gone.
        subscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a user who logs out elsewhere and returns is sent to login
        // again. A failed login closes the screen in onActivityResult.
        if (!WikiaAccountManager.get(getActivity()).isLoggedIn()) {
            startActivityForResult(WikiaLoginIntent.getLoginIntent(getActivity()), REQUEST_CODE_LOGIN_FOR_REPLY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling or failing login closes the whole activity, since this screen cannot post
        // without an account.
        if (requestCode == REQUEST_CODE_LOGIN_FOR_REPLY && resultCode != Activity.RESULT_OK) {
            getActivity().finish();
        } else if (requestCode == REQUEST_CODE_LOGIN_FOR_REPLY && resultCode == Activity.RESULT_OK){
            // After a successful login, runs URL detection on the body text again through the edit
            // field.
            postContent.findUrlInText();
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // Reads the picked image from the gallery's extras. Missing dimensions default to 0.
            // The result is wrapped as a LocalImage and handed to the presenter. A cancelled pick
            // falls through to super.
            String imagePath = data.getStringExtra("imagePath");
            String mimeType = data.getStringExtra("mimeType");
            int imageWidth = data.getIntExtra("imageWidth", 0);
            int imageHeight = data.getIntExtra("imageHeight", 0);
            LocalImage localImage = new LocalImage(imagePath, mimeType, imageWidth, imageHeight);
            presenter.imageAddedObserver().onNext(localImage);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The root itself is the ViewAnimator, and the other views are looked up by id inside it. A
     * cast throws if the layout's view types change.
     */
    private void bindViews(View view) {

        viewAnimator =  (ViewAnimator) view;
        chooseCategoryView = (ChooseCategoryView) view.findViewById(R.id.choose_category_view);
        chooseCategoryViewSeparator = view.findViewById(R.id.choose_category_view_separator);
        postButton =  (Button) view.findViewById(R.id.post_button);
        postContent = (ReplyEditText) view.findViewById(R.id.content);
        postTitleLayout = view.findViewById(R.id.post_title_layout);
        postTitleLayoutSeparator = view.findViewById(R.id.post_title_layout_separator);
        postTitle = (TextView) view.findViewById(R.id.post_title);
        postTitleCounter = (TextView) view.findViewById(R.id.title_counter);
        openGraphReplyView = (OpenGraphReplyView) view.findViewById(R.id.open_graph_reply_view);
        closeButton = view.findViewById(R.id.close_button);
        addImageButton = view.findViewById(R.id.add_image_button);
        imageContainer = view.findViewById(R.id.image_container);
        imageView = (FixedAspectRatioImageView) view.findViewById(R.id.reply_image);
        removeImageButton = view.findViewById(R.id.remove_image);

        replyBottomBar = (FrameLayout) view.findViewById(R.id.reply_bottom_bar);
    }

    /**
     * Sets the post button label and body hint from the action type. Both edit types use the save
     * label, and any other type throws IllegalArgumentException.
     */
    private void initializeViews(ReplyPresenter.ActionType actionType) {
        initializePostTitle();
        int postButtonTextRes, contentHintRes;

        switch (actionType) {
            case ADD_REPLY:
                postButtonTextRes = R.string.reply;
                contentHintRes = R.string.reply_hint;
                break;
            case EDIT_REPLY:
                postButtonTextRes = R.string.edit_post_save;
                contentHintRes = R.string.reply_hint;
                break;
            case CREATE_THREAD:
                postButtonTextRes = R.string.post;
                contentHintRes = R.string.post_body;
                break;
            case EDIT_THREAD:
                postButtonTextRes = R.string.edit_post_save;
                contentHintRes = R.string.post_body;
                break;
            default:
                throw new IllegalArgumentException("Wrong ActionType");
        }

        postButton.setText(postButtonTextRes);
        postContent.setHint(contentHintRes);
    }

    /**
     * The title is capped at ReplyPresenter.TITLE_MAX_LENGTH characters and cannot take newlines.
     * The keyboard's action key moves focus to the body and consumes the event. Single-line
     * display with horizontal scrolling turned off lets a long title wrap on screen while it
     * remains one line of text.
     */
    private void initializePostTitle() {
        postTitle.setTypeface(FontManager.getMediumTypeface(getContext()));

        postTitle.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(ReplyPresenter.TITLE_MAX_LENGTH), new NoNewLineInputFilter()
        });
        postTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                postContent.requestFocus();
                return true;
            }
        });

        postTitle.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        postTitle.setHorizontallyScrolling(false);
    }

    /**
     * Sends the edited post's response through LocalBroadcastManager, so only receivers inside
     * this app, such as EditPostBroadcastReceiver, get it.
     */
    private void sendEditedPostBroadcast(EditPostResponse response) {
        Intent intent = EditPostBroadcastReceiver.getBroadcastIntent(response);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    @Override
    public Observer<Category> getCategoryChangedObserver() {
        return presenter.postCategoryObserver();
    }
}
