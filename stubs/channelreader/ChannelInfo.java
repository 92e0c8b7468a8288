// Stand-in for the channel reader library (not served): the channel read from the APK.
package channelreader;

public final class ChannelInfo {
    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
