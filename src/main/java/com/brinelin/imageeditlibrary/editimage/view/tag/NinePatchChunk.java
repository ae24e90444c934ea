/*
 * Parses the serialized nine-patch chunk that Android attaches to a nine-patch bitmap into stretch
 * divisions, region colors and content padding. parse reads the buffer in native byte order,
 * starting with three count bytes. It validates the two div counts, skips header fields and reads
 * the padding, then uses readDivs to fill each array from the buffer's current position, so the
 * order of the calls decides which values land in which array.
 */
package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
    public final Rect padding = new Rect();
    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;

    private static void checkDivCount(int length) {
        // Divs come as start/end pairs, so zero or an odd count is rejected: 3 throws, 4 passes.
        if (length == 0 || (length & 0x01) != 0) {
            throw new RuntimeException("invalid nine-patch: " + length);
        }
    }

    /**
     * 解析 9.png 的 chunk 数据
     *
     * @param npc 图片的 nine-patch chunk
     * @return 解析结果，chunk 未序列化时为 null
     */
    public static NinePatchChunk parse(byte[] npc) {
        ByteBuffer buffer = ByteBuffer.wrap(npc).order(ByteOrder.nativeOrder());
        byte wasSerialized = buffer.get();
        // 首字节为 0 表示 chunk 未序列化
        if (wasSerialized == 0) {
            return null;
        }

        NinePatchChunk chunk = new NinePatchChunk();
        // Count bytes are signed, so a byte of 0x80 or more reads as negative and the array
        // allocation throws.
        chunk.xDivs = new int[buffer.get()];
        chunk.yDivs = new int[buffer.get()];
        chunk.colors = new int[buffer.get()];

        checkDivCount(chunk.xDivs.length);
        checkDivCount(chunk.yDivs.length);

        // skip 8 bytes
        buffer.getInt();
        buffer.getInt();

        chunk.padding.left = buffer.getInt();
        chunk.padding.right = buffer.getInt();
        chunk.padding.top = buffer.getInt();
        chunk.padding.bottom = buffer.getInt();

        // skip 4 bytes
        buffer.getInt();

        // The three arrays follow each other with no gap in the buffer, so they must be read in
        // this order.
        readDivs(chunk.xDivs, buffer);
        readDivs(chunk.yDivs, buffer);
        readDivs(chunk.colors, buffer);

        return chunk;
    }

    /**
     * Reads out.length ints, moving the shared buffer position forward by four bytes per value.
     */
    private static void readDivs(int[] out, ByteBuffer in) {
        final int count = out.length;
        for (int i = 0; i < count; i++) {
            out[i] = in.getInt();
        }
    }
}
