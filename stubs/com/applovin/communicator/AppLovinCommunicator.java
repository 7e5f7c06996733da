// Stand-in for the AppLovin communicator: hands each published message to the topic's subscribers,
// one per communicator id.
package com.applovin.communicator;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One shared instance, with the context ignored; each topic keeps one subscriber per communicator
 * id, and publish calls them on the caller's thread, working over a copied list.
 */
public class AppLovinCommunicator {
    private static final AppLovinCommunicator sInstance = new AppLovinCommunicator();
    private final Map<String, Map<String, AppLovinCommunicatorSubscriber>> mSubscribers = new HashMap<>();

    public static AppLovinCommunicator getInstance(Context context) {
        return sInstance;
    }

    public synchronized void subscribe(AppLovinCommunicatorSubscriber subscriber, String topic) {
        mSubscribers.computeIfAbsent(topic, t -> new LinkedHashMap<>()).put(subscriber.getCommunicatorId(), subscriber);
    }

    public void publish(AppLovinCommunicatorMessage message) {
        Map<String, AppLovinCommunicatorSubscriber> subscribers;
        synchronized(this) {
            subscribers = mSubscribers.getOrDefault(message.getTopic(), new HashMap<>());
        }
        for(AppLovinCommunicatorSubscriber subscriber : new ArrayList<>(subscribers.values())) {
            subscriber.onMessageReceived(message);
        }
    }
}
