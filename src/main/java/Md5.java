/**
 * Computes the MD5 digest of a string's bytes and returns it as 32 lowercase hex characters.
 * hexDigest resets the state and the bit count, then feeds the input to update, which buffers
 * partial 64-byte blocks and runs transform on each full block. It then appends the padding and
 * the 8-byte length and encodes the state. The words are held in Java longs, but only their low 32
 * bits matter, because the round helpers cast to int before rotating and encode reads only the low
 * four bytes. Calls on one instance share its buffers, so they must not overlap.
 */
public final class Md5 {
    /**
     * The four chaining words a, b, c and d; transform adds each block's result into them.
     */
    private long[] state;
    /**
     * Message length in bits. count[0] holds the running total, count[1] takes the carry and the
     * high bits, and encode writes both as the length suffix.
     */
    private long[] count;
    /**
     * Bytes of the current incomplete block; the number of bytes in use is (count[0] >>> 3) mod
     * 64.
     */
    private byte[] buffer;
    private String digest;
    /**
     * A 0x80 byte followed by zeros, appended so that the padded message ends 8 bytes short of a
     * block boundary.
     */
    private static byte[] padding;
    private byte[] digestBytes;

    static {
        padding = new byte[64];
        padding[0] = -128;
    }

    public final String hexDigest(final String s) {
        this.reset();
        // getBytes uses the platform's default encoding, so non-ASCII text can hash differently on
        // different devices.
        this.update(s.getBytes(), s.getBytes().length);
        // The length is captured before padding, because the padding also goes through update and
        // raises count.
        final byte[] lengthBytes = new byte[8];
        encode(lengthBytes, count, 8);
        final int used = (int)(count[0] >>> 3) & 0x3F;
        // Pads to 56 bytes past a block boundary. Empty input has used 0, so 56 padding bytes plus
        // 8 length bytes make one block. With used 60, 60 padding bytes reach 120, and the length
        // brings the total to 128.
        update(padding, (used < 56) ? (56 - used) : (120 - used));
        update(lengthBytes, 8);
        encode(digestBytes, state, 16);
        digest = "";
        for (int i = 0; i < 16; ++i) {
            final byte b = digestBytes[i];
            final char[] pair = new char[2];
            final char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
            // The byte is sign-extended before the shift, and the mask keeps only its high nibble,
            // so byte -1 yields "ff".
            pair[0] = hexChars[(b >>> 4) & 0xF];
            pair[1] = hexChars[b & 0xF];
            digest = new StringBuffer(digest).append(new String(pair)).toString();
        }
        return digest;
    }

    public Md5() {
        state = new long[4];
        count = new long[2];
        buffer = new byte[64];
        digestBytes = new byte[16];
        this.reset();
    }

    /**
     * Loads MD5's initial words and clears the length. The buffer is not cleared, because the
     * count says how much of it is live.
     */
    private void reset() {
        count[0] = 0L;
        count[1] = 0L;
        state[0] = 1732584193L;
        state[1] = 4023233417L;
        state[2] = 2562383102L;
        state[3] = 271733878L;
    }

    /**
     * One MD5 step with F = (b and c) or (not b and d). It adds F, the message word and the
     * constant to a, rotates left by s within 32 bits, and adds b. The int cast drops any bits
     * above 32 from the long additions.
     */
    private static long roundF(final long a, final long b, final long c, final long d, final long x, final long s, final long t) {
        final long sum = a + ((b & c | (~b & d)) + x + t);
        return ((int)sum << (int)s | (int)sum >>> (int)(32L - s)) + b;
    }

    /**
     * The same step with G = (b and d) or (c and not d).
     */
    private static long roundG(final long a, final long b, final long c, final long d, final long x, final long s, final long t) {
        final long sum = a + ((b & d | (c & ~d)) + x + t);
        return ((int)sum << (int)s | (int)sum >>> (int)(32L - s)) + b;
    }

    /**
     * The same step with H = b xor c xor d.
     */
    private static long roundH(final long a, final long b, final long c, final long d, final long x, final long s, final long t) {
        final long sum = a + ((b ^ c ^ d) + x + t);
        return ((int)sum << (int)s | (int)sum >>> (int)(32L - s)) + b;
    }

    /**
     * The same step with I = c xor (b or not d).
     */
    private static long roundI(final long a, final long b, final long c, final long d, final long x, final long s, final long t) {
        final long sum = a + ((c ^ (b | ~d)) + x + t);
        return ((int)sum << (int)s | (int)sum >>> (int)(32L - s)) + b;
    }

    /**
     * Appends length bytes of input. It tops up the buffered block, transforms it once it holds 64
     * bytes, transforms further full blocks straight from input, and keeps the tail in buffer.
     * With 10 bytes buffered and length 100, 54 bytes fill the block and 46 are left at the start
     * of buffer.
     */
    private void update(final byte[] input, final int length) {
        final byte[] block = new byte[64];
        int used = (int)(count[0] >>> 3) & 0x3F;
        // Carries into count[1] when the low count wraps; length >>> 29 then adds the bits of
        // length * 8 that lie above 32.
        if ((count[0] += (long)(length << 3)) < length << 3) {
            ++count[1];
        }
        count[1] += (long)(length >>> 29);
        int offset = 64 - used;
        if (length >= offset) {
            copyBytes(buffer, input, used, 0, offset);
            this.transform(buffer);
            for (; offset + 63 < length; offset += 64) {
                copyBytes(block, input, 0, offset, 64);
                this.transform(block);
            }
            used = 0;
        } else {
            offset = 0;
        }
        copyBytes(buffer, input, used, offset, length - offset);
    }

    private static void copyBytes(final byte[] target, final byte[] source, final int targetOffset, final int sourceOffset, final int length) {
        for (int i = 0; i < length; ++i) {
            target[targetOffset + i] = source[sourceOffset + i];
        }
    }

    /**
     * Reads the block as 16 little-endian words, runs four rounds of 16 steps each, and adds the
     * result into state.
     */
    private void transform(final byte[] block) {
        final long a = this.state[0];
        final long b = this.state[1];
        final long c = this.state[2];
        final long d = this.state[3];
        final long[] x = new long[16];
        int word = 0;
        for (int j = 0; j < 64; j += 4) {
            x[word] = (unsignedByte(block[j]) | unsignedByte(block[j + 1]) << 8 | unsignedByte(block[j + 2]) << 16 | unsignedByte(block[j + 3]) << 24);
            ++word;
        }
        final long f0 = roundF(a, b, c, d, x[0], 7L, 3614090360L);
        final long f1 = roundF(d, f0, b, c, x[1], 12L, 3905402710L);
        final long f2 = roundF(c, f1, f0, b, x[2], 17L, 606105819L);
        final long f3 = roundF(b, f2, f1, f0, x[3], 22L, 3250441966L);
        final long f4 = roundF(f0, f3, f2, f1, x[4], 7L, 4118548399L);
        final long f5 = roundF(f1, f4, f3, f2, x[5], 12L, 1200080426L);
        final long f6 = roundF(f2, f5, f4, f3, x[6], 17L, 2821735955L);
        final long f7 = roundF(f3, f6, f5, f4, x[7], 22L, 4249261313L);
        final long f8 = roundF(f4, f7, f6, f5, x[8], 7L, 1770035416L);
        final long f9 = roundF(f5, f8, f7, f6, x[9], 12L, 2336552879L);
        final long f10 = roundF(f6, f9, f8, f7, x[10], 17L, 4294925233L);
        final long f11 = roundF(f7, f10, f9, f8, x[11], 22L, 2304563134L);
        final long f12 = roundF(f8, f11, f10, f9, x[12], 7L, 1804603682L);
        final long f13 = roundF(f9, f12, f11, f10, x[13], 12L, 4254626195L);
        final long f14 = roundF(f10, f13, f12, f11, x[14], 17L, 2792965006L);
        final long f15 = roundF(f11, f14, f13, f12, x[15], 22L, 1236535329L);
        // Round 2 reads words starting at 1 and stepping by 5 modulo 16.
        final long g0 = roundG(f12, f15, f14, f13, x[1], 5L, 4129170786L);
        final long g1 = roundG(f13, g0, f15, f14, x[6], 9L, 3225465664L);
        final long g2 = roundG(f14, g1, g0, f15, x[11], 14L, 643717713L);
        final long g3 = roundG(f15, g2, g1, g0, x[0], 20L, 3921069994L);
        final long g4 = roundG(g0, g3, g2, g1, x[5], 5L, 3593408605L);
        final long g5 = roundG(g1, g4, g3, g2, x[10], 9L, 38016083L);
        final long g6 = roundG(g2, g5, g4, g3, x[15], 14L, 3634488961L);
        final long g7 = roundG(g3, g6, g5, g4, x[4], 20L, 3889429448L);
        final long g8 = roundG(g4, g7, g6, g5, x[9], 5L, 568446438L);
        final long g9 = roundG(g5, g8, g7, g6, x[14], 9L, 3275163606L);
        final long g10 = roundG(g6, g9, g8, g7, x[3], 14L, 4107603335L);
        final long g11 = roundG(g7, g10, g9, g8, x[8], 20L, 1163531501L);
        final long g12 = roundG(g8, g11, g10, g9, x[13], 5L, 2850285829L);
        final long g13 = roundG(g9, g12, g11, g10, x[2], 9L, 4243563512L);
        final long g14 = roundG(g10, g13, g12, g11, x[7], 14L, 1735328473L);
        final long g15 = roundG(g11, g14, g13, g12, x[12], 20L, 2368359562L);
        // Round 3 reads words starting at 5 and stepping by 3 modulo 16.
        final long h0 = roundH(g12, g15, g14, g13, x[5], 4L, 4294588738L);
        final long h1 = roundH(g13, h0, g15, g14, x[8], 11L, 2272392833L);
        final long h2 = roundH(g14, h1, h0, g15, x[11], 16L, 1839030562L);
        final long h3 = roundH(g15, h2, h1, h0, x[14], 23L, 4259657740L);
        final long h4 = roundH(h0, h3, h2, h1, x[1], 4L, 2763975236L);
        final long h5 = roundH(h1, h4, h3, h2, x[4], 11L, 1272893353L);
        final long h6 = roundH(h2, h5, h4, h3, x[7], 16L, 4139469664L);
        final long h7 = roundH(h3, h6, h5, h4, x[10], 23L, 3200236656L);
        final long h8 = roundH(h4, h7, h6, h5, x[13], 4L, 681279174L);
        final long h9 = roundH(h5, h8, h7, h6, x[0], 11L, 3936430074L);
        final long h10 = roundH(h6, h9, h8, h7, x[3], 16L, 3572445317L);
        final long h11 = roundH(h7, h10, h9, h8, x[6], 23L, 76029189L);
        final long h12 = roundH(h8, h11, h10, h9, x[9], 4L, 3654602809L);
        final long h13 = roundH(h9, h12, h11, h10, x[12], 11L, 3873151461L);
        final long h14 = roundH(h10, h13, h12, h11, x[15], 16L, 530742520L);
        final long h15 = roundH(h11, h14, h13, h12, x[2], 23L, 3299628645L);
        // Round 4 reads words starting at 0 and stepping by 7 modulo 16.
        final long i0 = roundI(h12, h15, h14, h13, x[0], 6L, 4096336452L);
        final long i1 = roundI(h13, i0, h15, h14, x[7], 10L, 1126891415L);
        final long i2 = roundI(h14, i1, i0, h15, x[14], 15L, 2878612391L);
        final long i3 = roundI(h15, i2, i1, i0, x[5], 21L, 4237533241L);
        final long i4 = roundI(i0, i3, i2, i1, x[12], 6L, 1700485571L);
        final long i5 = roundI(i1, i4, i3, i2, x[3], 10L, 2399980690L);
        final long i6 = roundI(i2, i5, i4, i3, x[10], 15L, 4293915773L);
        final long i7 = roundI(i3, i6, i5, i4, x[1], 21L, 2240044497L);
        final long i8 = roundI(i4, i7, i6, i5, x[8], 6L, 1873313359L);
        final long i9 = roundI(i5, i8, i7, i6, x[15], 10L, 4264355552L);
        final long i10 = roundI(i6, i9, i8, i7, x[6], 15L, 2734768916L);
        final long i11 = roundI(i7, i10, i9, i8, x[13], 21L, 1309151649L);
        final long i12 = roundI(i8, i11, i10, i9, x[4], 6L, 4149444226L);
        final long i13 = roundI(i9, i12, i11, i10, x[11], 10L, 3174756917L);
        final long i14 = roundI(i10, i13, i12, i11, x[2], 15L, 718787259L);
        final long i15 = roundI(i11, i14, i13, i12, x[9], 21L, 3951481745L);
        // a, b, c and d were last updated at steps 12, 15, 14 and 13 of round 4.
        this.state[0] += i12;
        this.state[1] += i15;
        this.state[2] += i14;
        this.state[3] += i13;
    }

    /**
     * Writes the low 32 bits of each long as 4 little-endian bytes. length counts output bytes and
     * must be a multiple of 4.
     */
    private static void encode(final byte[] output, final long[] input, final int length) {
        int index = 0;
        for (int i = 0; i < length; i += 4) {
            output[i] = (byte)(input[index] & 0xFFL);
            output[i + 1] = (byte)((input[index] >>> 8) & 0xFFL);
            output[i + 2] = (byte)((input[index] >>> 16) & 0xFFL);
            output[i + 3] = (byte)((input[index] >>> 24) & 0xFFL);
            ++index;
        }
    }

    /**
     * Widens the byte to the range 0 to 255, so the shifts in transform do not spread its sign
     * bit.
     */
    private static long unsignedByte(final byte b) {
        if (b >= 0) {
            return b;
        }
        return b & 0xFF;
    }

    /**
     * Uses a fresh instance for each call.
     */
    public static String hash(final String s) {
        return new Md5().hexDigest(s);
    }
}
