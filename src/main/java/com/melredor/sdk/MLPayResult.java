/*
 * Holds no fields; MelreDorListener.onPayResult receives it as the pay result.
 */
package com.melredor.sdk;

public class MLPayResult {
}
