/*
 * Pairs each product kind with its billing type string and finds the constant again by scanning
 * values(); the match is exact and case-sensitive.
 */
package com.seltavan.africaglam.purchase.billing;

/**
 * The two product types of the billing library, with their type strings.
 */
public enum ProductTypeWrapper {
    IN_APP("inapp"),
    SUB("subs");

    public final String typeString;

    ProductTypeWrapper(String typeString) {
        this.typeString = typeString;
    }

    /**
     * Returns null for an unknown type string.
     */
    public static ProductTypeWrapper findByTypeString(String typeString) {
        for (ProductTypeWrapper type : values()) {
            // A null or unknown argument matches nothing and gives null.
            if (type.typeString.equals(typeString)) {
                return type;
            }
        }
        return null;
    }
}
