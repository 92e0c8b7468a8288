/*
 * Two callbacks; onSelectionChanged says that a change happened but carries no detail about it.
 */
package callback;

/** The screen a PhotoAdapter reports taps and selection changes to. */
public interface ImagePickView {
    void openPreviewAt(int index);

    void onSelectionChanged();
}
