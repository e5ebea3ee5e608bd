/*
 * Holds the composer's draft in BehaviorSubjects (title, text, category, link preview, image,
 * sending flag) seeded in the constructor from optional edited content. The view pushes its edits
 * through the observers and reads derived states (button enabled, title counter, visibilities)
 * from observables built on these subjects. A post click runs send(), which checks readiness,
 * network and login, uploads a picked image if there is one, then picks the request by action
 * type. onSent turns the response status into one-shot events on PublishSubjects. Requests
 * subscribe on ioScheduler and deliver on uiScheduler, where the subjects are written; the
 * PublishSubjects do not replay, so the view must subscribe before events fire.
 */
package com.cydanix.discussions.java.presenter;

import com.cydanix.api.model.discussion.Category;
import com.cydanix.api.model.discussion.ContentImage;
import com.cydanix.api.model.discussion.OpenGraph;
import com.cydanix.api.model.image.Image;
import com.cydanix.api.model.image.LocalImage;
import com.cydanix.api.model.permissions.UserPermissions;
import com.cydanix.api.provider.DiscussionRequestsProvider;
import com.cydanix.api.response.BaseResponse;
import com.cydanix.api.response.discussion.EditPostResponse;
import com.cydanix.api.util.NetworkStateProvider;
import com.cydanix.discussions.helper.ReplyTrackerProvider;
import com.cydanix.discussions.java.categories.CategoryManager;
import com.cydanix.discussions.java.preferences.DiscussionPreferences;
import com.cydanix.login.WikiaAccountManager;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func5;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The composer's presenter: a new thread, a reply, or an edit of either. It holds the draft (title, text, category,
 * link preview, image) across the view's recreation, tells the view what to show, and sends the post.
 */
public class ReplyPresenter {

    /**
     * The title counter shows what is left of this limit; for example, a 10-character title leaves
     * 60.
     */
    public static final int TITLE_MAX_LENGTH = 70;

    /**
     * isThread covers CREATE_THREAD and EDIT_THREAD; only CREATE_THREAD needs and shows the
     * category picker.
     */
    public enum ActionType {
        ADD_REPLY, EDIT_REPLY, CREATE_THREAD, EDIT_THREAD
    }

    /**
     * Makes a picked image small enough to upload.
     */
    public interface ImageResizer {
        /**
         * Called on ioScheduler from imageAddedObserver; a thrown exception ends in the retry
         * message.
         */
        LocalImage resize(LocalImage image) throws Exception;
    }

    /**
     * What a new or edited post starts with: any of its title, text, linked url and image.
     */
    public static class EditablePostContent implements Serializable {
        @Nullable private final String title;
        @Nullable private final String body;
        @Nullable private final String url;
        @Nullable private final String imageUrl;
        @Nullable private final String imageId;
        /**
         * Not final, so the second constructor can assign it after delegating with this(...); the
         * presenter's constructor reads it directly.
         */
        @Nullable private OpenGraph openGraph;
        @Nullable private ContentImage image;

        public EditablePostContent(@Nullable String title, @Nullable String body, @Nullable String url,
                                   @Nullable String imageUrl, @Nullable String imageId) {
            this.title = title;
            this.body = body;
            this.url = url;
            this.imageUrl = imageUrl;
            this.imageId = imageId;
        }

        /** The content of a post being edited, with its link preview and image. */
        public EditablePostContent(@Nullable String title, @Nullable String body, @Nullable OpenGraph openGraph,
                                   @Nullable ContentImage image) {
            // imageUrl is taken from the image, and url is left null, so no link line is appended
            // to an edited post's text.
            this(title, body, null, image == null ? null : image.getUrl(), null);
            this.openGraph = openGraph;
            this.image = image;
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getBody() {
            return body;
        }

        @Nullable
        public String getUrl() {
            return url;
        }
    }

    /**
     * Lets the view open the thread after a reply made outside the post details screen.
     */
    public static class PostDetailsScreenData {
        private final String discussionDomain;
        private final String siteId;
        private final String threadId;

        PostDetailsScreenData(String discussionDomain, String siteId, String threadId) {
            this.discussionDomain = discussionDomain;
            this.siteId = siteId;
            this.threadId = threadId;
        }

        public String getDiscussionDomain() {
            return discussionDomain;
        }

        public String getSiteId() {
            return siteId;
        }

        public String getThreadId() {
            return threadId;
        }
    }

    /**
     * Sent with the post-deleted message; threadId is null when the composer has no thread, as for
     * a new thread.
     */
    public static class ThreadNotExistsData {
        private final String siteId;
        private final String threadId;

        ThreadNotExistsData(String siteId, @Nullable String threadId) {
            this.siteId = siteId;
            this.threadId = threadId;
        }

        public String getSiteId() {
            return siteId;
        }

        @Nullable
        public String getThreadId() {
            return threadId;
        }
    }

    private final ActionType actionType;
    private final String siteId;
    @Nullable private final String threadId;
    /**
     * Used only by the EDIT_REPLY request.
     */
    @Nullable private final String postId;
    private final String wikiDomain;
    private final boolean openingFromDetails;
    private final ReplyTrackerProvider trackerProvider;
    private final DiscussionRequestsProvider requestsProvider;
    private final WikiaAccountManager accountManager;
    private final NetworkStateProvider networkStateProvider;
    private final ImageResizer imageResizer;
    /**
     * Read once from the preferences at construction, so later changes to the setting are not
     * seen.
     */
    private final boolean imageUploadEnabled;
    private final Scheduler ioScheduler;
    private final Scheduler uiScheduler;

    private final BehaviorSubject<String> titleSubject;
    private final BehaviorSubject<String> contentSubject;
    /**
     * Starts as null, so the ready check sees no category until one is pushed.
     */
    private final BehaviorSubject<Category> categorySubject = BehaviorSubject.create((Category) null);
    private final BehaviorSubject<OpenGraph> openGraphSubject;
    private final BehaviorSubject<Image> imageSubject;
    /**
     * True from the start of a send until a failure arrives; it disables posting, image adding,
     * category picking and closing meanwhile.
     */
    private final BehaviorSubject<Boolean> sendingSubject = BehaviorSubject.create(false);
    /**
     * PublishSubjects below replay nothing: an event fired before the view subscribes is lost.
     */
    private final PublishSubject<EditPostResponse> closeSuccessfullySubject = PublishSubject.create();
    private final PublishSubject<Object> closeSubject = PublishSubject.create();
    private final PublishSubject<PostDetailsScreenData> postDetailsSubject = PublishSubject.create();
    private final PublishSubject<Void> forceLoginSubject = PublishSubject.create();
    private final PublishSubject<UserPermissions> userBlockedSubject = PublishSubject.create();
    private final PublishSubject<Void> retrySubject = PublishSubject.create();
    private final PublishSubject<Boolean> noLongerEditableSubject = PublishSubject.create();
    private final PublishSubject<ThreadNotExistsData> postDeletedSubject = PublishSubject.create();
    private final PublishSubject<Void> offlineSubject = PublishSubject.create();
    private final PublishSubject<Void> openGallerySubject = PublishSubject.create();

    /** Links whose preview the user closed: they get none again. */
    private final Set<String> closedUrls = new HashSet<>();
    /** The image of an edited post, kept until removed; a picked image replaces it. */
    @Nullable private ContentImage keptImage;

    public ReplyPresenter(ActionType actionType, String packageName, String siteId, @Nullable String threadId,
                          @Nullable String postId, String wikiDomain, @Nullable EditablePostContent editedPostContent,
                          boolean openingFromDetails, ReplyTrackerProvider trackerProvider,
                          DiscussionRequestsProvider requestsProvider, WikiaAccountManager accountManager,
                          CategoryManager categoryManager, NetworkStateProvider networkStateProvider,
                          ImageResizer imageResizer, DiscussionPreferences preferences, Scheduler ioScheduler,
                          Scheduler uiScheduler) {
        this.actionType = actionType;
        this.siteId = siteId;
        this.threadId = threadId;
        this.postId = postId;
        this.wikiDomain = wikiDomain;
        this.openingFromDetails = openingFromDetails;
        this.trackerProvider = trackerProvider;
        this.requestsProvider = requestsProvider;
        this.accountManager = accountManager;
        this.networkStateProvider = networkStateProvider;
        this.imageResizer = imageResizer;
        this.imageUploadEnabled = preferences.isImageUploadEnabled();
        this.ioScheduler = ioScheduler;
        this.uiScheduler = uiScheduler;

        EditablePostContent content = editedPostContent != null
                ? editedPostContent : new EditablePostContent(null, null, null, null, null);
        // nullToEmpty keeps the title counter and the ready check free of nulls.
        titleSubject = BehaviorSubject.create(Strings.nullToEmpty(content.getTitle()));
        // Joins body and url with a newline, treating empty strings as missing. For example, body
        // "Hi" and a url u give "Hi", a newline, then u; no body gives u alone; neither gives an
        // empty string.
        contentSubject = BehaviorSubject.create(Joiner.on('\n').skipNulls().join(
                Strings.emptyToNull(content.getBody()), Strings.emptyToNull(content.getUrl())));
        openGraphSubject = BehaviorSubject.create(content.openGraph);
        keptImage = content.image;
        // The edited post's image is adapted so the view can show it, while keptImage remembers it
        // so sending can reuse it without an upload.
        imageSubject = BehaviorSubject.create(keptImage == null ? null : asImage(keptImage));
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getSiteId() {
        return siteId;
    }

    @Nullable
    public Category postCategoryValue() {
        // Null until the view picks a category.
        return categorySubject.getValue();
    }

    private boolean isThread() {
        return actionType == ActionType.CREATE_THREAD || actionType == ActionType.EDIT_THREAD;
    }

    /**
     * A post needs text or an image; a thread also a title, and a new thread a category. Nothing is sent twice.
     */
    public Observable<Boolean> postButtonEnabledObservable() {
        // combineLatest only triggers a re-check: the function ignores its arguments and reads
        // current values through isReadyToSend. All five subjects start with a value, so the first
        // result comes at once, and distinctUntilChanged drops repeats, such as more typing in an
        // already valid post.
        return Observable.combineLatest(titleSubject, contentSubject, categorySubject, imageSubject, sendingSubject,
                new Func5<String, String, Category, Image, Boolean, Boolean>() {
                    @Override
                    public Boolean call(String title, String content, Category category, Image image, Boolean sending) {
                        return isReadyToSend();
                    }
                }).distinctUntilChanged();
    }

    private boolean isReadyToSend() {
        // An image alone is enough: a reply with blank text and a picked image is ready. Text of
        // spaces only counts as blank because of the trim.
        boolean hasBody = !titleOrContentBlank(contentSubject.getValue()) || imageSubject.getValue() != null;
        boolean hasTitle = !isThread() || !titleOrContentBlank(titleSubject.getValue());
        // An edited thread keeps its category, so only a new thread needs one picked.
        boolean hasCategory = actionType != ActionType.CREATE_THREAD || categorySubject.getValue() != null;
        return hasBody && hasTitle && hasCategory && !sendingSubject.getValue();
    }

    private static boolean titleOrContentBlank(@Nullable String text) {
        return text == null || text.trim().isEmpty();
    }

    public Observable<Boolean> categoryVisibilityObservable() {
        // Fixed by the action type; this Observable emits its value once.
        return Observable.just(actionType == ActionType.CREATE_THREAD);
    }

    public Observable<Category> postCategoryObservable() {
        // Drops the initial null so the view only receives real choices.
        return categorySubject.filter(new Func1<Category, Boolean>() {
            @Override
            public Boolean call(Category category) {
                return category != null;
            }
        }).distinctUntilChanged();
    }

    public Observable<Boolean> categorySelectionEnabledObservable() {
        return notSending();
    }

    public Observable<Boolean> titleVisibilityObservable() {
        return Observable.just(isThread());
    }

    /** Characters left for the title. */
    public Observable<Integer> postTitleCounterObservable() {
        return titleSubject.map(new Func1<String, Integer>() {
            @Override
            public Integer call(String title) {
                // Counts UTF-16 chars as String.length does.
                return TITLE_MAX_LENGTH - title.length();
            }
        });
    }

    /** The title to show when the view is (re)created; the view's own edits come back through the observer. */
    public Observable<String> postTitleObservable() {
        // take(1) delivers the stored title once on (re)creation; a live stream would echo each
        // keystroke back into the field it came from.
        return titleSubject.take(1);
    }

    public Observable<String> postContentObservable() {
        return contentSubject.take(1);
    }

    public Observable<Boolean> spinnerVisibilityObservable() {
        // After a success the flag stays true, so the spinner keeps showing while the screen
        // closes.
        return sendingSubject.distinctUntilChanged();
    }

    /** Shown while writing, hidden while sending. */
    public Observable<Boolean> keyboardVisibilityObservable() {
        return notSending();
    }

    /** The edited post for an edit; null for a new thread or reply. */
    public Observable<EditPostResponse> closeSuccessfullyObservable() {
        return closeSuccessfullySubject;
    }

    public Observable<Object> closeObservable() {
        return closeSubject;
    }

    public Observable<PostDetailsScreenData> openedPostDetailsScreenObservable() {
        return postDetailsSubject;
    }

    public Observable<Void> forceLoginObservable() {
        return forceLoginSubject;
    }

    public Observable<UserPermissions> userBlockedObservable() {
        return userBlockedSubject;
    }

    public Observable<Void> displayRetryMessageObservable() {
        return retrySubject;
    }

    /** True when the edited post is a thread. */
    public Observable<Boolean> displayNoLongerEditableErrorMessageObservable() {
        return noLongerEditableSubject;
    }

    public Observable<ThreadNotExistsData> displayPostWasDeletedMessageObservable() {
        return postDeletedSubject;
    }

    public Observable<Void> displayOfflineDialogObservable() {
        return offlineSubject;
    }

    public Observable<Boolean> openGraphVisibilityObservable() {
        return openGraphSubject.map(new Func1<OpenGraph, Boolean>() {
            @Override
            public Boolean call(OpenGraph openGraph) {
                // Null means no preview: none yet, none for the edited post, or the user closed
                // it.
                return openGraph != null;
            }
        });
    }

    public Observable<OpenGraph> openGraphLoadedObservable() {
        return openGraphSubject.filter(new Func1<OpenGraph, Boolean>() {
            @Override
            public Boolean call(OpenGraph openGraph) {
                return openGraph != null;
            }
        });
    }

    public Observable<Void> openGalleryObservable() {
        return openGallerySubject;
    }

    /** The image to show, null when there is none. */
    public Observable<Image> showImageObservable() {
        // Either the edited post's image wrapped by asImage or a resized LocalImage.
        return imageSubject;
    }

    /** One image a post, and only where the wiki allows uploads. */
    public Observable<Boolean> addImageButtonEnabledObserver() {
        return Observable.combineLatest(imageSubject, sendingSubject, new Func2<Image, Boolean, Boolean>() {
            @Override
            public Boolean call(Image image, Boolean sending) {
                // Disabled once any image is present, while sending, or everywhere when uploads
                // are off.
                return imageUploadEnabled && image == null && !sending;
            }
        });
    }

    public Observable<Boolean> bottomBarVisibilityObservable() {
        return Observable.just(imageUploadEnabled);
    }

    private Observable<Boolean> notSending() {
        return sendingSubject.map(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean sending) {
                return !sending;
            }
        }).distinctUntilChanged();
    }

    public Observer<Void> postButtonClickedObserver() {
        // SimpleObserver ignores completion and errors, so only onNext matters on these view
        // inputs.
        return new SimpleObserver<Void>() {
            @Override
            public void onNext(Void ignored) {
                send();
            }
        };
    }

    public Observer<Category> postCategoryObserver() {
        return new SimpleObserver<Category>() {
            @Override
            public void onNext(Category category) {
                categorySubject.onNext(category);
            }
        };
    }

    public Observer<String> postTitleChangedObserver() {
        return new SimpleObserver<String>() {
            @Override
            public void onNext(String title) {
                titleSubject.onNext(title);
            }
        };
    }

    public Observer<String> postContentChangedObserver() {
        return new SimpleObserver<String>() {
            @Override
            public void onNext(String content) {
                contentSubject.onNext(content);
            }
        };
    }

    /** A link in the text gets a preview, unless one is shown or the user closed this link's. */
    public Observer<String> contentUrlAddedObserver() {
        return new SimpleObserver<String>() {
            @Override
            public void onNext(final String url) {
                // Only one preview per post; a url whose preview was closed is never fetched again
                // by this presenter.
                if (openGraphSubject.getValue() != null || closedUrls.contains(url)) {
                    return;
                }
                requestsProvider.getOpenGraph(siteId, url)
                        .subscribeOn(ioScheduler)
                        .observeOn(uiScheduler)
                        .subscribe(new Action1<OpenGraph>() {
                            @Override
                            public void call(OpenGraph openGraph) {
                                // Rechecked on arrival because the text or preview may have
                                // changed while the request ran: if the user deleted the link
                                // meanwhile, the preview is dropped. Failures are ignored and
                                // simply give no preview.
                                if (openGraph != null && openGraphSubject.getValue() == null
                                        && contentSubject.getValue().contains(url)) {
                                    openGraphSubject.onNext(openGraph);
                                }
                            }
                        }, IGNORE_ERROR);
            }
        };
    }

    /** False: the close button; true: the back key. Either leaves without sending. */
    public Observer<Boolean> backButtonClickedObserver() {
        return new SimpleObserver<Boolean>() {
            @Override
            public void onNext(Boolean backKey) {
                // Ignored while sending so the request's outcome is still handled here; the close
                // button and the back key are treated alike.
                if (!sendingSubject.getValue()) {
                    closeSubject.onNext(null);
                }
            }
        };
    }

    public Observer<Void> openGraphClosedObserver() {
        return new SimpleObserver<Void>() {
            @Override
            public void onNext(Void ignored) {
                OpenGraph openGraph = openGraphSubject.getValue();
                if (openGraph != null) {
                    // Remembering the url stops contentUrlAddedObserver from fetching it again.
                    closedUrls.add(openGraph.getUrl());
                    openGraphSubject.onNext(null);
                }
            }
        };
    }

    public Observer<Void> addImageClickedObserver() {
        return new SimpleObserver<Void>() {
            @Override
            public void onNext(Void ignored) {
                // Repeats the button's rule in case a click arrives while the button is disabled.
                if (imageUploadEnabled && imageSubject.getValue() == null) {
                    openGallerySubject.onNext(null);
                }
            }
        };
    }

    public Observer<Void> imageClosedObserver() {
        return new SimpleObserver<Void>() {
            @Override
            public void onNext(Void ignored) {
                // Cleared together with the image so uploadedImages cannot reuse the removed one.
                keptImage = null;
                imageSubject.onNext(null);
            }
        };
    }

    /** A picked image is made small enough to upload, then shown; it is uploaded when the post is sent. */
    public Observer<LocalImage> imageAddedObserver() {
        return new SimpleObserver<LocalImage>() {
            @Override
            public void onNext(final LocalImage image) {
                // fromCallable runs the resize on ioScheduler and routes a thrown exception to the
                // error action below.
                Observable.fromCallable(new java.util.concurrent.Callable<LocalImage>() {
                    @Override
                    public LocalImage call() throws Exception {
                        return imageResizer.resize(image);
                    }
                }).subscribeOn(ioScheduler).observeOn(uiScheduler).subscribe(new Action1<LocalImage>() {
                    @Override
                    public void call(LocalImage resized) {
                        // The picked image replaces the kept one, so sending will upload it
                        // instead.
                        keptImage = null;
                        imageSubject.onNext(resized);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the previously shown image, if any, stays.
                        retrySubject.onNext(null);
                    }
                });
            }
        };
    }

    private void send() {
        // Repeats the button's check because clicks reach this observer whatever the button's
        // state; it also blocks a second send while sending is true.
        if (!isReadyToSend()) {
            return;
        }
        // Offline is reported before a missing login, and neither case sets the sending flag.
        if (!networkStateProvider.isNetworkConnected()) {
            offlineSubject.onNext(null);
            return;
        }
        if (!accountManager.isLoggedIn()) {
            forceLoginSubject.onNext(null);
            return;
        }
        // Set before any request so all controls tied to sending turn off at once.
        sendingSubject.onNext(true);
        // Values are captured now, so edits made while sending do not change the request; title
        // and text are trimmed.
        final String title = titleSubject.getValue().trim();
        final String content = contentSubject.getValue().trim();
        final Category category = categorySubject.getValue();
        final OpenGraph openGraph = openGraphSubject.getValue();
        final Image image = imageSubject.getValue();
        uploadedImages(image).flatMap(new Func1<List<ContentImage>, Observable<? extends BaseResponse>>() {
            @Override
            public Observable<? extends BaseResponse> call(List<ContentImage> images) {
                // A null list means the image upload failed: no post request is made and onSent
                // gets a bare BaseResponse.
                if (images == null) {
                    return Observable.just(new BaseResponse());
                }
                switch (actionType) {
                    case CREATE_THREAD:
                        // isReadyToSend guarantees a category for CREATE_THREAD, so category is
                        // non-null here.
                        return requestsProvider.createThread(siteId, category.getId(), title, content, openGraph, images);
                    case ADD_REPLY:
                        return requestsProvider.createReply(siteId, threadId, content, openGraph, images);
                    case EDIT_THREAD:
                        // A thread edit targets threadId with true and a title; the default branch
                        // edits a reply by postId with false and no title.
                        return requestsProvider.editPost(siteId, threadId, true, title, content, openGraph, images);
                    default:
                        return requestsProvider.editPost(siteId, postId, false, null, content, openGraph, images);
                }
            }
        }).subscribeOn(ioScheduler).observeOn(uiScheduler).subscribe(new Action1<BaseResponse>() {
            @Override
            public void call(BaseResponse response) {
                onSent(response);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Clears the flag so the user can try again.
                sendingSubject.onNext(false);
                retrySubject.onNext(null);
            }
        });
    }

    /** The post's images: the kept one, the picked one uploaded, or none; null when the upload failed. */
    private Observable<List<ContentImage>> uploadedImages(@Nullable Image image) {
        if (image == null) {
            return Observable.just(Collections.<ContentImage>emptyList());
        }
        // keptImage stays set only while the shown image is the edited post's own (closing or
        // replacing it clears it), so it is sent again without an upload. Otherwise the image came
        // from imageAddedObserver, hence the LocalImage cast.
        if (keptImage != null) {
            return Observable.just(Collections.singletonList(keptImage));
        }
        return requestsProvider.uploadImage(siteId, (LocalImage) image).map(new Func1<ContentImage, List<ContentImage>>() {
            @Override
            public List<ContentImage> call(ContentImage uploaded) {
                // A null upload result becomes a null list, which send treats as a failed upload.
                return uploaded == null ? null : Collections.singletonList(uploaded);
            }
        });
    }

    private void onSent(BaseResponse response) {
        int status = response.getStatusCode();
        if (response.isSuccess()) {
            trackerProvider.trackPostSent();
            // A reply sent from outside the post details opens that thread; one sent from the
            // details screen just closes.
            if (actionType == ActionType.ADD_REPLY && !openingFromDetails) {
                postDetailsSubject.onNext(new PostDetailsScreenData(wikiDomain, siteId, threadId));
            }
            boolean edit = actionType == ActionType.EDIT_REPLY || actionType == ActionType.EDIT_THREAD;
            // For edits the response is cast to EditPostResponse and passed on with the close
            // event; new posts pass null.
            closeSuccessfullySubject.onNext(edit ? (EditPostResponse) response : null);
            return;
        }
        // Only failures clear the flag; after a success it stays true while the screen closes,
        // keeping controls off.
        sendingSubject.onNext(false);
        // Statuses map to events: 401 asks for login; 403 fetches permissions to tell a block from
        // other refusals; 404 reports a deleted post; 409 on an edit reports it is no longer
        // editable; anything else shows retry.
        if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
            forceLoginSubject.onNext(null);
        } else if (status == HttpURLConnection.HTTP_FORBIDDEN) {
            requestsProvider.getUserPermissions(siteId).subscribeOn(ioScheduler).observeOn(uiScheduler)
                    .subscribe(new Action1<UserPermissions>() {
                        @Override
                        public void call(UserPermissions permissions) {
                            // A non-null blocker means the user is blocked; any other 403 shows
                            // retry.
                            if (permissions.getBlockedBy() != null) {
                                userBlockedSubject.onNext(permissions);
                            } else {
                                retrySubject.onNext(null);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            retrySubject.onNext(null);
                        }
                    });
        } else if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            postDeletedSubject.onNext(new ThreadNotExistsData(siteId, threadId));
        } else if (status == HttpURLConnection.HTTP_CONFLICT && actionType != ActionType.ADD_REPLY && actionType != ActionType.CREATE_THREAD) {
            noLongerEditableSubject.onNext(actionType == ActionType.EDIT_THREAD);
        } else {
            retrySubject.onNext(null);
        }
    }

    /**
     * Wraps the edited post's image as an Image, reading url and size from it on each call.
     */
    private static Image asImage(final ContentImage image) {
        return new Image() {
            @Override
            public String getUriString() {
                return image.getUrl();
            }

            @Override
            public int getWidth() {
                return image.getWidth();
            }

            @Override
            public int getHeight() {
                return image.getHeight();
            }
        };
    }

    /**
     * Used for preview fetches, whose failures show nothing.
     */
    private static final Action1<Throwable> IGNORE_ERROR = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
        }
    };

    /**
     * Both terminal callbacks are empty, so errors from the view's streams are dropped.
     */
    private abstract static class SimpleObserver<T> implements Observer<T> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }
    }
}
