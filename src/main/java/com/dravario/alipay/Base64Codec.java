package com.dravario.alipay;

/**
 * <p/>
 * This class is responsible for base64 encoding/decoding of data.
 */
public final class Base64Codec {
    /**
     * Pad character
     */
    private static char padChar = '=';

    /**
     * Decode table
     */
    private static byte[] decodeTable = new byte[128];

    /**
     * Encode table
     */
    private static char[] encodeTable = new char[64];

    /**
     * Static initializer
     */
    static {
        int i;
        int j;
        // Initialize decode table
        for (i = 0; i < 128; i++) {
            decodeTable[i] = (byte) -1;
        }
        for (i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
        // Initialize encode table
        for (i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }
        for (i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (char) ('a' + j);
        }
        for (i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (char) ('0' + j);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * Whether the specified character is whitespace
     * @param ch the character to be tested
     * @return TRUE if the character is whitespace
     */
    private static boolean isWhitespace(char ch) {
        return ((ch == ' ') || (ch == '\r') || (ch == '\n') || (ch == '\t'));
    }

    /**
     * Whether the specified character is pad character
     * @param ch the character to be tested
     * @return TRUE if it is pad character
     */
    private static boolean isPadChar(char ch) {
        return (ch == padChar);
    }

    /**
     * Whether the specified character is a base64-valid character
     * @param ch the character to be tested
     * @return TRUE if it is base64-valid character
     */
    private static boolean isBase64Char(char ch) {
        return ((ch < 128) && (decodeTable[ch] != -1));
    }

    /**
     * Encode the specified raw data
     * @param data the data to be encoded
     * @return the encoded string
     */
    public static String encode(byte[] data) {
        int rawDataLength = data == null ? 0 : data.length;
        int rawBitLength = rawDataLength * 8;
        if (rawBitLength == 0) {
            return (data == null) ? null : "";
        }
        int encodedBlockLength = rawBitLength / 24;
        int remaining = rawBitLength % 24;
        if (remaining != 0) {
            ++encodedBlockLength;
        }
        char[] encodedAry = new char[encodedBlockLength * 4];
        /*
         * Calculate base64 array index of the corresponding raw data.
         */
        int offset = 0;
        int dataIndex = 0;
        for (int blockIndex = 0; blockIndex < (encodedBlockLength - (remaining != 0 ? 1 : 0)); blockIndex++) {
            byte data1 = data[dataIndex++];
            byte data2 = data[dataIndex++];
            byte data3 = data[dataIndex++];
            byte b2 = (byte) (data2 & 0x0f);
            byte b1 = (byte) (data1 & 0x03);
            byte b3 = (byte) (((data1 & 0xffffff80) == 0) ? (data1 >> 2) : ((data1 >> 2) ^ 0xc0));
            byte b4 = (byte) (((data2 & 0xffffff80) == 0) ? (data2 >> 4) : ((data2 >> 4) ^ 0xf0));
            byte b5 = (byte) (((data3 & 0xffffff80) == 0) ? (data3 >> 6) : ((data3 >> 6) ^ 0xfc));
            encodedAry[offset + 0] = encodeTable[b3];
            encodedAry[offset + 1] = encodeTable[b4 | (b1 << 4)];
            encodedAry[offset + 2] = encodeTable[b5 | (b2 << 2)];
            encodedAry[offset + 3] = encodeTable[data3 & 0x3f];
            offset += 4;
        }
        if (remaining == 8) {
            byte data1 = data[dataIndex];
            byte b1 = (byte) (data1 & 0x03);
            byte b3 = (byte) (((data1 & 0xffffff80) == 0) ? (data1 >> 2) : ((data1 >> 2) ^ 0xc0));
            encodedAry[offset + 0] = encodeTable[b3];
            encodedAry[offset + 1] = encodeTable[b1 << 4];
            encodedAry[offset + 2] = padChar;
            encodedAry[offset + 3] = padChar;
        } else if (remaining == 16) {
            byte data1 = data[dataIndex];
            byte data2 = data[dataIndex + 1];
            byte b1 = (byte) (data1 & 0x03);
            byte b2 = (byte) (data2 & 0x0f);
            byte b3 = (byte) (((data1 & 0xffffff80) == 0) ? (data1 >> 2) : ((data1 >> 2) ^ 0xc0));
            byte b4 = (byte) (((data2 & 0xffffff80) == 0) ? (data2 >> 4) : ((data2 >> 4) ^ 0xf0));
            encodedAry[offset + 0] = encodeTable[b3];
            encodedAry[offset + 1] = encodeTable[b4 | (b1 << 4)];
            encodedAry[offset + 2] = encodeTable[b2 << 2];
            encodedAry[offset + 3] = padChar;
        }
        return new String(encodedAry);
    }

    /**
     * Decode the specified encoded string into raw data. 
     * @param encodedStr the encoded string to be decoded
     * @return the raw data represented by the encoded string
     */
    public static byte[] decode(String encodedStr) {
        if (encodedStr == null) {
            return null;
        }
        char[] encodedAry = encodedStr.toCharArray();
        int encodedLength = removeWhitespace(encodedAry);
        if (encodedLength % 4 != 0) {
            return null;
        }
        int encodedBlockLength = encodedLength / 4;
        if (encodedBlockLength == 0) {
            return new byte[0];
        }
        byte[] rawAry = new byte[encodedBlockLength * 3];
        int ptra = 0;
        int ptrr = 0;
        int i;
        /*
         * Decode all but the last 0 - 2 bytes.
         */
        for (i = 0; i < encodedBlockLength - 1; i++) {
            int p = ptra++;
            char char1 = encodedAry[p];
            if (!isBase64Char(char1)) {
                return null;
            }
            p = ptra++;
            char char2 = encodedAry[p];
            if (!isBase64Char(char2)) {
                return null;
            }
            p = ptra++;
            char char3 = encodedAry[p];
            if (!isBase64Char(char3)) {
                return null;
            }
            p = ptra++;
            char char4 = encodedAry[p];
            if (!isBase64Char(char4)) {
                return null;
            }
            byte b1 = decodeTable[char1];
            byte b2 = decodeTable[char2];
            byte b3 = decodeTable[char3];
            byte b4 = decodeTable[char4];
            rawAry[ptrr++] = (byte) ((b1 << 2) | (b2 >> 4));
            rawAry[ptrr++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            rawAry[ptrr++] = (byte) ((b3 << 6) | b4);
        }
        /*
         * Decode the last 0 - 2 bytes. 
         */
        int p = ptra++;
        char char1 = encodedAry[p];
        p = ptra++;
        char char2;
        if (!isBase64Char(char1) || !isBase64Char(char2 = encodedAry[p])) {
            return null;
        }
        byte b1 = decodeTable[char1];
        byte b2 = decodeTable[char2];
        p = ptra++;
        char char3 = encodedAry[p];
        p = ptra++;
        char char4 = encodedAry[p];
        byte[] out = null;
        if (isBase64Char(char3) && isBase64Char(char4)) {
            // Typically case, the last 3 bytes encoded in 4 chars.
            byte b3 = decodeTable[char3];
            byte b4 = decodeTable[char4];
            rawAry[ptrr++] = (byte) ((b1 << 2) | (b2 >> 4));
            rawAry[ptrr++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            rawAry[ptrr++] = (byte) ((b3 << 6) | b4);
        } else if (isPadChar(char3) && isPadChar(char4)) {
            if ((b2 & 0xf) != 0) {
                return null;
            }
            out = new byte[i * 3 + 1];
            System.arraycopy(rawAry, 0, out, 0, i * 3);
            out[ptrr] = (byte) ((b1 << 2) | (b2 >> 4));
        } else if (!isPadChar(char3) && isPadChar(char4)) {
            byte b3 = decodeTable[char3];
            if ((b3 & 0x3) != 0) {
                return null;
            }
            out = new byte[i * 3 + 2];
            System.arraycopy(rawAry, 0, out, 0, i * 3);
            out[ptrr++] = (byte) ((b1 << 2) | (b2 >> 4));
            out[ptrr] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
        } else {
            return null;
        }
        return out == null ? rawAry : out;
    }

    /**
     * Move all the non-whitespace characters to the front of the char array.
     * @param chars the original char array
     * @return the number of non-whitespace characters
     */
    private static int removeWhitespace(char[] chars) {
        if (chars == null) {
            return 0;
        }
        int newSize = 0;
        int size = chars.length;
        for (int i = 0; i < size; i++) {
            if (!isWhitespace(chars[i])) {
                chars[newSize++] = chars[i];
            }
        }
        return newSize;
    }
}
