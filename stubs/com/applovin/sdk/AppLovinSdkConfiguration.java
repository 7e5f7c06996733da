// Stand-in for the AppLovin SDK's configuration given to the initialisation listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
