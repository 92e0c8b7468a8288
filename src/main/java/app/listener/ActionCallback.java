package app.listener;

/**
 * 动作回调
 */
@Deprecated
public interface ActionCallback {

    /**
     * 完成
     */
    void onComplete();

    /**
     * 失败
     */
    void onError();
}
