// Stand-in for the video thumbnail helper: the thumbnail image URL of a video id at a quality.
package com.thefinestartist.ytpa.utils;

import com.thefinestartist.ytpa.enums.Quality;

public class YouTubeThumbnail {
    public static String getUrlFromVideoId(String videoId, Quality quality) {
        return "https://img.youtube.com/vi/" + videoId + "/" + quality.getFileName() + ".jpg";
    }
}
