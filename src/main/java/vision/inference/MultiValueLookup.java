/*
 * Multimap variant whose getAll returns a key's values as a List.
 */
package vision.inference;

import java.util.List;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public interface MultiValueLookup<K, V> extends Multimap<K, V> {
    List<V> getAll(@NullableDecl K key);
}
