/*
 * Keeps one process-wide Bluetooth link: getInstance hands out a single manager, checkEnabled
 * caches the default adapter, and connect opens an RFCOMM socket to a device on a background
 * ConnectionThread. That thread connects and then reads text lines in a loop. It passes each line,
 * along with connect, disconnect and error events, to a shared listener list that the manager
 * itself joins so it can drop the connection on disconnect. sendData writes lines back once the
 * thread has opened its streams. DevicesListDialogFragment lists paired devices and reports the
 * pick, or a null pair on cancel, to its host activity.
 */
package org.gallatix.hamstringsoloelite.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.widgets.ListRecyclerView;

public class BluetoothManager implements BluetoothListener {
    public static final int REQUEST_BT_ENABLE = 240;
    public static final int MIN_BATTERY_LEVEL = 200;

    /**
     * The single shared manager, created on the first getInstance call and reused afterward.
     */
    private static BluetoothManager instance;
    private Context context;

    private BluetoothAdapter adapter;

    /**
     * The current link, or null when there is none; onDisconnected clears it when the thread
     * reports that the link is gone.
     */
    private ConnectionThread connection;
    /**
     * Copy-on-write so the connection thread can iterate it while listeners are added or removed
     * on other threads; entries stay across connections until removeListener.
     */
    private List<BluetoothListener> listeners;

    /**
     * Builds the manager on the first call; later calls only swap in the new caller's context.
     * Only the application context is stored, so an Activity passed here is not retained.
     */
    public static BluetoothManager getInstance(Context context) {
        if (instance == null)
            instance = new BluetoothManager(context);
        else
            instance.setContext(context);

        return instance;
    }

    private BluetoothManager(Context context) {
        this.context = context.getApplicationContext();
        listeners = new CopyOnWriteArrayList<>();
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Looks up the default adapter lazily and caches it. On a device with no radio the field stays
     * null, so each later call looks again and returns NO_BLUETOOTH_RADIO. connect(String, ...)
     * and getAdapter depend on this having run first.
     */
    public BluetoothStatus checkEnabled() {
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return BluetoothStatus.NO_BLUETOOTH_RADIO;
            }
        }

        return adapter.isEnabled() ?
                BluetoothStatus.OK : BluetoothStatus.BLUETOOTH_NOT_ENABLED;
    }

    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    public void onException(Exception ex) {
        ex.printStackTrace();
    }

    public void onConnected() {
    }

    /**
     * Dropping the reference makes isConnected report false and lets connect start a new link.
     */
    public void onDisconnected() {
        connection = null;
    }

    public void onData(String data) {
    }

    /**
     * Fails when there is no live link, or when run has not yet opened the socket streams, because
     * out is assigned only after socket.connect succeeds.
     */
    public boolean sendData(String data) {
        if (!isConnected() || connection.out == null)
            return false;

        connection.sendData(data);
        return true;
    }

    public void disconnect() {
        if (connection != null)
            connection.disconnect();
    }

    /**
     * Ignores duplicates, so connecting repeatedly with the same listener does not deliver each
     * event twice.
     */
    public void addListener(BluetoothListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(BluetoothListener listener) {
        listeners.remove(listener);
    }

    /**
     * Resolves the address through the cached adapter, which checkEnabled must have set.
     */
    public boolean connect(String address, BluetoothListener listener) {
        return connect(adapter.getRemoteDevice(address), listener);
    }

    /**
     * Refuses a second link while one is live. The manager registers itself so it hears
     * onDisconnected and can clear connection. If the constructor could not create a socket, the
     * half-built thread is discarded and false is returned. Otherwise the socket connects
     * asynchronously in run, so true means only that the attempt has started.
     */
    public boolean connect(BluetoothDevice device, BluetoothListener listener) {
        if (isConnected())
            return false;

        addListener(this);
        addListener(listener);

        connection = new ConnectionThread(device, listeners);
        if (connection.socket == null) {
            connection = null;
            return false;
        }
        connection.start();
        return true;
    }

    public String getConnectedDeviceAddress() {
        return isConnected() ? connection.getConnectedDeviceAddress() : null;
    }

    /**
     * A thread counts as connected from the moment run begins, before socket.connect finishes, so
     * this is already true during the connect attempt.
     */
    public boolean isConnected() {
        return connection != null ? connection.isConnected() : false;
    }

    /**
     * Owns one socket: the constructor prepares it, run connects and then reads until stopped, and
     * disconnect stops it from another thread.
     */
    private class ConnectionThread extends Thread {
        private BluetoothDevice device;
        private BluetoothSocket socket;

        private BufferedReader in;
        private PrintWriter out;

        /**
         * Volatile so that a disconnect on another thread is seen by the read loop and by the
         * catch block in run.
         */
        private volatile boolean running;

        /**
         * On failure socket is left null and the listeners are told through onException; connect
         * checks for that null socket. The listeners parameter here is the manager's own list.
         */
        public ConnectionThread(BluetoothDevice device, List<BluetoothListener> listeners) {
            this.device = device;

            try {
                device.fetchUuidsWithSdp();
                ParcelUuid[] uuids = device.getUuids();
                // The fetch above is asynchronous: until it ends, take the serial port profile.
                if (uuids == null)
                    uuids = new ParcelUuid[]{ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB")};

                // Logs every UUID, but only the first one is used for the socket.
                for (ParcelUuid uuid: uuids) {
                    Log.e("log_tag", "uuid for selected device: " + uuid.getUuid().toString());
                }

                // A first socket is created and closed at once, before the one kept below. A
                // failure here is only printed and does not stop the second attempt.
                try {
                    BluetoothSocket socketTemp = device.createRfcommSocketToServiceRecord(uuids[0].getUuid());
                    socketTemp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                socket = device.createRfcommSocketToServiceRecord(uuids[0].getUuid());
            } catch (IOException ex) {
                for (BluetoothListener listener : listeners)
                    listener.onException(ex);
            }
        }

        @Override
        public void run() {
            // Set before connecting so isConnected is already true while socket.connect blocks.
            this.running = true;

            try {
                socket.connect();
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Both streams are created only after the connect succeeds, which is why sendData
                // checks out for null.
                out = new PrintWriter(socket.getOutputStream());

                for (BluetoothListener listener : listeners)
                    listener.onConnected();

                // Blocks on readLine between lines and passes each line to every listener; closing
                // the socket from disconnect ends a blocked read with an IOException, which the
                // catch below handles.
                while (running) {
                    String line = in.readLine();

                    for (BluetoothListener listener : listeners)
                        listener.onData(line);
                }
            } catch (final IOException ex) {
                // An exception whose message holds this text is neither reported nor followed by
                // another close. Any other failure closes the socket and goes to every listener's
                // onException.
                if (!ex.getMessage().contains("bt socket closed, read return: -1")) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    for (BluetoothListener listener : listeners) {
                        listener.onException(ex);
                    }
                }
                // A failed read or a lost link ends the connection; a disconnect asked for has
                // already cleared running and told the listeners.
                if (running) {
                    running = false;
                    for (BluetoothListener listener : listeners)
                        listener.onDisconnected();
                }
            }
        }

        public void sendData(String data) {
            out.println(data);
        }

        /**
         * Clears running before closing, so the exception the closed socket raises in run is not
         * followed by a second onDisconnected there. The listeners are told here instead, even if
         * the close failed.
         */
        public void disconnect() {
            try {
                this.running = false;
                socket.close();
            } catch (IOException ex) {
                for (BluetoothListener listener : listeners)
                    listener.onException(ex);
            }

            for (BluetoothListener listener : listeners)
                listener.onDisconnected();
        }

        public String getConnectedDeviceAddress() {
            return isConnected() ? this.device.getAddress() : null;
        }

        public boolean isConnected() {
            return running || socket.isConnected();
        }
    }

    /**
     * The outcomes checkEnabled returns.
     */
    public static enum BluetoothStatus {
        OK,
        NO_BLUETOOTH_RADIO,
        BLUETOOTH_NOT_ENABLED
    }

    /**
     * Lists the adapter's bonded devices in a dialog. The host activity gets the chosen name and
     * address, or null for both if the dialog closes without a pick.
     */
    public static class DevicesListDialogFragment extends DialogFragment implements ListRecyclerView.OnItemClickListener {

        public interface DeviceSelectedListener {
            public void onDeviceSelected(String name, String address);
        }
        private DeviceSelectedListener listener;

        /**
         * Static, so the adapter given to the latest newInstance is shared by every instance; it
         * must be set through newInstance before the dialog is created.
         */
        private static BluetoothAdapter bluetoothAdapter;
        private DevicesAdapter adapter;
        private List<Device> devices;

        private ListRecyclerView recycler;

        private boolean deviceSelected;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            ViewGroup layout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.bluetooth_device_list_dialog, null);

            recycler = (ListRecyclerView) layout.findViewById(R.id.recycler);
            recycler.setHasFixedSize(true);
            recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            recycler.addOnItemClickListener(this);
            recycler.setEmptyView(layout.findViewById(R.id.empty));

            devices = new ArrayList<Device>();
            // A snapshot taken when the dialog is built; devices paired later appear only when the
            // dialog is built again.
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                devices.add(new Device(device.getName(), device.getAddress()));
            }

            adapter = new DevicesAdapter(devices);
            recycler.setAdapter(adapter);

            builder.setView(layout);
            builder.setTitle(R.string.pick_device);

            return builder.create();
        }

        @Override
        public void onItemClick(View view, int position) {
            // Set before dismiss so that onDismiss does not also report a null selection for this
            // pick.
            deviceSelected = true;
            dismiss();

            Device device = devices.get(position);
            listener.onDeviceSelected(device.name, device.address);
        }

        public static DevicesListDialogFragment newInstance(BluetoothAdapter bluetoothAdapter) {
            DevicesListDialogFragment.bluetoothAdapter = bluetoothAdapter;

            DevicesListDialogFragment fragment = new DevicesListDialogFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Any close without a pick reports a null name and a null address.
            if (!deviceSelected)
                listener.onDeviceSelected(null, null);

            super.onDismiss(dialogInterface);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);

            try {
                // The host activity must implement DeviceSelectedListener; a failed cast is
                // rethrown with a message that says so.
                listener = (DeviceSelectedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement DeviceSelectedListener");
            }
        }

        private class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {
            /**
             * The same list object as the fragment's, so adapter positions match the ones
             * onItemClick looks up.
             */
            private List<Device> devices;

            public DevicesAdapter(List<Device> devices) {
                this.devices = devices;
            }

            @Override
            public DevicesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
                // create a new view
                ViewGroup layout = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bluetooth_device_list_item, parent, false);
                return new ViewHolder(layout);
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, int position) {
                Device device = devices.get(position);
                viewHolder.name.setText(device.name);
                viewHolder.address.setText(device.address);
            }

            @Override
            public int getItemCount() {
                return devices.size();
            }

            public class ViewHolder extends RecyclerView.ViewHolder {
                public TextView name;
                public TextView address;

                public ViewHolder(ViewGroup layout) {
                    super(layout);
                    name = (TextView) layout.findViewById(R.id.name);
                    address = (TextView) layout.findViewById(R.id.address);
                }
            }
        }
    }

    /**
     * A plain name and address pair shown in the dialog list.
     */
    public static class Device {
        public String name;
        public String address;

        public Device(String name, String address) {
            this.name = name;
            this.address = address;
        }
    }
}
