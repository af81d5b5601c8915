/*
 * Insertion-ordered map stored as a doubly linked list of Node entries from head to tail, whose
 * iterators keep working while entries are removed. Each iterator handed out is recorded in a weak
 * registry. remove() first tells every recorded iterator which node is going, then unlinks it, so
 * an iterator can move its position or end point off that node. Key lookup is a linear scan that
 * subclasses may override, and addNode always appends at the tail.
 */
package app.collections;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * Keys are the live iterators and the Boolean value is never read; weak keys let an iterator
     * that is no longer referenced drop out of removal notices once it is garbage collected.
     */
    private final WeakHashMap<SupportRemove<K, V>, Boolean> iterators = new WeakHashMap<>();
    Node<K, V> head;
    private Node<K, V> tail;
    private int size = 0;

    @Nullable
    public Map.Entry<K, V> eldest() {
        return head;
    }

    @Nullable
    protected Node<K, V> findNode(K key) {
        // Walks from head comparing keys with equals, so lookup is linear in size; returns null
        // when nothing matches, including on an empty map.
        Node<K, V> node = head;
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    @NonNull
    public IteratorWithAdditions iteratorWithAdditions() {
        IteratorWithAdditions iterator = new IteratorWithAdditions();
        iterators.put(iterator, false);
        return iterator;
    }

    @Nullable
    public Map.Entry<K, V> newest() {
        return tail;
    }

    @NonNull
    public Iterator<Map.Entry<K, V>> descendingIterator() {
        // Starts at the newest node and ends at the current head, so entries appended after this
        // call are not visited.
        DescendingIterator<K, V> iterator = new DescendingIterator<>(tail, head);
        iterators.put(iterator, false);
        return iterator;
    }

    /**
     * Appends without checking for an existing key, so callers look the key up first, as
     * putIfAbsent does; on an empty map the node becomes both head and tail.
     */
    Node<K, V> addNode(@NonNull K key, @NonNull V value) {
        Node<K, V> newEntry = new Node<>(key, value);
        size++;
        if (tail == null) {
            head = newEntry;
            tail = newEntry;
            return newEntry;
        }
        tail.next = newEntry;
        newEntry.prev = tail;
        tail = newEntry;
        return newEntry;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap<?, ?> map = (SafeIterableMap<?, ?>) obj;
        if (size() != map.size()) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator<?> iterator2 = map.iterator();
        // Entries are compared pair by pair in order, so two maps holding the same pairs in a
        // different order are not equal.
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            if ((next1 == null && next2 != null)
                    || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    /**
     * A present key keeps its value, which is returned; null means a new entry was appended.
     */
    public V putIfAbsent(@NonNull K key, @NonNull V value) {
        Node<K, V> current = findNode(key);
        if (current != null) {
            return current.value;
        }
        addNode(key, value);
        return null;
    }

    public V remove(@NonNull K key) {
        Node<K, V> current = findNode(key);
        if (current == null) {
            return null;
        }
        size--;
        // Iterators are notified before the links are cut, because supportRemove reads the removed
        // node's prev and next to find where to move.
        if (!iterators.isEmpty()) {
            for (SupportRemove<K, V> iter : iterators.keySet()) {
                iter.supportRemove(current);
            }
        }

        // No prev means the node was head and no next means it was tail; updating these keeps
        // eldest and newest correct, and both become null when the last node goes.
        if (current.prev != null) {
            current.prev.next = current.next;
        } else {
            head = current.next;
        }

        if (current.next != null) {
            current.next.prev = current.prev;
        } else {
            tail = current.prev;
        }

        current.next = null;
        current.prev = null;
        return current.value;
    }

    @Override
    public int hashCode() {
        // Summing entry hashes makes the result independent of order, so maps equal under equals
        // always get equal hashes.
        int h = 0;
        Iterator<Map.Entry<K, V>> i = iterator();
        while (i.hasNext()) {
            h += i.next().hashCode();
        }
        return h;
    }

    @NonNull
    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // Runs from head to the tail as it is now, so nodes appended later are not visited;
        // registration lets remove() adjust this iterator.
        ListIterator<K, V> iterator = new ForwardIterator<>(head, tail);
        iterators.put(iterator, false);
        return iterator;
    }

    public int size() {
        return size;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (final Iterator<Map.Entry<K, V>> iterator = iterator(); iterator.hasNext(); ) {
            builder.append(iterator.next().toString());

            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    // Notified by remove() so that live iterators can step over the removed node.
    public abstract static class SupportRemove<K, V> {
        abstract void supportRemove(@NonNull Node<K, V> entry);
    }

    /**
     * Key and value are final and setValue throws, so changing a value means removing the entry
     * and adding it again, which moves it to the tail.
     */
    static class Node<K, V> implements Map.Entry<K, V> {
        @NonNull
        final K key;
        @NonNull
        final V value;
        Node<K, V> next;
        Node<K, V> prev;

        Node(@NonNull K key, @NonNull V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node<?, ?> entry = (Node<?, ?>) obj;
            return key.equals(entry.key) && value.equals(entry.value);
        }

        @NonNull
        @Override
        public K getKey() {
            return key;
        }

        @NonNull
        @Override
        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            // XOR of key and value hashes, the rule Map.Entry defines, so nodes hash like other
            // map entries.
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    private static class DescendingIterator<K, V> extends ListIterator<K, V> {
        DescendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        /**
         * For a descending walk the directions flip: forward follows prev, and pulling the end
         * point back follows next.
         */
        @Override
        Node<K, V> backward(Node<K, V> entry) {
            return entry.next;
        }

        @Override
        Node<K, V> forward(Node<K, V> entry) {
            return entry.prev;
        }
    }

    static class ForwardIterator<K, V> extends ListIterator<K, V> {
        ForwardIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> backward(Node<K, V> entry) {
            return entry.prev;
        }

        @Override
        Node<K, V> forward(Node<K, V> entry) {
            return entry.next;
        }
    }

    /**
     * next holds the node the following next() call returns and expectedEnd the last node to
     * visit; forward and backward give the walk direction.
     */
    private abstract static class ListIterator<K, V> extends SupportRemove<K, V> implements Iterator<Map.Entry<K, V>> {
        Node<K, V> expectedEnd;
        Node<K, V> next;

        ListIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            this.expectedEnd = expectedEnd;
            next = start;
        }

        private Node<K, V> nextNode() {
            // Stops once the end point has been returned, or when the end is null because the map
            // was empty or its last node was removed.
            if (next == expectedEnd || expectedEnd == null) {
                return null;
            }
            return forward(next);
        }

        @Override
        public void supportRemove(@NonNull Node<K, V> entry) {
            // Forward over A, B, C: if next and expectedEnd are both C and C is removed, both
            // become null and iteration ends. If only expectedEnd is C, it moves back to B. If
            // next is B and B is removed, next becomes C, read from B's still-intact links.
            if (expectedEnd == entry && entry == next) {
                next = null;
                expectedEnd = null;
            }

            if (expectedEnd == entry) {
                expectedEnd = backward(expectedEnd);
            }
            if (next == entry) {
                next = nextNode();
            }
        }

        abstract Node<K, V> backward(Node<K, V> entry);

        abstract Node<K, V> forward(Node<K, V> entry);

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            // Past the end this returns null instead of throwing NoSuchElementException.
            Node<K, V> result = next;
            next = nextNode();
            return result;
        }
    }

    // Unlike the other iterators, this one also visits nodes added after it was created.
    public class IteratorWithAdditions extends SupportRemove<K, V> implements Iterator<Map.Entry<K, V>> {
        private Node<K, V> cursor;
        /**
         * True before the first next() and again after the cursor's node is removed with nothing
         * before it, so the next call starts from head.
         */
        private boolean beforeStart = true;

        IteratorWithAdditions() {
        }

        @Override
        public boolean hasNext() {
            if (beforeStart) {
                return head != null;
            }
            // Reads cursor.next at call time, so a node appended after the cursor is still
            // reached.
            return cursor != null && cursor.next != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            if (beforeStart) {
                beforeStart = false;
                cursor = head;
            } else {
                cursor = cursor != null ? cursor.next : null;
            }
            return cursor;
        }

        @Override
        void supportRemove(@NonNull Node<K, V> entry) {
            // List A, B with the cursor on A: removing A leaves the cursor null and beforeStart
            // true, so next() returns B, which is head by then.
            if (entry == cursor) {
                cursor = cursor.prev;
                beforeStart = cursor == null;
            }
        }
    }
}
