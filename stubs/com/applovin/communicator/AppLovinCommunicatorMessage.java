// Stand-in for a message on the AppLovin communicator.
package com.applovin.communicator;

import android.os.Bundle;

/**
 * Holds the given bundle and topic unchanged.
 */
public class AppLovinCommunicatorMessage {
    private final Bundle mData;
    private final String mTopic;

    public AppLovinCommunicatorMessage(Bundle data, String topic) {
        this.mData = data;
        this.mTopic = topic;
    }

    public Bundle getMessageData() {
        return mData;
    }

    public String getTopic() {
        return mTopic;
    }
}
