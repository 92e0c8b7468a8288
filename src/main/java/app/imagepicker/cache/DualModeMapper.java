/*
 * Function whose behaviour is fixed by an integer mode at construction; both branches cast the
 * argument to String, so non-String input throws ClassCastException.
 */
package app.imagepicker.cache;

import java.util.function.Function;

public final class DualModeMapper implements Function {
    public final int mode;

    public DualModeMapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object obj) {
        switch (mode) {
            case 0:
                String str = (String) obj;
                return new Object();
            default:
                String str2 = (String) obj;
                return new Object();
        }
    }
}
