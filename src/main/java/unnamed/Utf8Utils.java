/*
 * Measures, validates and encodes UTF-8 for Java strings and byte arrays. Each routine first runs
 * a quick pass over a leading run of ASCII, then falls back to a per-character loop with range
 * checks. Validation works on signed Java bytes: values of 0 or more are ASCII, values of -65 or
 * less are continuation bytes, and the lead byte's range picks a sequence length of two, three or
 * four. partialCodePoint serves the validator when a sequence is cut off by the end of the slice.
 * Lengths, validity and encoding follow the same rules, and unpaired surrogates are rejected.
 */
package unnamed;

/**
 * Utilities to measure, validate and encode UTF-8.
 */
public abstract class Utf8Utils {
    /**
     * Always 0 as assigned below, whether or not the unsafe check passes.
     */
    public static final int processor;

    static {
        processor = 0;
        if (UnsafeSupport.isArrayAccessAvailable() && UnsafeSupport.isBufferAccessAvailable()) {
            // Reads a field so that the processor class gets initialized.
            int offset = UnsafeUtf8Processor.ARRAY_OFFSET;
        }
    }

    /**
     * Returns {@code true} if {@code bs} from {@code i} up to {@code i2} is a well-formed UTF-8 byte sequence.
     */
    public static boolean isWellFormedSlice(byte[] bs, int i, int i2) {
        int i3;
        // Skip the ASCII prefix, where each signed byte of 0 or more is a one-byte character.
        while (i < i2 && bs[i] >= 0) {
            i++;
        }
        if (i >= i2) {
            return true;
        }
        while (i < i2) {
            i3 = i + 1;
            int b = bs[i];
            if (b >= 0) {
                i = i3;
            } else {
                // Signed leads below -32 start a two-byte sequence; -62 is the lowest allowed,
                // which rejects stray continuation bytes and overlong forms, and the next byte
                // must be a continuation byte of at most -65.
                if (b < -32) {
                    // A two-byte lead as the last byte of the slice is incomplete, so the slice is
                    // rejected.
                    if (i3 >= i2) {
                        return false;
                    }
                    if (b >= -62) {
                        i += 2;
                        if (bs[i3] > -65) {
                            return false;
                        }
                        continue;
                    } else {
                        return false;
                    }
                } else if (b < -16) {
                    // Three-byte lead with two bytes left: the second byte must be a continuation
                    // byte, a -32 lead needs it at least -96 to reject overlong forms, and a -19
                    // lead needs it below -96 to reject surrogate code points.
                    if (i3 < i2 - 1) {
                        int i4 = i3 + 1;
                        byte b2 = bs[i3];
                        if (b2 <= -65) {
                            if ((b != -32 || b2 >= -96) && (b != -19 || b2 < -96)) {
                                i += 3;
                                if (bs[i4] > -65) {
                                    return false;
                                }
                                continue;
                            }
                        }
                        return false;
                    }
                    // With zero or one byte left, the tail is packed; the low byte of the result
                    // is the negative lead, so it is never 0 and the final check returns false.
                    b = partialCodePoint(bs, i3, i2);
                } else if (i3 < i2 - 2) {
                    int i5 = i3 + 1;
                    byte b3 = bs[i3];
                    if (b3 <= -65) {
                        // Tests the lead and second byte together; lead -16 with -112 gives 0 + 0,
                        // shifted 0, accepted; lead -16 with -128 gives -16, shifted -1, rejected
                        // as overlong; lead -12 with -112 gives 0x40000000, shifted 1, rejected as
                        // beyond the last code point.
                        if (((b << 28) + (b3 + 112)) >> 30 == 0) {
                            i3 = i5 + 1;
                            if (bs[i5] <= -65) {
                                i += 4;
                                if (bs[i3] <= -65) {
                                    continue;
                                }
                            }
                        }
                    }
                    return false;
                } else {
                    b = partialCodePoint(bs, i3, i2);
                }
                return b == 0;
            }
        }
        return true;
    }

    /**
     * Returns the number of bytes in the UTF-8-encoded form of {@code str}.
     *
     * @throws UnpairedSurrogateException if {@code str} contains an unpaired surrogate
     * @throws IllegalArgumentException if the length does not fit in an int
     */
    public static int encodedLength(String str) {
        int max;
        int length = str.length();
        int i2 = 0;
        // Every char first counts as one byte through i3 starting at length.
        while (i2 < length && str.charAt(i2) < 128) {
            i2++;
        }
        int i3 = length;
        while (true) {
            if (i2 < length) {
                char charAt2 = str.charAt(i2);
                if (charAt2 >= 2048) {
                    // From the first char of 2048 or more, the general routine counts only the
                    // bytes beyond the one already counted per char.
                    max = i3 + encodedLengthGeneral(str, i2);
                    break;
                }
                // (127 - c) >>> 31 is 1 for c above 127 and 0 otherwise, adding the second byte
                // without a branch; c = 200 gives -73, whose top bit is 1.
                i3 += (127 - charAt2) >>> 31;
                i2++;
            } else {
                max = i3;
                break;
            }
        }
        // A total below the char count means the int sum wrapped, so the message adds 2^32 to show
        // the true byte count.
        if (max >= length) {
            return max;
        }
        throw new IllegalArgumentException(
                "UTF-8 length does not fit in int: " + (max + 4294967296L));
    }

    private static int encodedLengthGeneral(String str, int i) {
        int length = str.length();
        int i2 = 0;
        while (i < length) {
            char charAt = str.charAt(i);
            if (charAt < 2048) {
                i2 += (127 - charAt) >>> 31;
            } else {
                // Chars of 2048 or more add two bytes, three in all; for a valid pair the high
                // half adds two and the low half is skipped, so the pair totals 2 + 2 = 4 bytes.
                i2 += 2;
                if (55296 <= charAt && charAt <= 57343) {
                    int codePointAt = Character.codePointAt(str, i);
                    if (codePointAt < 65536) {
                        // codePointAt returns the char itself when it does not begin a valid pair,
                        // so a result below 65536 means an unpaired surrogate.
                        throw new UnpairedSurrogateException(i, length);
                    }
                    i++;
                }
            }
            i++;
        }
        return i2;
    }

    /**
     * Encodes {@code str} as UTF-8 into {@code bArr} starting at {@code i}, using at most {@code i2} bytes,
     * and returns the index after the last byte written.
     */
    public static int encodeUtf8(String str, byte[] bArr, int i, int i2) {
        char c;
        int i3;
        int length = str.length();
        int i4 = 0;
        // i5 is the exclusive end of the writable region, i + i2.
        int i5 = i + i2;
        while (i4 < length && (i3 = i4 + i) < i5 && (c = str.charAt(i4)) < 128) {
            bArr[i3] = (byte) c;
            i4++;
        }
        // The whole string was ASCII and fit, one byte per char.
        if (i4 == length) {
            return i + length;
        }
        i += i4;
        while (i4 < length) {
            char charAt = str.charAt(i4);
            if (charAt < 128 && i < i5) {
                bArr[i] = (byte) charAt;
                i++;
            } else if (charAt < 2048 && i <= i5 - 2) {
                int i6 = i + 1;
                // A byte cast keeps the low 8 bits: 960 supplies 0xC0, the two-byte lead marker;
                // '?' (63) keeps the low six bits, and 128 marks the continuation byte.
                bArr[i] = (byte) ((charAt >>> 6) | 960);
                bArr[i6] = (byte) ((charAt & '?') | 128);
                i = i6 + 1;
            } else if ((charAt < 55296 || 57343 < charAt) && i <= i5 - 3) {
                i3 = i + 1;
                // 480 supplies 0xE0, the three-byte lead marker, placed above the top four bits of
                // the char.
                bArr[i] = (byte) ((charAt >>> 12) | 480);
                bArr[i3] = (byte) (((charAt >>> 6) & 63) | 128);
                i = i3 + 1;
                bArr[i] = (byte) ((charAt & '?') | 128);
                i++;
            } else if (i <= i5 - 4) {
                int i7 = i4 + 1;
                if (i7 != length) {
                    char charAt2 = str.charAt(i7);
                    if (Character.isSurrogatePair(charAt, charAt2)) {
                        int toCodePoint = Character.toCodePoint(charAt, charAt2);
                        bArr[i] = (byte) ((toCodePoint >>> 18) | 240);
                        bArr[i + 1] = (byte) (((toCodePoint >>> 12) & 63) | 128);
                        bArr[i + 2] = (byte) (((toCodePoint >>> 6) & 63) | 128);
                        bArr[i + 3] = (byte) ((toCodePoint & 63) | 128);
                        i += 4;
                        i4 = i7 + 1;
                        continue;
                    }
                    i4 = i7;
                }
                throw new UnpairedSurrogateException(i4 - 1, length);
            } else {
                // When space runs out, a broken surrogate is still reported as such before the
                // out-of-bounds error.
                if (55296 <= charAt && charAt <= 57343) {
                    i3 = i4 + 1;
                    if (i3 == length || !Character.isSurrogatePair(charAt, str.charAt(i3))) {
                        throw new UnpairedSurrogateException(i4, length);
                    }
                }
                throw new ArrayIndexOutOfBoundsException("Failed writing " + charAt + " at index " + i);
            }
            i4++;
        }
        return i;
    }

    /**
     * Packs the lead byte at {@code i - 1} and the remaining bytes up to {@code i2} of an incomplete
     * sequence into an int, or returns -1 if they are malformed.
     */
    public static int partialCodePoint(byte[] bArr, int i, int i2) {
        // i3 counts the bytes after the lead at i - 1; 0 to 2 are handled, and more raise
        // AssertionError; the lead must be at most -12, the highest four-byte lead.
        int i3 = i2 - i;
        byte b2 = bArr[i - 1];
        if (i3 != 0) {
            if (i3 != 1) {
                if (i3 != 2) {
                    throw new AssertionError();
                }
                byte b3 = bArr[i];
                byte b4 = bArr[i + 1];
                if (b2 <= (byte) -12 && b3 <= -65 && b4 <= -65) {
                    // The lead goes in bits 0-7 and later bytes at bits 8 and 16; a lone lead of
                    // -16 returns -16.
                    return b4 << 16 ^ (b3 << 8 ^ b2);
                }
            } else {
                byte b3 = bArr[i];
                if (b2 <= (byte) -12 && b3 <= -65) {
                    return b3 << 8 ^ b2;
                }
            }
        } else if (b2 <= (byte) -12) {
            return b2;
        }
        return -1;
    }
}
