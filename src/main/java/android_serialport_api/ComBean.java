package android_serialport_api;

/** The data received from a serial port. */
public class ComBean {
}
