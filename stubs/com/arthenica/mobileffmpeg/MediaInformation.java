/*
 * Replacement for mobile-ffmpeg's MediaInformation (not served by any registry): the streams
 * ffprobe found in a file. Only the member the app calls.
 */
package com.arthenica.mobileffmpeg;

import java.util.ArrayList;
import java.util.List;

public class MediaInformation {

    private final List<StreamInformation> streams = new ArrayList<>();

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
