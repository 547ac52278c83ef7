/*
 * Pairs a product id string with a token string.
 */
package com.welmero.solitaire.googleplay;

public class PayProduct {
    String productId;
    String token;

    PayProduct(String productId, String token) {
        this.productId = productId;
        this.token = token;
    }
}
