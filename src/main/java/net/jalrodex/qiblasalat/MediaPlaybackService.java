package net.jalrodex.qiblasalat;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;

import androidx.media.MediaBrowserServiceCompat;

import java.util.List;

/**
 * Both overrides are empty: onLoadChildren ignores its result and onGetRoot always returns null.
 */
public class MediaPlaybackService extends MediaBrowserServiceCompat {
    @Override
    public void onLoadChildren(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return null;
    }
}
