/*
 * Does Ed25519 arithmetic with no branches on secret data. A field element is 16 Long limbs of 16
 * bits each, taken mod 2^255−19. A point is four such elements (X, Y, Z, T), where T·Z = X·Y.
 * scalarMultBase builds the starting point from X and Y and runs a ladder over the scalar's bits.
 * pack divides by Z and writes y, with x's parity in the top bit. reduce and modL bring a 64-byte
 * number down mod L.
 */
package app.crypto

/**
 * The field and group arithmetic of Ed25519 (curve25519 in 16 limbs of 16 bits, as in TweetNaCl)
 * that RequestSigner's signing steps call: scalar reduction mod L, the base-point multiple, and the
 * encoding of a point.
 */
object Ed25519Core {

    /**
     * Returns a fresh 16-limb array; a shorter init fills only the low limbs and the rest stay
     * zero.
     */
    private fun gf(init: LongArray? = null): LongArray = LongArray(16).also { if (init != null) init.copyInto(it) }

    private val gf0 = gf()
    private val gf1 = gf(longArrayOf(1))
    private val D2 = longArrayOf(0xf159, 0x26b2, 0x9b94, 0xebd6, 0xb156, 0x8283, 0x149a, 0x00e0,
        0xd130, 0xeef3, 0x80f2, 0x198e, 0xfce7, 0x56df, 0xd9dc, 0x2406)
    private val X = longArrayOf(0xd51a, 0x8f25, 0x2d60, 0xc956, 0xa7b2, 0x9525, 0xc760, 0x692c,
        0xdc5c, 0xfdd6, 0xe231, 0xc0a4, 0x53fe, 0xcd6e, 0x36d3, 0x2169)
    private val Y = longArrayOf(0x6658, 0x6666, 0x6666, 0x6666, 0x6666, 0x6666, 0x6666, 0x6666,
        0x6666, 0x6666, 0x6666, 0x6666, 0x6666, 0x6666, 0x6666, 0x6666)

    /** The group order L, little-endian bytes. */
    private val L = longArrayOf(0xed, 0xd3, 0xf5, 0x5c, 0x1a, 0x63, 0x12, 0x58, 0xd6, 0x9c, 0xf7, 0xa2,
        0xde, 0xf9, 0xde, 0x14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x10)

    /**
     * Adding 2^16 first keeps the shift a floor division even for negative limbs; the extra 1 is
     * taken back from c. The carry out of limb 15 goes to limb 0 times 38, because 2^256 ≡ 38 mod
     * 2^255−19.
     */
    private fun car25519(o: LongArray) {
        for (i in 0 until 16) {
            o[i] += 1L shl 16
            val c = o[i] shr 16
            if (i < 15) o[i + 1] += c - 1 else o[0] += 38 * (c - 1)
            o[i] -= c shl 16
        }
    }

    private fun sel25519(p: LongArray, q: LongArray, b: Int) {
        // b = 1 gives an all-ones mask, so the XORs swap p and q; b = 0 gives mask 0, so nothing
        // changes. Any other b gives a wrong mask.
        val c = (b - 1).toLong().inv()
        for (i in 0 until 16) {
            val t = c and (p[i] xor q[i])
            p[i] = p[i] xor t
            q[i] = q[i] xor t
        }
    }

    private fun pack25519(o: ByteArray, n: LongArray) {
        val m = LongArray(16)
        val t = n.copyOf()
        // Three carry passes bring every limb into 0..0xffff before the two trial subtractions of
        // the prime.
        car25519(t); car25519(t); car25519(t)
        for (j in 0 until 2) {
            m[0] = t[0] - 0xffed
            for (i in 1 until 15) {
                m[i] = t[i] - 0xffff - ((m[i - 1] shr 16) and 1)
                m[i - 1] = m[i - 1] and 0xffff
            }
            m[15] = t[15] - 0x7fff - ((m[14] shr 16) and 1)
            // b is the final borrow: 1 when t was below the prime. Then 1 − b = 0 keeps t;
            // otherwise t takes the difference m.
            val b = ((m[15] shr 16) and 1).toInt()
            m[14] = m[14] and 0xffff
            sel25519(t, m, 1 - b)
        }
        for (i in 0 until 16) {
            o[2 * i] = (t[i] and 0xff).toByte()
            o[2 * i + 1] = (t[i] shr 8).toByte()
        }
    }

    /**
     * The lowest bit of the reduced encoding is the parity that pack stores as x's sign.
     */
    private fun par25519(a: LongArray): Int {
        val d = ByteArray(32)
        pack25519(d, a)
        return d[0].toInt() and 1
    }

    private fun add(o: LongArray, a: LongArray, b: LongArray) { for (i in 0 until 16) o[i] = a[i] + b[i] }

    private fun sub(o: LongArray, a: LongArray, b: LongArray) { for (i in 0 until 16) o[i] = a[i] - b[i] }

    private fun mul(o: LongArray, a: LongArray, b: LongArray) {
        val t = LongArray(31)
        // The 16×16 product fills 31 limbs. Limbs 16..30 are folded back times 38, as in car25519.
        for (i in 0 until 16) for (j in 0 until 16) t[i + j] += a[i] * b[j]
        for (i in 0 until 15) t[i] += 38 * t[i + 16]
        for (i in 0 until 16) o[i] = t[i]
        car25519(o); car25519(o)
    }

    /**
     * Raises i to p−2 = 2^255−21, square-and-multiply from the top bit. That exponent has zero
     * bits only at 2 and 4, so those steps skip the multiply. A zero input gives zero.
     */
    private fun inv25519(o: LongArray, i: LongArray) {
        val c = i.copyOf()
        for (a in 253 downTo 0) {
            mul(c, c, c)
            if (a != 2 && a != 4) mul(c, c, i)
        }
        c.copyInto(o)
    }

    private fun addPoint(p: Array<LongArray>, q: Array<LongArray>) {
        val a = gf(); val b = gf(); val c = gf(); val d = gf(); val t = gf()
        val e = gf(); val f = gf(); val g = gf(); val h = gf()
        sub(a, p[1], p[0]); sub(t, q[1], q[0]); mul(a, a, t)
        add(b, p[0], p[1]); add(t, q[0], q[1]); mul(b, b, t)
        mul(c, p[3], q[3]); mul(c, c, D2)
        mul(d, p[2], q[2]); add(d, d, d)
        sub(e, b, a); sub(f, d, c); add(g, d, c); add(h, b, a)
        mul(p[0], e, f); mul(p[1], h, g); mul(p[2], g, f); mul(p[3], e, h)
    }

    private fun cswap(p: Array<LongArray>, q: Array<LongArray>, b: Int) {
        for (i in 0 until 4) sel25519(p[i], q[i], b)
    }

    /** Writes the 32-byte encoding of point [p] into [r]. */
    fun pack(r: ByteArray, p: Array<LongArray>) {
        val tx = gf(); val ty = gf(); val zi = gf()
        // One field inversion turns the projective point into affine x = X/Z and y = Y/Z.
        inv25519(zi, p[2])
        mul(tx, p[0], zi)
        mul(ty, p[1], zi)
        pack25519(r, ty)
        r[31] = (r[31].toInt() xor (par25519(tx) shl 7)).toByte()
    }

    private fun scalarMult(p: Array<LongArray>, q: Array<LongArray>, s: ByteArray) {
        // p starts as the neutral point (0, 1, 1, 0).
        gf0.copyInto(p[0]); gf1.copyInto(p[1]); gf1.copyInto(p[2]); gf0.copyInto(p[3])
        for (i in 255 downTo 0) {
            // Bit i comes from byte i/8, bit i%8, little-endian, so all 256 bits are used. Each
            // bit runs the same add and double; only the masked swaps depend on it. q is changed
            // too.
            val b = (s[i / 8].toInt() shr (i and 7)) and 1
            cswap(p, q, b)
            addPoint(q, p)
            addPoint(p, p)
            cswap(p, q, b)
        }
    }

    /** p = s·B for the scalar in the first 32 bytes of [s] (little-endian). */
    fun scalarMultBase(s: ByteArray, p: Array<LongArray>) {
        val q = arrayOf(gf(), gf(), gf(), gf())
        // Z = 1, so T = X·Y.
        X.copyInto(q[0]); Y.copyInto(q[1]); gf1.copyInto(q[2]); mul(q[3], X, Y)
        scalarMult(p, q, s)
    }

    /** Writes [x] (64 limbs, consumed) reduced mod L into r[offset until offset + 32]. */
    fun modL(offset: Int, r: ByteArray, x: LongArray) {
        for (i in 63 downTo 32) {
            var carry = 0L
            var j = i - 32
            while (j < i - 12) {
                // Folds byte i, worth 2^(8i), back into the bytes 20 places lower, one multiple of
                // L at a time, keeping each byte near −128..127. For i = 63 the loop covers j =
                // 31..50 and the carry lands on j = 51.
                x[j] += carry - 16 * x[i] * L[j - (i - 32)]
                carry = (x[j] + 128) shr 8
                x[j] -= carry shl 8
                j++
            }
            x[j] += carry
            x[i] = 0
        }
        var carry = 0L
        for (j in 0 until 32) {
            // Takes off (x[31] >> 4)·L so the value fits below 2^252. The remaining carry is
            // subtracted as a multiple of L on the next line.
            x[j] += carry - (x[31] shr 4) * L[j]
            carry = x[j] shr 8
            x[j] = x[j] and 255
        }
        for (j in 0 until 32) x[j] -= carry * L[j]
        for (i in 0 until 32) {
            // At i = 31 the carry goes into x[32], which is still inside the 64-limb array. r must
            // hold offset + 32 bytes.
            x[i + 1] += x[i] shr 8
            r[offset + i] = (x[i] and 255).toByte()
        }
    }

    /** Reduces the 64-byte little-endian number in [r] mod L into r[0 until 32]; the rest is zeroed. */
    fun reduce(r: ByteArray) {
        // Kotlin bytes are signed, so masking with 0xff reads each one as 0..255. r must be at
        // least 64 bytes long.
        val x = LongArray(64) { (r[it].toInt() and 0xff).toLong() }
        // Clearing first leaves bytes 32..63 zero, since modL writes only the first 32.
        r.fill(0, 0, 64)
        modL(0, r, x)
    }
}
