/*
 * Plays a video by handing it to an outside app through a view intent on a vnd.youtube URI; when
 * nothing on the device resolves that intent, it shows a short toast instead. Pulling an id out of
 * a URL is left to YoutubeUrlHelper.
 */
package com.cydanix.library.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.cydanix.library.R;
import com.cydanix.library.util.PackageManagerUtils;
import com.cydanix.library.util.YoutubeUrlHelper;

public class YoutubePlayer extends VideoPlayer {

    private static final String URI_PREFIX = "vnd.youtube://";
    private static final String FULLSCREEN_KEY = "force_fullscreen";

    public YoutubePlayer(Context context, String videoId) {
        super(context, videoId);
    }

    @Override
    protected String extractVideoIdFromUrl(String videoUri) {
        return YoutubeUrlHelper.getYoutubeVideoId(videoUri);
    }

    @Override
    public void startVideo() {
        Intent videoIntent = getVideoIntent();
        // Checking first avoids the ActivityNotFoundException that startActivity throws when no
        // activity can handle the intent.
        if (PackageManagerUtils.isIntentAvailable(getContext(), videoIntent)) {
            getContext().startActivity(videoIntent);
        } else {
            Toast.makeText(getContext(), R.string.youtube_install_or_update, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Intent getVideoIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URI_PREFIX + getVideoId()));
        intent.putExtra(FULLSCREEN_KEY, true);
        return intent;
    }
}
