// Stand-in for gson's JsonArray as the app calls it (obfuscated name): a thin adapter over JsonArray.
package com.google.gson;

public class d {
    final JsonArray array = new JsonArray();

    public void B(i_2 element) {
        array.add(element.object);
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
