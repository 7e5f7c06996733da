// Stand-in for the Play Billing library's ProductDetailsResponseListener.
package com.android.billingclient.api;

import java.util.List;

public interface b0_2 {
    void onProductDetailsResponse(p_2 billingResult, List<a0_2> productDetailsList);
}
