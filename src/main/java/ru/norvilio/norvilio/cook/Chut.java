package ru.norvilio.norvilio.cook;

/**
 * Part of the order model shared with the waiter and cashier apps (Order.chut). This app reads
 * none of its fields; Gson builds it when an order is parsed.
 */
public class Chut {
}
