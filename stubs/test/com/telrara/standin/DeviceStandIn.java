/*
 * Stand-in for the "piggy" sensor device (Bluetooth LE: temperature, humidity, UV, field, battery,
 * skin moisture and a stored history), for tests only. It lives on Robolectric's Bluetooth shadows.
 *
 * - While it has no link it advertises its name to every LE scan that runs (once a second on the
 *   main looper).
 * - On connectGatt it offers service ffa0 with notify characteristics ffa1..ffa6 (each with its CCCD
 *   0x2902) and write-without-response characteristics ffa7..ffa9, and the link comes up on the next
 *   turn of the main looper. A device made with sensor=false offers only an unrelated service.
 * - Each one-byte command written to ffa7 is answered with one notification on that command's
 *   characteristic, if the phone has switched its notifications on in the CCCD:
 *   0x01 -> ffa2 temperature, humidity; 0x10 -> ffa6 battery; 0x02 -> ffa3 UV; 0x08 -> ffa5 field;
 *   0x04 -> ffa4 skin moisture; 0x00 rewinds the history to the newest record; 0x20 -> ffa1 the next
 *   two records (temperature, humidity, UV, field each), where memory past the last record, or an
 *   END_MARK record, reads as zeros: the history's end mark.
 * - Values go out as big-endian unsigned 16-bit numbers in the device's raw units, computed from the
 *   readings the test sets in the units the app shows: 0.1 degC, 0.1 %RH, 0.01 UV index,
 *   field 2896 + 23.77 per volt, battery 8192 per 3.282 V, skin moisture 4410.4 - 22.598 per percent.
 * - ffa8 and ffa9 take the UV and field alarm thresholds (big-endian, raw units). A UV or field
 *   reading set above its threshold while that characteristic notifies is sent as an alarm.
 *
 * It also plays the parts of the phone that Robolectric leaves out: LE hardware present, the adapter
 * on, and bindService reaching the app's own BluetoothLeService as Android would start it.
 */
package com.telrara.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.telrara.bluetooth.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class DeviceStandIn {

    /** A history record that reads as the end mark. */
    public static final double[] END_MARK = new double[4];

    public final BluetoothDevice device;
    public double temperature = 25.0, humidity = 50.0, battery = 2.87, skinMoisture = 40.0;
    /** Stored records, newest first: {temperature, humidity, UV, field}. */
    public final List<double[]> history = new ArrayList<double[]>();

    private double uv = 3.0, field = 0.67;
    private int uvThreshold = -1, fieldThreshold = -1;
    private int cursor;
    private final boolean sensor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<UUID, BluetoothGattCharacteristic>();
    private final Set<UUID> notifying = new HashSet<UUID>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private boolean connected;
    private static Application phoneReady;

    public DeviceStandIn(String name, String mac) {
        this(name, mac, true);
    }

    public DeviceStandIn(String name, String mac, boolean sensor) {
        preparePhone();
        this.sensor = sensor;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        handler.post(new Runnable() {
            @Override
            public void run() {
                advertise();
                handler.postDelayed(this, 1000);
            }
        });
    }

    public void setUv(double uv) {
        this.uv = uv;
        if (uvThreshold >= 0 && raw(uv, 100, 0) > uvThreshold)
            send("ffa3", raw(uv, 100, 0));
    }

    public void setField(double volts) {
        this.field = volts;
        if (fieldThreshold >= 0 && raw(volts, 23.77, 2896) > fieldThreshold)
            send("ffa5", raw(volts, 23.77, 2896));
    }

    /** The link drops as if the device went out of range. */
    public void dropLink() {
        connected = false;
        notifying.clear();
        phone.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
    }

    private static void preparePhone() {
        Application app = RuntimeEnvironment.getApplication();
        if (phoneReady == app)
            return;
        phoneReady = app;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // Every bind to BluetoothLeService gets this one binder, made once per Application by
        // onBind(null). Android passes the binding Intent to onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
    }

    private void advertise() {
        if (connected && !shadowOf(gatt).isClosed())
            return;
        byte[] name = device.getName().getBytes();
        byte[] record = new byte[5 + name.length];
        record[0] = 2;
        record[1] = 0x01; // flags
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09; // complete local name
        System.arraycopy(name, 0, record, 5, name.length);
        // Every registered LE scan callback gets this advert with a fixed RSSI of -60, whatever
        // service UUIDs its scan asked for. Android passes a startLeScan result only to scans
        // whose UUID filter matches, and reports the signal strength it measured.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
                shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
            scan.onLeScan(device, -60, record);
    }

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    private void onNewGatt(final BluetoothGatt newGatt) {
        gatt = newGatt;
        connected = false;
        notifying.clear();
        characteristics.clear();
        BluetoothGattService service = new BluetoothGattService(uuid(sensor ? "ffa0" : "180f"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        if (sensor) {
            for (int i = 1; i <= 9; i++) {
                BluetoothGattCharacteristic c;
                if (i <= 6) {
                    c = new BluetoothGattCharacteristic(uuid("ffa" + i), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                            BluetoothGattCharacteristic.PERMISSION_READ);
                    c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                    shadowOf(newGatt).allowCharacteristicNotification(c);
                } else {
                    c = new BluetoothGattCharacteristic(uuid("ffa" + i),
                            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
                }
                service.addCharacteristic(c);
                characteristics.put(c.getUuid(), c);
            }
        } else {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid("2a19"),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        }
        shadowOf(newGatt).addDiscoverableService(service);
        phone = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                connected = newState == BluetoothProfile.STATE_CONNECTED;
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                received(c.getUuid(), c.getValue());
                phone.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                // Only bit 0 of the CCCD (notify) counts here. A value that sets only bit 1
                // (indicate) leaves the characteristic silent.
                if ((d.getValue()[0] & 1) != 0)
                    notifying.add(d.getCharacteristic().getUuid());
                else
                    notifying.remove(d.getCharacteristic().getUuid());
                phone.onDescriptorWrite(g, d, status);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                newGatt.connect(); // the link comes up: the shadow marks it connected and reports it
            }
        });
    }

    private void received(UUID uuid, byte[] value) {
        int v = 0;
        for (byte b : value)
            v = v << 8 | b & 0xFF;
        if (uuid.equals(uuid("ffa8"))) {
            uvThreshold = v;
        } else if (uuid.equals(uuid("ffa9"))) {
            fieldThreshold = v;
        } else if (v == 0x00) {
            cursor = 0;
        } else if (v == 0x20) {
            send("ffa1", concat(record(cursor), record(cursor + 1)));
            cursor += 2;
        } else if (v == 0x01) {
            send("ffa2", raw(temperature, 10, 0), raw(humidity, 10, 0));
        } else if (v == 0x10) {
            send("ffa6", raw(battery, 8192 / 3.282, 0));
        } else if (v == 0x02) {
            send("ffa3", raw(uv, 100, 0));
        } else if (v == 0x08) {
            send("ffa5", raw(field, 23.77, 2896));
        } else if (v == 0x04) {
            send("ffa4", raw(skinMoisture, -22.598, 4410.4));
        }
    }

    private int[] record(int i) {
        double[] r = i < history.size() ? history.get(i) : END_MARK;
        if (r == END_MARK)
            return new int[4];
        return new int[] { raw(r[0], 10, 0), raw(r[1], 10, 0), raw(r[2], 100, 0), raw(r[3], 23.77, 2896) };
    }

    private static int[] concat(int[] a, int[] b) {
        int[] ab = new int[a.length + b.length];
        System.arraycopy(a, 0, ab, 0, a.length);
        System.arraycopy(b, 0, ab, a.length, b.length);
        return ab;
    }

    private static int raw(double value, double scale, double offset) {
        return (int) Math.round(offset + value * scale);
    }

    /** Notifies the values on the characteristic on the next turn of the main looper. */
    private void send(String id, final int... values) {
        final BluetoothGattCharacteristic c = characteristics.get(uuid(id));
        final BluetoothGatt link = gatt;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (c == null || link != gatt || !connected || shadowOf(link).isClosed() || !notifying.contains(c.getUuid()))
                    return;
                byte[] bytes = new byte[values.length * 2];
                for (int i = 0; i < values.length; i++) {
                    bytes[2 * i] = (byte) (values[i] >> 8);
                    bytes[2 * i + 1] = (byte) values[i];
                }
                c.setValue(bytes);
                phone.onCharacteristicChanged(link, c, bytes);
            }
        });
    }
}
