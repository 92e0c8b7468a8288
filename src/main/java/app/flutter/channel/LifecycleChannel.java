/*
 * Tracks the host lifecycle state and window focus, and reports changes to Dart as strings such as
 * "AppLifecycleState.resumed" over "flutter/lifecycle". Each on* method calls updateState with
 * either a lifecycle code or the current state plus a new focus flag. The codes come from
 * EnumNames.lifecycleStateName: 1 detached, 2 resumed, 3 inactive, 5 paused. The state, focus and
 * last reported code live in shared fields, so a message goes out only when the code to report
 * changes.
 */
package app.flutter.channel;

import androidx.annotation.NonNull;

import common.BasicMessageChannel;
import common.StringCodec;

import dart.DartExecutor;

import java.util.Locale;

/**
 * 引擎生命周期通道
 */
public final class LifecycleChannel {
    @NonNull private final BasicMessageChannel<String> channel;

    /**
     * 0 means no lifecycle state has been set yet. It has no name in EnumNames.
     */
    private int state;
    private int lastReportedState;
    private boolean focused;

    public LifecycleChannel(@NonNull DartExecutor dartExecutor) {
        this.channel = new BasicMessageChannel<>(dartExecutor, "flutter/lifecycle", StringCodec.INSTANCE, null);
        this.state = 0;
        this.lastReportedState = 0;
        // The channel starts out focused, so the first onResumed reports resumed unless focus was
        // lost first.
        this.focused = true;
    }

    public void onDetached() {
        this.updateState(1, this.focused);
    }

    public void onPaused() {
        this.updateState(5, this.focused);
    }

    public void onInactive() {
        this.updateState(3, this.focused);
    }

    public void onResumed() {
        this.updateState(2, this.focused);
    }

    public void onFocusGained() {
        this.updateState(this.state, true);
    }

    public void onFocusLost() {
        this.updateState(this.state, false);
    }

    private void updateState(int newState, boolean focused) {
        // A call that changes neither the state nor the focus does nothing.
        if (this.state != newState || focused != this.focused) {
            // Before any state is set, a focus change is only recorded. For example, onFocusLost
            // and then onResumed gives updateState(2, false), which reports "inactive".
            if (newState == 0 && this.state == 0) {
                this.focused = focused;
            } else if (newState == 0) {
                throw null;
            } else {
                int stateToSend;
                // Only resumed, code 2, depends on focus. Every other code is reported unchanged.
                switch(newState - 1) {
                    case 0:
                        stateToSend = newState;
                        break;
                    case 1:
                        // Resumed is reported as inactive while unfocused. So resumed followed by
                        // onFocusLost sends "AppLifecycleState.inactive", and onFocusGained then
                        // sends "AppLifecycleState.resumed" again.
                        stateToSend = focused ? 2 : 3;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        stateToSend = newState;
                        break;
                    default:
                        stateToSend = 0;
                }

                // Both fields are updated even when nothing is sent, so later focus changes are
                // judged against this state.
                this.state = newState;
                this.focused = focused;
                // Deduplicates messages. For example, a focus change while paused keeps code 5 and
                // sends nothing, and moving from unfocused resumed to inactive also sends nothing.
                if (stateToSend != this.lastReportedState) {
                    // 例如 AppLifecycleState.resumed
                    String stateName = "AppLifecycleState." + EnumNames.lifecycleStateName(stateToSend).toLowerCase(Locale.ROOT);
                    this.channel.send(stateName, null);
                    this.lastReportedState = stateToSend;
                }

            }
        }
    }
}
