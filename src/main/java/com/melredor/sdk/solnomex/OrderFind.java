package com.melredor.sdk.solnomex;

/**
 * An order that checkOrder is watching, with how often it has been asked for.
 */
class OrderFind {
    private final String orderId;
    private int count;

    OrderFind(String orderId) {
        this.orderId = orderId;
    }

    String getOrderId() {
        return orderId;
    }

    int getCount() {
        return count;
    }

    void setCount(int count) {
        this.count = count;
    }
}
