/*
 * Encodes and decodes a tagged value list: tag 1 is a 4-byte int, 131 a zero-terminated string,
 * 133 a length-prefixed byte run and 134 a nested array with an element count. A writable instance
 * starts with a 134 header holding the value count, appends values and rewrites that header after
 * each append. A read-only instance copies a payload out of a larger frame, and parse indexes each
 * top-level value's tag and data offset into types and offsets, which readInt, readString and
 * readIntArrays check before decoding. Reads and writes share one position cursor.
 */
package unnamed;

public final class ValueBuffer {
    public byte buffer[];
    /**
     * Shared cursor: the next write index when writable, the next read index during parse and
     * readIntArrays.
     */
    private int position;
    /**
     * Writable: index of the last value written, starting at -1. Read-only: the number of entries
     * parse recorded.
     */
    private int count;
    /**
     * Tag of each value by index; like offsets it has 40 slots.
     */
    private int types[];
    private int offsets[];
    private boolean readOnly;

    public ValueBuffer() {
        count = -1;
        types = new int[40];
        offsets = new int[40];
        readOnly = false;
        buffer = new byte[1024];
        // -122 is 134 read as an unsigned byte, so the header is a 134 tag followed by a 4-byte
        // count, -1 until the first write.
        buffer[0] = -122;
        System.arraycopy(Enemy.toBytes(count), 0, buffer, 1, 4);
        // Payload starts after the tag byte and the 4 count bytes.
        position = 5;
    }

    public ValueBuffer(SocketClient handler) {
        count = -1;
        types = new int[40];
        offsets = new int[40];
        readOnly = false;
        buffer = new byte[1024];
        buffer[0] = -122;
        System.arraycopy(Enemy.toBytes(count), 0, buffer, 1, 4);
        position = 5;
    }

    public ValueBuffer(byte buffer[], int length, int offset, SocketClient handler) {
        count = -1;
        types = new int[40];
        offsets = new int[40];
        readOnly = true;
        // Needs length of at least 8 and room for offset + 12 + (length - 8) bytes; e.g. length 20
        // at offset 0 needs a 24-byte source and copies its bytes 12 to 23.
        if (length < 8 || offset < 0 || offset > buffer.length - 12 || length - 8 > buffer.length - offset - 12) {
            throw new IllegalArgumentException((new StringBuffer()).append("\u53D8\u91CF\u4E0B\u6807\u8D85\u754C\uFF1A").append(length)
                .append("/").append(buffer.length).toString());
        }
        this.buffer = new byte[length - 8];
        System.arraycopy(buffer, offset + 12, this.buffer, 0, length - 8);
        parse();
    }

    /**
     * Walks the copied payload tag by tag until the end, recording each top-level value and moving
     * position past its data; an unknown tag throws.
     */
    private void parse() {
        position = 0;
        count = 0;
        boolean flag = false;
        do {
            if (position >= buffer.length) {
                break;
            }
            int type;
            switch (type = readByte()) {
                case 1: // '\001'
                    checkSlot();
                    types[count] = 1;
                    offsets[count] = position;
                    count++;
                    position += 4;
                    break;

                case 131: // '\203'
                    checkSlot();
                    types[count] = 131;
                    offsets[count] = position;
                    count++;
                    // The recorded offset points at the first character; the zero byte ends the
                    // string and is skipped.
                    while (buffer[position] != 0) {
                        position++;
                    }
                    position++;
                    break;

                case 133: // '\205'
                    checkSlot();
                    types[count] = 133;
                    offsets[count] = position;
                    count++;
                    int i = readLength();
                    position += i;
                    break;

                case 134: // '\206'
                    // The first 134 seen before any entry is the header: its count is read and
                    // dropped, so entries index from 0 at the first real value; later 134 tags are
                    // nested arrays.
                    if (count == 0 && !flag) {
                        readRawInt();
                        flag = true;
                        break;
                    }
                    checkSlot();
                    types[count] = 134;
                    offsets[count] = position;
                    count++;
                    skipNested();
                    break;

                default:
                    throw new IllegalArgumentException((new StringBuffer()).append("\u672A\u77E5\u6570\u636E\u7C7B\u578B\uFF1A")
                        .append(type).toString());
            }
        } while (true);
    }

    /**
     * Lets parse reject a 41st value instead of running past the 40-slot tables.
     */
    private void checkSlot() {
        if (count >= types.length) {
            throw new IllegalArgumentException((new StringBuffer()).append("\u53D8\u91CF\u4E0B\u6807\u8D85\u754C\uFF1A").append(count)
                .append("/").append(types.length).toString());
        }
    }

    /**
     * Reads a 4-byte length and requires 0 to bytes-left; for arrays it is an element count, and
     * since each element takes at least a tag byte the same bound holds.
     */
    private int readLength() {
        int i = readRawInt();
        if (i < 0 || i > buffer.length - position) {
            throw new IllegalArgumentException((new StringBuffer()).append("\u53D8\u91CF\u4E0B\u6807\u8D85\u754C\uFF1A").append(i)
                .append("/").append(buffer.length - position).toString());
        }
        return i;
    }

    /**
     * Moves position past a nested array by walking each element, recursing for inner arrays,
     * without recording anything.
     */
    private void skipNested() {
        int i = readLength();
        for (int j = 0; j < i; j++) {
            switch (readByte()) {
                case 1: // '\001'
                    position += 4;
                    break;

                case 131: // '\203'
                    while (buffer[position] != 0) {
                        position++;
                    }
                    position++;
                    break;

                case 134: // '\206'
                    skipNested();
                    break;

                case 133: // '\205'
                    int k = readLength();
                    position += k;
                    break;
            }
        }

    }

    /**
     * For a writable buffer this is the encoded size so far, e.g. 10 after one writeInt (5 header
     * bytes plus 1 tag and 4 data bytes).
     */
    public final int getPosition() {
        return position;
    }

    /**
     * Since count starts at -1 and each write raises it, for a writable buffer this is the number
     * of values written.
     */
    public final int getCount() {
        return count + 1;
    }

    public final void writeInt(int i) {
        if (readOnly) {
            throw new IllegalArgumentException("\u8BE5\u6570\u636E\u5DF2\u88AB\u8BBE\u7F6E\u4E3A\u53EA\u8BFB");
        } else {
            count++;
            types[count] = 1;
            offsets[count] = position;
            writeByte((byte) 1);
            System.arraycopy(Enemy.toBytes(i), 0, buffer, position, 4);
            position += 4;
            // Keeps the header count current after every append; e.g. after the second value count
            // is 1 and bytes 1 to 4 hold 2.
            System.arraycopy(Enemy.toBytes(count + 1), 0, buffer, 1, 4);
            return;
        }
    }

    /**
     * Only read-only buffers can be read; the index must be below the parsed entry count and the
     * entry must carry tag 1.
     */
    public final int readInt(int i) {
        if (!readOnly) {
            throw new IllegalArgumentException("\u5199\u5165\u6570\u636E\u4E0D\u53EF\u8BFB\u53D6");
        }
        if (i >= count) {
            throw new IllegalArgumentException((new StringBuffer()).append("\u53D8\u91CF\u4E0B\u6807\u8D85\u754C\uFF1A").append(i)
                .append("/").append(count).toString());
        }
        if (types[i] != 1) {
            throw new IllegalArgumentException((new StringBuffer()).append("\u53D8\u91CF\u7C7B\u578B\u9519\u8BEF:").append(types[i]).toString());
        } else {
            return Enemy.readInt(buffer, offsets[i]);
        }
    }

    public final void writeString(String s) {
        if (readOnly) {
            throw new IllegalArgumentException("\u8BE5\u6570\u636E\u5DF2\u88AB\u8BBE\u7F6E\u4E3A\u53EA\u8BFB");
        }
        count++;
        types[count] = 131;
        offsets[count] = position;
        // -125 is tag 131 as a signed byte.
        writeByte((byte) -125);

        // Uses the platform default encoding; a zero byte inside the string would end it early
        // when read back.
        byte[] bytes = s.getBytes();
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        buffer[position + bytes.length] = 0;
        position = position + 1 + bytes.length;
        System.arraycopy(Enemy.toBytes(count + 1), 0, buffer, 1, 4);
    }

    /**
     * Same checks as readInt but for tag 131; Enemy.readString starts at the recorded offset, just
     * after the tag.
     */
    public final String readString(int i) {
        if (!readOnly) {
            throw new IllegalArgumentException("\u5199\u5165\u6570\u636E\u4E0D\u53EF\u8BFB\u53D6");
        }
        if (i >= count) {
            throw new IllegalArgumentException((new StringBuffer()).append("\u53D8\u91CF\u4E0B\u6807\u8D85\u754C\uFF1A").append(i)
                .append("/").append(count).toString());
        }
        if (types[i] != 131) {
            throw new IllegalArgumentException((new StringBuffer()).append("\u53D8\u91CF\u7C7B\u578B\u9519\u8BEF:").append(types[i]).toString());
        } else {
            return Enemy.readString(buffer, offsets[i]);
        }
    }

    /**
     * Decodes an array of int arrays: an outer count, then per row a 134 tag and length followed
     * by that many 1-tagged ints; e.g. count 2 with rows 134,1,(1,5) and 134,0 yields {{5},{}}.
     * Any other inner tag throws.
     */
    public final int[][] readIntArrays(int i) {
        if (!readOnly) {
            throw new IllegalArgumentException("\u5199\u5165\u6570\u636E\u4E0D\u53EF\u8BFB\u53D6");
        }
        // always reads the first entry
        if (count <= 0) {
            throw new IllegalArgumentException((new StringBuffer()).append("\u53D8\u91CF\u4E0B\u6807\u8D85\u754C\uFF1A").append(0)
                .append("/").append(count).toString());
        }
        if (types[0] != 134) {
            throw new IllegalArgumentException((new StringBuffer()).append("\u53D8\u91CF\u7C7B\u578B\u9519\u8BEF:").append(types[0]).toString());
        }
        // offsets[0] points just past the entry's tag, at its length; this moves the shared
        // cursor, so getPosition afterwards reports the array's end.
        position = offsets[0];
        int j = readLength();
        int ai[][] = new int[j][];
        for (int k = 0; k < j; k++) {
            int i1;
            if ((i1 = readByte()) != 134) {
                throw new IllegalArgumentException((new StringBuffer()).append("\u8BFB\u53D6\u6570\u7EC4\u65F6\uFF0C\u7C7B\u578B\u9519\u8BEF:")
                    .append(i1).toString());
            }
            int l;
            ai[k] = new int[l = readLength()];
            for (int j1 = 0; j1 < l; j1++) {
                int k1;
                if ((k1 = readByte()) != 1) {
                    throw new IllegalArgumentException((new StringBuffer()).append("\u8BFB\u53D6\u6570\u7EC4\u65F6\uFF0C\u7C7B\u578B\u9519\u8BEF:")
                        .append(k1).toString());
                }
                ai[k][j1] = readRawInt();
            }

        }

        return ai;
    }

    private void writeByte(byte byte0) {
        buffer[position++] = byte0;
    }

    private int readByte() {
        // Masks to 0..255 so tags written as negative bytes compare as 131 and 134.
        int i = 0xff & buffer[position];
        position++;
        return i;
    }

    /**
     * Untagged int, used for the header count and for lengths.
     */
    private int readRawInt() {
        int i = Enemy.readInt(buffer, position);
        position += 4;
        return i;
    }
}
