/*
 * An empty interface: it declares no methods for implementers to provide.
 */
package com.melredor.sdk;

public interface IScreenCapturerCallBack {
}
