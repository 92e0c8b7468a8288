/*
 * Function that casts its argument to String and returns a new Object.
 */
package app.imagepicker.cache;

import java.util.function.Function;

public final class StringKeyMapper implements Function {
    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        String str = (String) obj;
        return new Object();
    }
}
