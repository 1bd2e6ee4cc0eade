/*
 * Lombok's constructor and getters supply Pair's getOne and getTwo; both fields are final.
 */
package com.company.product.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class ImmutablePair<A, B> implements Pair<A, B> {
    private final A one;
    private final B two;
}
