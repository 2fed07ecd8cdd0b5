/*
 * Callback interface that receives serial data delivered as a ComBean.
 */
package android_serialport_api;

public interface SerialDateReceiveCallback {
    void onDataReceived(ComBean ComRecData);
}
