/*
 * Callbacks a Bluetooth link uses to report connecting, disconnecting, received text and errors.
 */
package org.gallatix.hamstringsoloelite.bluetooth;

public interface BluetoothListener {
    public void onConnected();
    public void onDisconnected();
    public void onData(String data);
    public void onException(Exception ex);
}
