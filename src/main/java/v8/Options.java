/*
 * Holds an array of ByteStrings and an int-array trie built over them, and exposes the strings as
 * a read-only Kotlin list. Companion.buildTrie encodes sorted strings into an okio Buffer as
 * 32-bit ints recursively. It writes each node's header and branch data first, then appends its
 * children. A child is referenced by its int position from the start of the whole trie, negated.
 * The list methods turn away non-ByteString arguments before delegating to AbstractList, which
 * reads elements through get and getSize.
 */
package v8;

import okio.Buffer;
import okio.ByteString;

import java.util.List;
import java.util.RandomAccess;

import kotlin.collections.AbstractList;

public final class Options extends AbstractList implements RandomAccess {

    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
    }

    public Options(final ByteString[] byteStrings, final int[] trie) {
        this.byteStrings = byteStrings;
        this.trie = trie;
    }

    public final ByteString[] byteStrings;

    public final int[] trie;

    public static final class Companion {

        public Companion() {
        }

        // Writes the sorted byte strings in [fromIndex, toIndex) as a trie of ints into node.
        public static void buildTrie(long nodeOffset, Buffer node, int byteStringOffset, List byteStrings, int fromIndex, int toIndex, List indexes) {
            // Example: strings "ab" and "ac" with indexes 0 and 1, offset 0 and an empty node
            // first give a scan node [-1, -1, 97, -4]: one shared byte 'a', with the child at int
            // 4. Next comes the child select node [2, -1, 98, 99, 0, 1]: choices 'b' and 'c', each
            // ending right after its byte, so the results are the indexes themselves.
            try {
                // Requires a non-empty range in which every string is at least byteStringOffset
                // long. Either failure throws IllegalArgumentException, which the catch below
                // rethrows unchanged.
                if (fromIndex >= toIndex) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                for (int i = fromIndex; i < toIndex; i++) {
                    if (((ByteString) byteStrings.get(i)).size() < byteStringOffset) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                }
                ByteString from = (ByteString) byteStrings.get(fromIndex);
                ByteString to = (ByteString) byteStrings.get(toIndex - 1);
                int prefixIndex;
                // A string ending exactly at this offset is a prefix of the rest and sorts first.
                // Its index becomes prefixIndex and it leaves the range; -1 means there is no such
                // string.
                if (byteStringOffset == from.size()) {
                    prefixIndex = ((Number) indexes.get(fromIndex)).intValue();
                    fromIndex++;
                    from = (ByteString) byteStrings.get(fromIndex);
                } else {
                    prefixIndex = -1;
                }
                // Strings that differ at this offset give a select node; strings that agree give a
                // scan node in the else branch.
                if (from.getByte(byteStringOffset) != to.getByte(byteStringOffset)) {
                    int choiceCount = 1;
                    for (int i = fromIndex + 1; i < toIndex; i++) {
                        if (((ByteString) byteStrings.get(i - 1)).getByte(byteStringOffset) != ((ByteString) byteStrings.get(i)).getByte(byteStringOffset)) {
                            choiceCount++;
                        }
                    }
                    // Positions count ints across the whole trie. node.size()/4 + nodeOffset is
                    // where this node begins, and its children follow the 2 header ints,
                    // choiceCount bytes and choiceCount results. For example, two choices at int 4
                    // put the children at 4 + 2 + 4 = 10.
                    long childNodesOffset = node.size() / 4L + nodeOffset + 2 + choiceCount * 2;
                    node.writeInt(choiceCount);
                    node.writeInt(prefixIndex);
                    for (int i = fromIndex; i < toIndex; i++) {
                        byte rangeByte = ((ByteString) byteStrings.get(i)).getByte(byteStringOffset);
                        if (i == fromIndex || rangeByte != ((ByteString) byteStrings.get(i - 1)).getByte(byteStringOffset)) {
                            // Writes each distinct byte once, masked to 0–255. They come out in
                            // order because the input is sorted.
                            node.writeInt(rangeByte & 0xff);
                        }
                    }
                    Buffer childNodes = new Buffer();
                    int rangeEnd;
                    // Splits the range into runs that share the byte at this offset; each run
                    // writes exactly one result int.
                    for (; fromIndex < toIndex; fromIndex = rangeEnd) {
                        byte rangeByte = ((ByteString) byteStrings.get(fromIndex)).getByte(byteStringOffset);
                        rangeEnd = toIndex;
                        for (int i = fromIndex + 1; i < toIndex; i++) {
                            if (rangeByte != ((ByteString) byteStrings.get(i)).getByte(byteStringOffset)) {
                                rangeEnd = i;
                                break;
                            }
                        }
                        // A run of one string that ends right after this byte stores that string's
                        // index. Any other run stores the negated position of a child built one
                        // byte deeper.
                        if (fromIndex + 1 == rangeEnd && byteStringOffset + 1 == ((ByteString) byteStrings.get(fromIndex)).size()) {
                            node.writeInt(((Number) indexes.get(fromIndex)).intValue());
                        } else {
                            // childNodes.size()/4 counts the ints taken by earlier siblings, so
                            // each child lands after them.
                            node.writeInt((int) (childNodes.size() / 4L + childNodesOffset) * -1);
                            buildTrie(childNodesOffset, childNodes, byteStringOffset + 1, byteStrings, fromIndex, rangeEnd, indexes);
                        }
                    }
                    node.writeAll(childNodes);
                } else {
                    // Counts the bytes from byteStringOffset that the first and last strings
                    // share. Because the range is sorted, every string between them shares those
                    // bytes too.
                    int min = Math.min(from.size(), to.size());
                    int prefixLength = 0;
                    for (int i = byteStringOffset; i < min && from.getByte(i) == to.getByte(i); i++) {
                        prefixLength++;
                    }
                    // Scan layout is -prefixLength, prefixIndex, the shared bytes, then one
                    // result. Children therefore start 2 + prefixLength + 1 ints past this node.
                    long childNodesOffset = node.size() / 4L + nodeOffset + 2 + prefixLength + 1L;
                    node.writeInt(-prefixLength);
                    node.writeInt(prefixIndex);
                    int end = prefixLength + byteStringOffset;
                    for (; byteStringOffset < end; byteStringOffset++) {
                        node.writeInt(from.getByte(byteStringOffset) & 0xff);
                    }
                    // A lone remaining string must end exactly at end, or IllegalStateException is
                    // thrown. Its index becomes the scan result.
                    if (fromIndex + 1 == toIndex) {
                        if (end != ((ByteString) byteStrings.get(fromIndex)).size()) {
                            throw new IllegalStateException("Check failed.");
                        }
                        node.writeInt(((Number) indexes.get(fromIndex)).intValue());
                    } else {
                        Buffer childNodes = new Buffer();
                        // childNodes is still empty here, so this writes just the negated
                        // childNodesOffset.
                        node.writeInt((int) (childNodes.size() / 4L + childNodesOffset) * -1);
                        buildTrie(childNodesOffset, childNodes, end, byteStrings, fromIndex, toIndex, indexes);
                        node.writeAll(childNodes);
                    }
                }
            } catch (Throwable thrown) {
                // Rethrows whatever was caught, checked or not, without wrapping it.
                throw sneakyThrow(thrown);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    @Override
    public final boolean contains(final Object o) {
        // Returns false for null or any non-ByteString before AbstractList compares elements.
        if (!(o instanceof ByteString)) {
            return false;
        }

        final ByteString element = (ByteString) o;

        final boolean result = super.contains(element);
        return result;
    }

    @Override
    public final Object get(final int index) {
        return this.byteStrings[index];
    }

    /**
     * Backs the Kotlin size property that AbstractList uses for iteration and bounds.
     */
    @Override
    public final int getSize() {
        return this.byteStrings.length;
    }

    @Override
    public final int indexOf(final Object o) {

        // Returns -1 for null or a non-ByteString; otherwise AbstractList scans from the front.
        if (!(o instanceof ByteString)) {
            return -1;
        }
        final ByteString element = (ByteString) o;

        final int result = super.indexOf(element);
        return result;
    }

    @Override
    public final int lastIndexOf(final Object o2) {
        // Same guard as indexOf, but the scan runs from the back.
        if (!(o2 instanceof ByteString)) {
            return -1;
        }
        final ByteString e = (ByteString) o2;

        final int result = super.lastIndexOf(e);
        return result;
    }
}
