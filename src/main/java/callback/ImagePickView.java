package callback;

/** The screen a PhotoAdapter reports taps and selection changes to. */
public interface ImagePickView {
}
