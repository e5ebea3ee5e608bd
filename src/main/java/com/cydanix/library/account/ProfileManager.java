/*
 * Keeps the logged-in user's profile in step with the server and tells registered listeners how
 * each step ended. loadUserProfileAndSyncWithLocal fetches the user's attributes in the background
 * and stores them locally. updateProfile builds a list of background tasks (an avatar upload, an
 * attribute patch, or both), and startUpdate waits for all of them before storing the merged
 * profile or reporting an error. The task list, the uploaded avatar URL and isProfileUpdated are
 * instance state reset at the start of each update, and the continuations that touch them run on
 * the UI thread.
 */
package com.cydanix.library.account;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.cydanix.api.exception.AuthorizationException;
import com.cydanix.api.exception.ParseResponseException;
import com.cydanix.api.exception.WrongResponseException;
import com.cydanix.api.model.profile.UserProfile;
import com.cydanix.api.request.profile.AttributePatchRequest;
import com.cydanix.api.request.profile.AvatarPutRequest;
import com.cydanix.api.request.profile.UserAttributesRequest;
import com.cydanix.api.response.BaseAuthResponse;
import com.cydanix.api.response.profile.AvatarPutResponse;
import com.cydanix.api.response.profile.UserAttributesResponse;
import com.cydanix.commons.utils.BoltsUtils;
import com.cydanix.commons.utils.FileUtils;
import com.cydanix.login.WikiaAccount;
import com.cydanix.login.WikiaAccountManager;
import com.cydanix.login.exception.UserNotLoggedInException;
import com.cydanix.login.helper.ProfileHelper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import lombok.SneakyThrows;

public class ProfileManager {

    /**
     * Single shared instance, created by the first call to get; the context passed to later calls
     * is ignored.
     */
    private static ProfileManager instance;

    private static final int MAX_AVATAR_SIZE = 1024;

    private final WikiaAccountManager accountManager;
    private Context context;
    /**
     * Set true only after a whole update succeeds and is stored; reset to false at the start of
     * every updateProfile call.
     */
    private boolean isProfileUpdated = false;

    private List<OnProfileUpdatedListener> onProfileUpdatedListeners = new ArrayList<>();

    /**
     * Filled by the avatar task on success and applied by the success continuation; null means no
     * new avatar in this update.
     */
    private String updatedAvatarUrl;
    /**
     * Tasks of the current update, replaced on each updateProfile call and awaited together by
     * startUpdate.
     */
    private List<Task<?>> tasks;

    private ProfileManager(Context context) {
        this.context = context;
        accountManager = WikiaAccountManager.get(context);
    }

    /**
     * synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized ProfileManager get(Context context) {
        if (instance == null) {
            instance = new ProfileManager(context);
        }
        return instance;
    }

    public void registerAccountUpdateListener(OnProfileUpdatedListener updatedListener) {
        // Duplicates are rejected so a listener is never called twice for one event.
        if (onProfileUpdatedListeners.contains(updatedListener)) {
            throw new IllegalStateException("Listener is already registered");
        }
        onProfileUpdatedListeners.add(updatedListener);
    }

    public void unregisterAccountUpdateListener(OnProfileUpdatedListener updatedListener) {
        onProfileUpdatedListeners.remove(updatedListener);
    }

    public boolean isProfileUpdated() {
        return isProfileUpdated;
    }

    public void loadUserProfileAndSyncWithLocal() {
        WikiaAccount account;
        try {
            // With no logged-in user there is nothing to sync, so the method returns without
            // notifying anyone.
            account = accountManager.getAccount();
        } catch (UserNotLoggedInException e) {
            return;
        }

        Task
                .call(new UserAttributesRequest(account.getUserId()).callable(), Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<UserAttributesResponse, Void>() {
                    @Override
                    public Void then(Task<UserAttributesResponse> task) {
                        // Only when BoltsUtils.isFinished holds and the response reports success
                        // is the profile stored and onDataUpdated sent; any other outcome is
                        // dropped without an error callback.
                        if (BoltsUtils.isFinished(task) && task.getResult().isSuccess()) {
                            UserProfile userProfile = task.getResult().getUserProfile();
                            saveLocalUserData(userProfile);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Sends only the parts flagged as changed: the avatar as a file upload, and bio and location
     * together as one attribute patch keyed "bio" and "location".
     */
    public void updateProfile(final String userId, final UserProfile userProfile, final File avatarFile,
                              final boolean isBioUpdated, final boolean isWhereUpdated) {
        isProfileUpdated = false;
        updatedAvatarUrl = null;

        tasks = new ArrayList<>();

        if (avatarFile != null) {
            tasks.add(getAvatarTask(userId, avatarFile.getAbsolutePath()));
        }

        Map<String, String> updatedFields = new HashMap<>();

        if (isBioUpdated) {
            updatedFields.put("bio", userProfile.getBio());
        }

        if (isWhereUpdated) {
            updatedFields.put("location", userProfile.getLocation());
        }

        // With no changed field and no avatar the task list is empty, and whenAll then completes
        // at once, so the profile is still stored and marked updated.
        if (!updatedFields.isEmpty()) {
            tasks.add(getAttributesPatchTask(userId, updatedFields));
        }

        startUpdate(userProfile);
    }

    private Task<Void> getAvatarTask(final String userId, final String newAvatarPath) {
        return Task
                .call(new Callable<AvatarPutResponse>() {
                    @Override
                    public AvatarPutResponse call() throws ParseResponseException, IOException {
                        // The image is resized on the background thread, and the returned path may
                        // be the original file itself.
                        String imageFilePath = FileUtils.getResizedImageFile(context, newAvatarPath,
                                MAX_AVATAR_SIZE, 85);
                        try {
                            return new AvatarPutRequest(userId, imageFilePath).call();
                        } finally {
                            // A resized temporary copy is deleted whether the upload returns or
                            // throws, while the caller's original file is kept.
                            if (!imageFilePath.equals(newAvatarPath)) {
                                new File(imageFilePath).delete();
                            }
                        }
                    }
                }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<AvatarPutResponse, Void>() {
                    @Override
                    @SneakyThrows
                    public Void then(Task<AvatarPutResponse> task) {
                        // @SneakyThrows lets the checked exceptions below escape; any exception
                        // thrown here faults this task, which makes whenAll fail and routes the
                        // error to getErrorHandler.
                        BoltsUtils.rethrowExceptionIfFaulted(task);
                        AvatarPutResponse response = task.getResult();
                        // An unauthorized response becomes AuthorizationException, so listeners
                        // get onAuthorizationError instead of onDataUpdateError.
                        if (BoltsUtils.isFinished(task) && response.isUnauthorized()) {
                            throw new AuthorizationException("Request was not authorized by server");
                        }
                        if (BoltsUtils.isFinished(task) && !response.isSuccess()) {
                            // Any other non-success reports the actual status code against the
                            // expected HTTP 200.
                            throw new WrongResponseException(response.getStatusCode(), HttpURLConnection.HTTP_OK);
                        }
                        updatedAvatarUrl = response.getImageUrl();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private Task<Void> getAttributesPatchTask(final String userId, final Map<String, String> updatedFields) {
        return Task
                .call(new AttributePatchRequest(userId, updatedFields).callable(), Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<BaseAuthResponse, Void>() {
                    @Override
                    @SneakyThrows
                    public Void then(Task<BaseAuthResponse> task) {
                        // Same error mapping as the avatar task, but nothing is kept on success.
                        BoltsUtils.rethrowExceptionIfFaulted(task);
                        BaseAuthResponse response = task.getResult();
                        if (BoltsUtils.isFinished(task) && response.isUnauthorized()) {
                            throw new AuthorizationException("Request was not authorized by server");
                        }
                        if (BoltsUtils.isFinished(task) && !response.isSuccess()) {
                            throw new WrongResponseException(response.getStatusCode(), HttpURLConnection.HTTP_OK);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * onSuccess runs only if every task succeeded, and continueWith runs after either path, with
     * the handler acting only on a faulted task. A fault in any one task skips the success step,
     * so nothing is stored locally even if the other request went through on the server.
     */
    private void startUpdate(final UserProfile profile) {
        Task
                .whenAll(tasks)
                .onSuccess(getSuccessTask(profile), Task.UI_THREAD_EXECUTOR)
                .continueWith(getErrorHandler(), Task.UI_THREAD_EXECUTOR);
    }

    private Continuation<Void, Void> getSuccessTask(final UserProfile userProfile) {
        return new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // The server-assigned avatar URL replaces the profile's own only if an avatar was
                // uploaded in this update.
                if (updatedAvatarUrl != null) {
                    userProfile.setAvatarUrl(updatedAvatarUrl);
                }
                // Listeners are notified inside saveLocalUserData, before the next line runs, so
                // during onDataUpdated isProfileUpdated still reads false.
                saveLocalUserData(userProfile);
                isProfileUpdated = true;
                return null;
            }
        };
    }

    private Continuation<Void, Void> getErrorHandler() {
        return new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                if (task.isFaulted()) {
                    // Only an error that is itself an AuthorizationException selects the
                    // authorization callback; any other error type gets onDataUpdateError.
                    if (task.getError() instanceof AuthorizationException) {
                        for (OnProfileUpdatedListener updateListener : onProfileUpdatedListeners) {
                            updateListener.onAuthorizationError();
                        }
                    } else {
                        for (OnProfileUpdatedListener updateListener : onProfileUpdatedListeners) {
                            updateListener.onDataUpdateError();
                        }
                    }
                }
                return null;
            }
        };
    }

    public void saveLocalUserData(UserProfile userProfile) {
        // Stores the profile on the logged-in account, then notifies every listener; both the
        // initial sync and a successful update end here.
        ProfileHelper.storeUserProfile(accountManager.getAccountForLoggedUser(), userProfile);
        for (OnProfileUpdatedListener updateListener : onProfileUpdatedListeners) {
            updateListener.onDataUpdated();
        }
    }

    public interface OnProfileUpdatedListener {

        void onDataUpdated();

        void onDataUpdateError();

        void onAuthorizationError();
    }
}
