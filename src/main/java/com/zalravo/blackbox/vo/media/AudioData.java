/*
 * Plain carrier for one chunk of audio: the buffer, the count of valid bytes, a presentation time
 * in microseconds and an end-of-stream flag. All fields are public and stored without copying.
 */
package com.zalravo.blackbox.vo.media;

import java.nio.ByteBuffer;

public class AudioData {
    public ByteBuffer buffer;
    public int size;
    public long presentTimeUs;
    public boolean endOfStream;

    public AudioData(ByteBuffer buffer, int size, long presentTimeUs, boolean endOfStream) {
        this.buffer = buffer;
        this.size = size;
        this.presentTimeUs = presentTimeUs;
        this.endOfStream = endOfStream;
    }
}
