/*
 * Replacement for mobile-ffmpeg's StreamInformation (not served by any registry): one stream of a
 * media file as ffprobe reports it. Only the member the app calls.
 */
package com.arthenica.mobileffmpeg;

public class StreamInformation {

    private final String codec;

    public StreamInformation(String codec) {
        this.codec = codec;
    }

    /**
     * The codec name, e.g. "h264" or "mpeg4".
     */
    public String getCodec() {
        return codec;
    }
}
