/*
 * Decrypts hex-encoded text with the IDEA block cipher in ECB mode, under a 16-byte key built from
 * a password. setKey must be called first to store the key bytes. decrypt turns the hex string
 * into bytes, and processBlocks pads them and runs each 8-byte block through cryptBlock.
 * cryptBlock rebuilds the 52 subkeys for every block with expandKey, inverts them with invertKey
 * for decryption, and cipherRounds applies them using 16-bit word arithmetic.
 */
package unnamed;

/**
 * IDEA 分组解密（ECB 模式，按块长补齐填充）。
 */
public final class IdeaCipher {
    /**
     * Key bytes from setKey; null until then, in which case decrypt fails inside its try and
     * returns an empty string.
     */
    private byte[] key;

    public IdeaCipher() {
    }

    /**
     * Forces the password to 16 characters: shorter ones are right-padded with '0', so "abc" gains
     * thirteen '0's, and longer ones are cut to the first 16. The stored bytes are also returned.
     */
    public final byte[] setKey(String password) {
        int sl = 0;
        int l = password.length();
        if ((sl = l) < 16) {
            for (int i = 0; i < 16 - sl; i++) {
                password = password + "0";
            }
        } else {
            password = password.substring(0, 16);
        }

        this.key = password.getBytes();
        return this.key;
    }

    /**
     * Returns the decoded text minus its last six characters. It returns an empty string on any
     * failure, such as odd-length or non-hex input or a missing key.
     */
    public final String decrypt(String content) {
        String result = "";
        try {
            String cleartext = new String(processBlocks(this.key, hexToBytes(content.getBytes()), false));
            return cleartext.substring(0, cleartext.length() - 6);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    private byte[] cryptBlock(byte[] key, byte[] plaintext, boolean forEncryption) {
        byte[] block = new byte[8];
        int[] subkeys = subkeys(forEncryption, key);
        cipherRounds(subkeys, plaintext, block);
        return block;
    }

    /**
     * Big-endian 16-bit read, e.g. bytes 0x12, 0x34 give 0x1234; the masks stop sign extension.
     */
    private static int readWord(byte[] data, int offset) {
        return (data[offset] << 8 & 0xFF00) + (data[offset + 1] & 0xFF);
    }

    private static void writeWord(int d, byte[] data, int offset) {
        data[offset] = (byte) (d >>> 8);
        data[offset + 1] = (byte) d;
    }

    /**
     * Multiplication modulo 65537 with 0 standing for 65536; since 2^16 ≡ -1, the high half is
     * subtracted from the low half. E.g. 0x8000 * 4 = 0x20000: lo 0, hi 2, 0 - 2 + 1 = -1, masked
     * to 65535, which is 131072 mod 65537.
     */
    private static int mulMod(int x, int y) {
        int result = 0;
        if (x == 0) {
            result = 0x10001 - y;
        } else if (y == 0) {
            result = 0x10001 - x;
        } else {
            int mul = x * y;
            int loBits = mul & 0xFFFF;
            int hiBits = mul >>> 16;
            result = loBits - hiBits + (loBits < hiBits ? 1 : 0);
        }
        return result & 0xFFFF;
    }

    /**
     * Eight rounds take six subkeys each and the output step four more, so ptr consumes all 52. i2
     * is written before i1 to undo the last round's swap, and the unmasked final additions are
     * fine because writeWord keeps only the low 16 bits.
     */
    private void cipherRounds(int[] subkeys, byte[] input, byte[] output) {
        int i0, i1, i2, i3, t0, t1, ptr = 0;
        i0 = readWord(input, 0);
        i1 = readWord(input, 2);
        i2 = readWord(input, 4);
        i3 = readWord(input, 6);
        for (int r = 0; r < 8; r++) {
            i0 = mulMod(i0, subkeys[ptr++]);
            i1 += subkeys[ptr++];
            i1 &= 0xFFFF;
            i2 += subkeys[ptr++];
            i2 &= 0xFFFF;
            i3 = mulMod(i3, subkeys[ptr++]);
            t0 = i1;
            t1 = i2;
            i2 ^= i0;
            i1 ^= i3;
            i2 = mulMod(i2, subkeys[ptr++]);
            i1 += i2;
            i1 &= 0xFFFF;
            i1 = mulMod(i1, subkeys[ptr++]);
            i2 += i1;
            i2 &= 0xFFFF;
            i0 ^= i1;
            i3 ^= i2;
            i1 ^= t1;
            i2 ^= t0;
        }
        i0 = mulMod(i0, subkeys[ptr++]);
        i2 += subkeys[ptr++];
        i1 += subkeys[ptr++];
        i3 = mulMod(i3, subkeys[ptr]);
        writeWord(i0, output, 0);
        writeWord(i2, output, 2);
        writeWord(i1, output, 4);
        writeWord(i3, output, 6);
    }

    /**
     * 密钥编排（Key Schedule）
     * 根据128位密钥生成 IDEA 8 轮所需的 52 个子密钥。
     * <p>
     * 编排方式：
     * <ol>
     *   <li>密钥不足16字节时右对齐，前面补 0</li>
     *   <li>前 8 个子密钥直接从密钥数据取出（每字）</li>
     *   <li>后 44 个子密钥由之前的子密钥位段组合：
     *     <ul>
     *       <li>若 (i &amp; 7) &lt; 6：取 i-7 和 i-6</li>
     *       <li>若 (i &amp; 7) == 6：取 i-7 和 i-14</li>
     *       <li>否则（7）：取 i-15 和 i-14</li>
     *     </ul>
     *   </li>
     * </ol>
     *
     * @param key 128位二进制密钥
     * @return 52 个子密钥（int 数组），编号 0-51 按轮次使用
     */
    private int[] expandKey(byte[] key) {
        int i;
        int[] newKey = new int[52];
        if (key.length < 16) {
            byte[] tmp = new byte[16];
            System.arraycopy(key, 0, tmp, tmp.length - key.length, key.length);
            key = tmp;
        }
        for (i = 0; i < 8; i++) {
            newKey[i] = readWord(key, i * 2);
        }
        // Each group of eight words is the 128-bit key rotated left 25 bits from the group before.
        // The index cases pick which earlier words supply the low 7 bits, shifted up, and the high
        // 9 bits, shifted down, at the wrap-around points.
        for (i = 8; i < 52; i++) {
            if ((i & 7) < 6) {
                newKey[i] = (newKey[i - 7] & 127) << 9 | newKey[i - 6] >> 7;
            } else if ((i & 7) == 6) {
                newKey[i] = (newKey[i - 7] & 127) << 9 | newKey[i - 14] >> 7;
            } else {
                newKey[i] = (newKey[i - 15] & 127) << 9 | newKey[i - 14] >> 7;
            }
            newKey[i] &= 0xFFFF;
        }
        return newKey;
    }

    /**
     * Extended Euclid modulo 65537; 0 and 1 are their own inverses. E.g. x = 2: t1 = 32768 and y =
     * 1, so the loop is skipped and 1 - 32768 masks to 32769, and 2 * 32769 mod 65537 = 1.
     */
    private static int mulInverse(int x) {
        if (x < 2) {
            return x;
        }
        int t0 = 1, t1 = 0x10001 / x, y = 0x10001 % x;
        while (y != 1) {
            int q = x / y;
            x %= y;
            t0 += q * t1;
            t0 &= 0xFFFF;
            if (x == 1) {
                return t0;
            }
            q = y / x;
            y %= x;
            t1 += q * t0;
            t1 &= 0xFFFF;
        }
        return 1 - t1 & 0xFFFF;
    }

    /**
     * Negation modulo 65536, e.g. 1 gives 0xFFFF.
     */
    private static int addInverse(int x) {
        return 0 - x & 0xFFFF;
    }

    /**
     * Fills the decryption schedule from the back, inverting the multiplicative keys, negating the
     * additive keys and copying the two round keys unchanged. In the middle rounds t3 is stored
     * before t2, so the additive pair swaps places.
     */
    private int[] invertKey(int[] enKey) {
        int t1, t2, t3, t4, i = 0;
        int[] key = new int[52];
        int p = key.length;

        t1 = mulInverse(enKey[i++]);
        t2 = addInverse(enKey[i++]);
        t3 = addInverse(enKey[i++]);
        t4 = mulInverse(enKey[i++]);
        key[--p] = t4;
        key[--p] = t3;
        key[--p] = t2;
        key[--p] = t1;
        for (int round = 1; round < 8; round++) {
            t1 = enKey[i++];
            key[--p] = enKey[i++];
            key[--p] = t1;
            t1 = mulInverse(enKey[i++]);
            t2 = addInverse(enKey[i++]);
            t3 = addInverse(enKey[i++]);
            t4 = mulInverse(enKey[i++]);
            key[--p] = t4;
            key[--p] = t2;
            key[--p] = t3;
            key[--p] = t1;
        }
        t1 = enKey[i++];
        key[--p] = enKey[i++];
        key[--p] = t1;

        t1 = mulInverse(enKey[i++]);
        t2 = addInverse(enKey[i++]);
        t3 = addInverse(enKey[i++]);
        t4 = mulInverse(enKey[i]);
        key[--p] = t4;
        key[--p] = t3;
        key[--p] = t2;
        key[--p] = t1;

        return key;
    }

    private int[] subkeys(boolean forEncryption, byte[] key) {
        int[] enKey = expandKey(key);
        if (forEncryption) {
            return enKey;
        } else {
            return invertKey(enKey);
        }
    }

    /**
     * Appends n bytes of value n, with n from 1 to blockSize: length 5 with block 8 gains three
     * 0x03 bytes, while length 8 gains eight 0x08 bytes.
     */
    private static byte[] pad(byte[] data, int blockSize) {
        byte padValue = (byte) (blockSize - (data.length
                % blockSize));
        byte[] padded = new byte[data.length + padValue];
        System.arraycopy(data, 0, padded, 0, data.length);
        for (int x = data.length; x < padded.length; x++) {
            padded[x] = padValue;
        }
        return padded;
    }

    private byte[] processBlocks(byte[] key, byte[] text, boolean forEncryption) {
        // A 16-byte key gains sixteen bytes here; only the first 16 are copied per block.
        key = pad(key, 16);
        // Ciphertext already a multiple of 8 gains a whole extra block, which is also processed
        // and kept in the result.
        text = pad(text, 8);
        int blocks = text.length / 8;
        byte[] result = new byte[text.length];
        for (int i = 0; i < blocks; i++) {
            byte[] tmpKey = new byte[16];
            byte[] tmpText = new byte[8];
            System.arraycopy(key, 0, tmpKey, 0, 16);
            System.arraycopy(text, i * 8, tmpText, 0, 8);
            tmpText = cryptBlock(tmpKey, tmpText, forEncryption);
            System.arraycopy(tmpText, 0, result, i * 8, 8);
        }
        return result;
    }

    /**
     * Two hex characters per byte, e.g. "3f" gives 63; parseInt throws on non-hex characters.
     */
    private static byte[] hexToBytes(byte[] data) {
        if (data.length % 2 != 0) {
            throw new IllegalArgumentException("Length Not Double Num");
        }
        byte[] blockBytes = new byte[data.length / 2];
        for (int i = 0; i < data.length; i = i + 2) {
            String item = new String(data, i, 2);
            blockBytes[i / 2] = (byte) Integer
                    .parseInt(item, 16);
        }
        return blockBytes;
    }

}
