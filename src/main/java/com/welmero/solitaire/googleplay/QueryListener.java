package com.welmero.solitaire.googleplay;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Listener interface for querying product and purchase information.
 * <p>
 * This interface provides callbacks for handling results or errors from
 * product and purchase queries. Override its default methods to handle
 * success or failure scenarios accordingly.
 */
public interface QueryListener {
    /**
     * Callback invoked when a product query fails.
     */
    default void error() {};

    /**
     * Callback invoked when a product or purchase query completes successfully.
     *
     * @param productList a list of {@link Purchase} objects returned by the query
     */
    default void finish(List<Purchase> productList) {

    }
}
