// Stand-in for ExoPlayer 2.9 (not served here): a media source, known by its URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /**
     * ExoPlayer's MediaSource has no getUri.
     */
    Uri getUri();
}
