// Part of the force device stand-in (see ForceDevice): Robolectric's Bluetooth device shadow hands
// out one shared socket, which the app closes once before it connects; this one gives each call a
// new socket, as a real device does, and lets ForceDevice reach the one the app connected. As on
// Android, no socket is made while Bluetooth is off.
package forcedevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowForceDevice extends ShadowBluetoothDevice {

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new IOException();   // as Android does while Bluetooth is off
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ForceDevice.socket = socket;
        return socket;
    }
}
