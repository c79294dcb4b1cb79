/*
 * Lists the four request methods that ApiClientImpl maps to request types.
 */
package com.garrovik.api;

public enum HttpMethod {
	GET, POST, PUT, DELETE;
}
