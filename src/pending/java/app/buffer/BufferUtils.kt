package app.buffer

import v8.g_2
import v8.t_2
import v8.x_2

internal object BufferUtils {
  /** 16進数の各桁の文字を表すバイト列 */
  @JvmField
  val HEX_DIGIT_BYTES: ByteArray = "0123456789abcdef".toByteArray(Charsets.UTF_8)

  /**
   * 改行を含む1行を文字列として読み出し。<br></br>
   * 本メソッドでは文字エンコーディングはUTF-8を使用する。
   *
   * @param newline
   * 改行文字位置
   * @return 読み出した文字列
   *
   */
  @JvmStatic
  fun g_2.readUtf8Line(newline: Long): String {
    // A '\r' right before the newline is taken as part of a CRLF ending and left out of the
    // result. Checking newline > 0 first avoids reading index -1 when the line is empty.
    return if (newline > 0 && i(newline - 1) == '\r'.code.toByte()) {
      // Read everything until '\r\n', then skip the '\r\n'.
      val result = q(newline - 1, Charsets.UTF_8)
      skip(2)
      result
    } else {
      // Read everything until '\n', then skip the '\n'.
      val result = q(newline, Charsets.UTF_8)
      skip(1)
      result
    }
  }

  /**
   * バッファの先頭のデータと一致する選択肢を探し、そのインデックスを返します。バッファのデータは消費しません。
   *
   * @param options 検索対象の選択肢
   * @param selectTruncated true：一致が決まる前にバッファの末尾に達した場合 -2 を返す
   * @return 一致した選択肢のインデックス。選択肢のいずれとも一致しない場合、 -1.
   */
  @JvmStatic
  fun g_2.select(options: t_2, selectTruncated: Boolean): Int {
    // With no head segment nothing can match yet, so this gives -2 when truncation is requested
    // and -1 otherwise.
    val head = a ?: return if (selectTruncated) -2 else -1

    var s: x_2? = head
    var data = head.a
    var pos = head.b
    var limit = head.c

    val trie = options.b
    var result = -1
    var triePos = 0

    loop@ while (true) {
      // Each trie node starts with two ints: a count, then a result index (-1 if none). A negative
      // count scans that many bytes in order. A positive count selects among that many single-byte
      // prefixes.
      val scanOrSelect = trie[triePos++]

      val possibleResult = trie[triePos++]
      if (possibleResult != -1) {
        result = possibleResult
      }

      // A result index on the node reached after the last byte is still kept before stopping.
      if (s == null) break@loop

      val nextStep: Int
      if (scanOrSelect < 0) {
        // Scan for a prefix of bytes.
        val scanByteCount = -scanOrSelect
        val stop = triePos + scanByteCount
        while (true) {
          val byte = data[pos++].toInt() and 0xff
          if (byte != trie[triePos++]) {
            return result // We were expecting a match, but didn't find one!
          }
          val scanComplete = triePos == stop

          if (pos == limit) {
            // Segments are followed until the walk comes back to head, which means every buffered
            // byte has been read.
            s = s!!.f!!
            pos = s.b
            limit = s.c
            data = s.a
            if (s === head) {
              if (!scanComplete) break@loop // We were expecting more bytes, but found the end.
              s = null // No more segments! The next trie node will be the last.
            }
          }

          if (scanComplete) {
            nextStep = trie[triePos]
            break
          }
        }
      } else {
        // Select a list of prefixes.
        val selectByteCount = scanOrSelect
        val byte = data[pos++].toInt() and 0xff
        val selectPrefixLimit = triePos + selectByteCount
        while (true) {
          if (triePos == selectPrefixLimit) {
            return result // We were expecting another byte, but didn't find a match.
          }

          if (byte == trie[triePos]) {
            // Next-step values follow the prefix bytes at the same offset. A value >= 0 is the
            // final option index; a negative value is the negated trie position of the next node.
            nextStep = trie[triePos + selectByteCount]
            break
          }
          triePos++
        }

        if (pos == limit) {
          s = s!!.f!!
          pos = s.b
          limit = s.c
          data = s.a
          if (s === head) {
            s = null // No more segments! The next trie node will be the last.
          }
        }
      }

      if (nextStep >= 0) {
        return nextStep // Found a match.
      }
      triePos = -nextStep // Continue with the next node of the trie.
    }

    // The end of the buffer was reached before a match was decided.
    if (selectTruncated) return -2
    return result
  }
}
