/*
 * Passes an Iterator to IteratorBase and adds no behavior.
 */
package vision.inference;

import java.util.Iterator;

final class ForwardingIterator extends IteratorBase {
    ForwardingIterator(Iterator it) {
        super(it);
    }
}
