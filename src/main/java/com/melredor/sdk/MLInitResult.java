/*
 * An empty class: it holds no fields and defines no methods.
 */
package com.melredor.sdk;

public class MLInitResult {
}
