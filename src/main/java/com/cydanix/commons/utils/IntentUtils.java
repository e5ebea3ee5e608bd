package com.cydanix.commons.utils;

import android.content.Context;
import android.content.Intent;

import com.cydanix.library.ui.WebViewActivity;
import com.cydanix.library.util.PackageManagerUtils;
import com.cydanix.library.util.YoutubeUrlHelper;
import com.cydanix.library.video.YoutubePlayer;

import org.jetbrains.annotations.Nullable;

public class IntentUtils {

    private IntentUtils() {
    }

    public static Intent getShareIntentWithText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public static Intent getWebViewIntent(Context context, String url) {
        return new Intent(WebViewActivity.ACTION_WEB).setPackage(context.getPackageName()).putExtra("url", url);
    }

    public static void startWebViewActivity(Context context, String url) {
        context.startActivity(getWebViewIntent(context, url));
    }

    /**
     * Returns the intent of the app screen that shows the link: the video player for a YouTube link
     * (when a player is installed), otherwise the web view screen, or null instead of it when the
     * caller is a web view itself and loads the link.
     */
    @Nullable
    public static Intent getWikiIntent(Context context, String url, boolean inWebView) {
        if (YoutubeUrlHelper.isYoutubeUrl(url)) {
            Intent videoIntent = new YoutubePlayer(context, url).getVideoIntent();
            if (PackageManagerUtils.isIntentAvailable(context, videoIntent)) {
                return videoIntent;
            }
        }
        return inWebView ? null : getWebViewIntent(context, url);
    }
}
