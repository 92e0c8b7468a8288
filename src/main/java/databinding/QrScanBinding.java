/*
 * Holds the views of the qr_scan layout, looked up once by id when the layout is inflated. inflate
 * builds the tree with no parent, so the caller has to attach getRoot() itself. Any field whose id
 * the layout lacks is null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import com.youdao.homework_student.R;
import com.youdao.homework_student.qrscan.RecognizeRegionView;

/** The views of layout qr_scan. */
public final class QrScanBinding {
    private final View root;
    public final PreviewView previewView;
    public final RecognizeRegionView regionView;
    public final TextView tvCancelScan;

    private QrScanBinding(View root) {
        this.root = root;
        previewView = root.findViewById(R.id.preview_view);
        regionView = root.findViewById(R.id.region_view);
        tvCancelScan = root.findViewById(R.id.tv_cancel_scan);
    }

    public static QrScanBinding inflate(LayoutInflater inflater) {
        return new QrScanBinding(inflater.inflate(R.layout.qr_scan, null, false));
    }

    public View getRoot() {
        return root;
    }
}
