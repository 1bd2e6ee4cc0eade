/*
 * Read-only two-value tuple; ImmutablePair implements it with final fields.
 */
package com.company.product.dto;

public interface Pair<A, B> {
    A getOne();

    B getTwo();
}
