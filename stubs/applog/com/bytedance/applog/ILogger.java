/*
 * Stand-in for the analytics SDK's logger type (com.bytedance.applog).
 */
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
