// Stand-in for the Singular SDK's ad revenue data.
package com.singular.sdk;

/**
 * Only stores the given values; each with method sets one field and returns this same object.
 */
public class SingularAdData {
    final String adPlatform;
    final String currency;
    final double revenue;
    String adUnitId;
    String networkName;
    String adType;
    String adPlacementName;

    public SingularAdData(String adPlatform, String currency, double revenue) {
        this.adPlatform = adPlatform;
        this.currency = currency;
        this.revenue = revenue;
    }

    public SingularAdData withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public SingularAdData withNetworkName(String networkName) {
        this.networkName = networkName;
        return this;
    }

    public SingularAdData withAdType(String adType) {
        this.adType = adType;
        return this;
    }

    public SingularAdData withAdPlacementName(String adPlacementName) {
        this.adPlacementName = adPlacementName;
        return this;
    }
}
