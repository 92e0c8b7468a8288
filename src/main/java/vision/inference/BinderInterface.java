/*
 * Empty Binder subclass that also declares IInterface, adding no members.
 */
package vision.inference;

import android.os.Binder;
import android.os.IInterface;

public class BinderInterface extends Binder implements IInterface {
}
