/*
 * Immutable holder for one opened HttpURLConnection; Lombok supplies the constructor and getter.
 */
package com.company.product.utils.net;

import java.net.HttpURLConnection;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class OpenConnectionResponse {
    private final HttpURLConnection connection;
}
