// Stand-in for gson's JsonObject as the app calls it (obfuscated name): a thin adapter over JsonObject.
package com.google.gson;

public class i_2 {
    final JsonObject object = new JsonObject();

    public void B(String property, d value) {
        object.add(property, value.array);
    }

    public void B(String property, String value) {
        object.addProperty(property, value);
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
