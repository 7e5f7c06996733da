// Stand-in for the Facebook SDK's callback manager (k_2) and its factory (k_2.b_2.a()); results are logged.
package com.facebook;

import android.content.Intent;
import android.util.Log;

public class k_2 {
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("k_2", "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
        return false;
    }

    public static class b_2 {
        public static k_2 a() {
            return new k_2();
        }
    }
}
