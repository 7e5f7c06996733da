// Stand-in for the AppLovin communicator's subscriber interface.
package com.applovin.communicator;

public interface AppLovinCommunicatorSubscriber {
    void onMessageReceived(AppLovinCommunicatorMessage message);

    String getCommunicatorId();
}
