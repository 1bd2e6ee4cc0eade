package com.company.product.services.core.annotations;

/**
 * Marks a parameter that may be null.
 */
public @interface N {
}
