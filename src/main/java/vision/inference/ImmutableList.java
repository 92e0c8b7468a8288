/*
 * Read-only List base whose contains, indexOf, lastIndexOf, equals, hashCode and copyInto are
 * built from size() and get(index), while the index-based mutators here throw
 * UnsupportedOperationException. Every iterator comes from listIterator(int), which hands out one
 * shared iterator for any empty list, and subList returns this, the shared empty list or a SubList
 * view.
 */
package vision.inference;

import app.media.Element;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList<E> extends ImmutableCollection<E> implements List<E>, RandomAccess {
    public static final int START_INDEX = 0;
    /**
     * Created once, at position 0 over RegularList.EMPTY, and shared by every empty list.
     */
    private static final UnmodifiableListIterator<Object> EMPTY_ITERATOR = new ListItr<>(RegularList.EMPTY, 0);

    ImmutableList() {
    }

    @Override
    @Deprecated
    public final void add(int index, E element) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final boolean addAll(int index, Collection<? extends E> collection) {
        throw new UnsupportedOperationException();
    }

    /**
     * Both elements must be non-null: of(a, null) throws NullPointerException with message at
     * index 1; otherwise they back a two-element RegularList.
     */
    public static ImmutableList of(Element element, Element element2) {
        Object[] elements = new Object[]{element, element2};
        for (int index = 0; index < 2; index++) {
            if (elements[index] == null) {
                throw new NullPointerException("at index " + index);
            }
        }
        return new RegularList<>(2, elements);
    }

    @Override
    public final boolean contains(Object obj) {
        return indexOf(obj) >= 0;
    }

    @Override
    public final UnmodifiableListIterator listListIteratorFromStart() {
        return listIterator(0);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof List)) {
            return false;
        }
        List list = (List) obj;
        int size = size();
        if (size != list.size()) {
            return false;
        }
        // RandomAccess lists are compared by index; others are walked with a second iterator, and
        // an element left over on either side means unequal.
        if (list instanceof RandomAccess) {
            for (int index = 0; index < size; index++) {
                if (!Equality.equal(get(index), list.get(index))) {
                    return false;
                }
            }
            return true;
        }
        UnmodifiableListIterator<E> listIterator = listIterator(0);
        Iterator it = list.iterator();
        ListItr listItr = (ListItr) listIterator;
        while (listItr.hasNext()) {
            if (it.hasNext()) {
                if (!Equality.equal(listItr.next(), it.next())) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (!it.hasNext()) {
            return true;
        }
        return false;
    }

    @Override
    public ImmutableList<E> subList(int fromIndex, int toIndex) {
        // Once checkPositionIndexes accepts the range, a full-length request returns this and a
        // zero-length one returns the shared EMPTY; for example, on size 5, subList(2, 2) gives
        // EMPTY and subList(1, 3) gives a SubList starting at 1 with length 2.
        Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        if (length == size()) {
            return this;
        }
        if (length == 0) {
            return (ImmutableList<E>) RegularList.EMPTY;
        }
        return new SubList(this, fromIndex, length);
    }

    @Override
    public final int hashCode() {
        int size = size();
        int hash = 1;
        for (int index = 0; index < size; index++) {
            // Matches the List.hashCode formula, so equal lists hash alike; for example, element
            // hashes 2 and 3 give (31+2)*31+3 = 1026. A null element would throw here.
            hash = (hash * 31) + get(index).hashCode();
        }
        return hash;
    }

    @Override
    public final UnmodifiableListIterator<E> listIterator(int index) {
        Preconditions.checkPositionIndex(index, size());
        if (isEmpty()) {
            return (UnmodifiableListIterator<E>) EMPTY_ITERATOR;
        }
        return new ListItr<>(this, index);
    }

    @Override
    public final int indexOf(Object obj) {
        // A null argument always gives -1; otherwise the first element for which obj.equals is
        // true wins, whereas lastIndexOf scans down from size - 1.
        if (obj == null) {
            return -1;
        }
        int size = size();
        for (int index = 0; index < size; index++) {
            if (obj.equals(get(index))) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public final Iterator<E> iterator() {
        return listIterator(0);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj == null) {
            return -1;
        }
        for (int size = size() - 1; size >= 0; size--) {
            if (obj.equals(get(size))) {
                return size;
            }
        }
        return -1;
    }

    @Override
    public final ListIterator<E> listIterator() {
        return listIterator(0);
    }

    @Override
    @Deprecated
    public final E remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    @Deprecated
    public final E set(int index, E element) {
        throw new UnsupportedOperationException();
    }

    @Override
    int copyInto(int offset, Object[] objArr) {
        // Fills objArr from offset and returns the next free slot; for example, offset 4 and size
        // 3 fill slots 4 to 6 and return 7. The array must have room.
        int size = size();
        for (int index = 0; index < size; index++) {
            objArr[offset + index] = get(index);
        }
        return offset + size;
    }
}
