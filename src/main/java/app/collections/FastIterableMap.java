/*
 * Adds a HashMap index from key to list node, so key lookups, contains and putIfAbsent skip the
 * linear list walk while iteration keeps insertion order.
 */
package app.collections;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class FastIterableMap<K, V> extends SafeIterableMap<K, V> {
	private final HashMap<K, Node<K, V>> mEntries = new HashMap<>();
	@Nullable
	@Override
	protected Node<K, V> findNode(K key) {
		return mEntries.get(key);
	}

	public boolean contains(K key) {
		return mEntries.containsKey(key);
	}

	@Override
	public V putIfAbsent(@NonNull K key, @NonNull V value) {
		Node<K, V> existing = findNode(key);
		if (existing != null) {
			return existing.value;
		}
		// addNode appends at the tail and returns the same node, so the index and the list share
		// one node object.
		mEntries.put(key, addNode(key, value));
		return null;
	}

	@Override
	public V remove(@NonNull K key) {
		// super.remove finds the node through the overridden findNode, so the index entry must
		// still be present at that point; removing it first would leave the node linked in the
		// list.
		V result = super.remove(key);
		mEntries.remove(key);
		return result;
	}

	// Returns the entry that precedes the given key, or null if the key is absent.
	@Nullable
	public Map.Entry<K, V> getEntry(K key) {
		if (contains(key)) {
			return mEntries.get(key).prev;
		} else return null;
	}
}
