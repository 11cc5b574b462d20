// Stand-in for an order record of the SDK backend (part of the server stand-in); not the vendor's code.
package com.valrovan.standin.server;

/** One order: who placed it, the amount in the smallest currency unit, the goods and whether it is paid. */
final class Order {
    final String id;
    final User user;
    final long amount;
    final String sku;
    boolean paid;

    Order(String id, User user, long amount, String sku) {
        this.id = id;
        this.user = user;
        this.amount = amount;
        this.sku = sku;
    }
}
