/*
 * Lets callers set the serial device path and baud rate.
 */
package com.ixvafen.temperaturedemo;

public interface TTLInterface {
    void setBaudRateAndPort(String port, int baudRate);
}
