/*
 * Tells whether typed text is a YouTube video link, using one precompiled case-insensitive
 * pattern.
 */
package com.quavilor.util;

import java.util.regex.Pattern;

/**
 * Helpers for video links.
 */
public class VideoUtil {

    /** youtube.com/watch?v=ID, youtube.com/embed/ID, youtube.com/v/ID and youtu.be/ID links. */
    private static final Pattern YOUTUBE_URL = Pattern.compile(
            "^(https?://)?((www|m)\\.)?(youtube\\.com/(watch\\?(.*&)?v=|embed/|v/)|youtu\\.be/)[\\w-]+.*$",
            Pattern.CASE_INSENSITIVE);

    /**
     * Spaces around the link are trimmed first, and the scheme and the www or m prefix are
     * optional, so " youtu.be/abc " matches; null gives false.
     */
    public static boolean isYoutubeUrl(String url) {
        return url != null && YOUTUBE_URL.matcher(url.trim()).matches();
    }
}
