/*
 * A dialog fragment whose whole content is the network_connect_loading_new layout inflated into
 * its container. It keeps no state and has no callbacks, so showing and dismissing it are up to
 * the caller.
 */
package scan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.youdao.homework_student.R

/** A spinner shown while a code that is no login code is in view. */
class LoadingDialogFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.network_connect_loading_new, container, false)
}
