/*
 * Bound clients reach the service through LocalBinder, call initialize and then connect;
 * mGattCallback turns each link event into a broadcast and also drives the operation queue.
 * writeCharacteristic and setCharacteristicNotification only enqueue. enqueue starts work when
 * nothing is in flight, and every write or descriptor-write callback calls next to start the
 * following operation. mQueue and mBusy are shared between caller threads and the GATT callback
 * thread, and they are touched only inside synchronized methods. A disconnect or close empties the
 * queue, so pending operations are dropped instead of running on a later link.
 */
package com.telrara.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Holds the GATT link to the device and reports it by broadcast: connected, disconnected, services
 * discovered, a notified value (ACTION_DATA_AVAILABLE, the 16-bit values as "0x...." joined by "@")
 * and a finished write (ACTION_DATA_WRITEABLE). Android runs one GATT operation at a time, so writes
 * and notification switches wait in a queue and each starts when the one before has answered.
 */
public class BluetoothLeService extends Service {

    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_DATA_WRITEABLE = "com.example.bluetooth.le.ACTION_DATA_WRITEABLE";
    public static final String EXTRA_UUID = "com.example.bluetooth.le.UUID";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    public static final String EXTRA_VALUE = "com.example.bluetooth.le.VALUE";
    /**
     * The standard Client Characteristic Configuration descriptor; writing it is what tells the
     * device to send notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    private final LinkedList<GattOperation> mQueue = new LinkedList<GattOperation>();
    /**
     * True from the moment an operation starts until its write callback arrives; while it is set,
     * enqueue only queues.
     */
    private boolean mBusy = false;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private interface GattOperation {
        /** Starts the operation; false when it could not be started. */
        boolean start(BluetoothGatt gatt);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                // Discovery starts right after the connected broadcast;
                // ACTION_GATT_SERVICES_DISCOVERED follows only if discovery succeeds.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The queue is reset here; otherwise mBusy could stay true with no callback left
                // to clear it, and later writes would wait forever.
                clearQueue();
                sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery sends no broadcast at all.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
            intent.putExtra(EXTRA_DATA, format(characteristic.getValue()));
            sendBroadcast(intent);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Intent intent = new Intent(ACTION_DATA_WRITEABLE);
                intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
                intent.putExtra(EXTRA_VALUE, format(characteristic.getValue()));
                sendBroadcast(intent);
            }
            // Runs whatever the status, so a failed write still frees the queue for the next
            // operation.
            next();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Any answer to a descriptor write, success or not, ends the notification switch that
            // is in flight.
            next();
        }
    };

    /** The bytes as big-endian 16-bit values, "0x00FA@0x01F4"; an odd last byte stands alone. */
    private static String format(byte[] data) {
        StringBuilder sb = new StringBuilder();
        // Steps two bytes at a time, and a null array yields an empty string. For
        // {0x00,0xFA,0x01,0xF4,0x07} it gives 0x00FA, then @0x01F4, then @0x07. Negative bytes
        // print as two hex digits because %X on a Byte adds 2^8.
        for (int i = 0; data != null && i < data.length; i += 2) {
            if (i > 0) {
                sb.append('@');
            }
            sb.append(i + 1 < data.length ? String.format("0x%02X%02X", data[i], data[i + 1])
                    : String.format("0x%02X", data[i]));
        }
        return sb.toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public boolean initialize() {
        if (mBluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                mBluetoothAdapter = manager.getAdapter();
            }
        }
        return mBluetoothAdapter != null;
    }

    /** Connects to the device; the result comes as ACTION_GATT_CONNECTED and then the discovery. */
    public boolean connect(String address) {
        // Fails when initialize has not found an adapter, or when no address is given.
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // For the same device with a live GATT object, reconnects on that object instead of
        // opening a second one.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            return mBluetoothGatt.connect();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // autoConnect is false, so this is a direct connection attempt; the outcome arrives later
        // in mGattCallback.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        // True only means the attempt began, not that the link is up.
        return true;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        // Drops pending operations and the busy mark before the GATT object goes away.
        clearQueue();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            // With the field null, next starts nothing, and a later connect opens a fresh link
            // even for the same address.
            mBluetoothGatt = null;
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before connect or after close; otherwise it holds the services known from the last
        // discovery.
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    /** Writes the characteristic's present value and write type, once the operations before it are done. */
    public void writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        // The value and write type are captured now because the caller may change the shared
        // characteristic before the queued write runs; start puts them back just before writing.
        final byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
        final int writeType = characteristic.getWriteType();
        enqueue(new GattOperation() {
            @Override
            public boolean start(BluetoothGatt gatt) {
                characteristic.setValue(value);
                characteristic.setWriteType(writeType);
                return gatt.writeCharacteristic(characteristic);
            }
        });
    }

    /** Switches the characteristic's notifications (key is its uuid) on the phone and in its CCCD. */
    public void setCharacteristicNotification(final BluetoothGattCharacteristic characteristic, String key,
            final boolean enabled) {
        enqueue(new GattOperation() {
            @Override
            public boolean start(BluetoothGatt gatt) {
                // Enables local delivery to onCharacteristicChanged; the descriptor write below
                // switches the device itself.
                gatt.setCharacteristicNotification(characteristic, enabled);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor == null) {
                    // Without a CCCD no descriptor callback will come, so returning false lets
                    // next drop this operation and move on.
                    return false;
                }
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                // False when the stack refuses the write; next then moves on to the following
                // operation.
                return gatt.writeDescriptor(descriptor);
            }
        });
    }

    private synchronized void enqueue(GattOperation operation) {
        mQueue.add(operation);
        // Starts directly only when idle; otherwise the running operation's callback will call
        // next.
        if (!mBusy) {
            next();
        }
    }

    /** Starts the next waiting operation; one that cannot start is dropped. */
    private synchronized void next() {
        // When called from a callback, the operation that just answered is finished, so busy is
        // cleared first.
        mBusy = false;
        // Loops so that operations whose start fails are skipped in one pass. It stops at the
        // first operation that starts, or when there is no GATT object, leaving the rest queued.
        while (!mBusy && !mQueue.isEmpty() && mBluetoothGatt != null) {
            mBusy = true;
            if (!mQueue.poll().start(mBluetoothGatt)) {
                mBusy = false;
            }
        }
    }

    private synchronized void clearQueue() {
        mQueue.clear();
        mBusy = false;
    }
}
