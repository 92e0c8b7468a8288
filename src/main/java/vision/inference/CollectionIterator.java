/*
 * Iterator over a WrappedCollection's items that fails fast once the owner holds a different
 * backing collection, and keeps the owning map's totalSize in step when an element is removed.
 */
package vision.inference;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class CollectionIterator implements Iterator {
    final Collection backingCollection;
    final Iterator delegate;
    final WrappedCollection owner;

    CollectionIterator(WrappedCollection wrappedCollection) {
        this.owner = wrappedCollection;
        Collection collection = wrappedCollection.items;
        this.backingCollection = collection;
        this.delegate = collection instanceof List ? ((List) collection).listIterator() : collection.iterator();
    }

    /**
     * refreshIfEmpty runs first, then items is compared by reference with the collection captured
     * at construction, and any difference throws ConcurrentModificationException.
     */
    final void checkModCount() {
        this.owner.refreshIfEmpty();
        if (this.owner.items != this.backingCollection) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final boolean hasNext() {
        checkModCount();
        return this.delegate.hasNext();
    }

    @Override
    public final Object next() {
        checkModCount();
        return this.delegate.next();
    }

    @Override
    public final void remove() {
        // Removal skips checkModCount, decrements the owner map's totalSize by one and then calls
        // removeIfEmpty on the owner.
        this.delegate.remove();
        this.owner.map.totalSize--;
        this.owner.removeIfEmpty();
    }

    CollectionIterator(WrappedCollection wrappedCollection, ListIterator it) {
        this.owner = wrappedCollection;
        this.backingCollection = wrappedCollection.items;
        this.delegate = it;
    }
}
