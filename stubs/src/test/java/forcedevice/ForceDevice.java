// A stand-in for the two-sided hamstring force device, for tests and runs under Robolectric's
// Bluetooth shadows (use with @Config(shadows = ShadowForceDevice.class)). It is a paired device with
// the serial-port UUID; once the app connects, its RFCOMM socket streams the lines that whoever drives
// it sends ("identifier,right,left,pot"). The app's code does not know it.
package forcedevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

public class ForceDevice {
    public static final String NAME = "Hamstring force device";
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final ParcelUuid SERIAL_PORT = ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** The socket the app opened last. */
    static volatile BluetoothSocket socket;

    /** Pairs the device with this phone's adapter; the adapter is on or off as given. */
    public static BluetoothDevice pair(boolean bluetoothOn) {
        socket = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setUuids(new ParcelUuid[]{SERIAL_PORT});
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(adapter).setEnabled(bluetoothOn);
        return device;
    }

    public static boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /** Sends one reading line, as the device does many times a second. */
    public static void send(String identifier, double right, double left, double pot) throws IOException {
        sendLine(identifier + "," + right + "," + left + "," + pot);
    }

    /** The link drops after this line: it comes from a sender that then ends, so the app's next read fails. */
    public static void sendLastLine(final String line) throws Exception {
        Thread sender = new Thread(() -> {
            try {
                sendLine(line);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        sender.start();
        sender.join();
    }

    public static void sendLine(String line) throws IOException {
        shadowOf(socket).getInputStreamFeeder().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        shadowOf(socket).getInputStreamFeeder().flush();
    }
}
