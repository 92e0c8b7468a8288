// Stand-in for the channel reader library (not served): the channel read from the APK.
package h3;

public final class b {
    private final String channel;

    public b(String channel) {
        this.channel = channel;
    }

    public String a() {
        return channel;
    }
}
