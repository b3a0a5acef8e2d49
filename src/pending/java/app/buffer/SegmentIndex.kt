/*
 * Binary-searches g, which must be ascending, for pos + 1 to find the index a buffer position
 * belongs to.
 */
package app.buffer

import v8.z_2

/**
 * セグメントのインデックスをルックアップ。
 *
 * @param pos バッファ位置
 * @return セグメントインデックス
 */
internal fun z_2.findSegmentIndex(pos: Int): Int {
    val targetPos = pos + 1
    val numSegments = this.f.size
    var start = 0
    var end = numSegments - 1

    while (start <= end) {
        val mid = (start + end).ushr(1)
        when {
            this.g[mid] < targetPos -> start = mid + 1
            this.g[mid] > targetPos -> end = mid - 1
            else ->
                // 位置テーブルの値が[pos] + 1に等しい場合、正確一致
                return mid
        }
    }
    // 一致しない場合も、[pos]を含むセグメントのインデックスを返す
    val index = -start - 1
    // index is always negative here, so inv() gives start; for example, g = [10, 20, 30] with pos
    // 14 returns 1.
    return if (index < 0) index.inv() else index
}
