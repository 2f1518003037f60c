/*
 * Keeps one SPP link to a device over an RFCOMM socket. connect() stops any old link, then starts
 * a daemon worker that opens the socket, publishes the output stream and reads until the stream
 * fails or stop() closes it. The worker field, guarded by lock, tells each worker whether it still
 * owns the link; a worker that has been replaced exits without touching shared state or notifying.
 * Writes go out on the caller's thread through the shared output stream. Every listener event
 * passes through one queue that is drained on the main looper.
 */
package com.iflytek.cyber.car.device.bluetooth.spp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cyber.car.util.logger.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * description ： 基于 RFCOMM BluetoothSocket 的 SPP 串口连接
 * <p>
 * One link at a time. Connecting and reading run on a background thread; every listener callback
 * runs on the main thread, in the order the events happened.
 */
@SuppressLint("MissingPermission")
public class BluetoothSerial {

    /**
     * 标准 SPP 串口服务 UUID
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int BUFFER_SIZE = 1024;

    /**
     * A text line longer than this without a line break is dropped, so binary frames (audio) do
     * not pile up in the line buffer.
     */
    private static final int MAX_LINE_LENGTH = 1024;

    private final Context context;
    private final BluetoothSerialListener listener;

    /**
     * Listener callbacks are queued here and drained on the main looper, so their order is kept
     * whether they come from the main thread or the worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * FIFO of pending listener calls; the concurrent queue lets the worker offer entries while the
     * main thread polls them.
     */
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();
    /**
     * One shared Runnable is reused for every post; a post that finds the queue already empty does
     * nothing.
     */
    private final Runnable drainTask = this::drain;

    private final Object lock = new Object();
    /**
     * Serializes write and flush so the bytes of two callers never interleave on the stream.
     */
    private final Object writeLock = new Object();

    private BluetoothAdapter adapter;

    /**
     * The worker of the current link; a worker that is no longer this one has been replaced or
     * stopped and ends quietly. Guarded by lock.
     */
    private Thread worker;
    /**
     * Guarded by lock.
     */
    private BluetoothSocket socket;
    /**
     * Non-null only while the link is up. send() reads it once, so a concurrent stop() cannot null
     * it between the check and the write.
     */
    private volatile OutputStream output;
    private volatile boolean connected = false;

    public BluetoothSerial(Context context, BluetoothSerialListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 检查蓝牙适配器
     *
     * @return true when Bluetooth is present and on
     */
    public boolean setup() {
        // The adapter is looked up once and cached; a null result is retried on the next call.
        if (adapter == null) {
            adapter = obtainAdapter();
        }
        if (adapter == null) {
            L.e("SPP 设备不支持蓝牙");
            notifyListener(() -> listener.onBluetoothNotSupported());
            return false;
        }
        if (!adapter.isEnabled()) {
            L.e("SPP 蓝牙未开启");
            notifyListener(() -> listener.onBluetoothDisabled());
            return false;
        }
        return true;
    }

    /**
     * 连接指定 MAC 地址的设备；若已有连接则先断开
     */
    public void connect(final String mac) {
        // stop() runs first so the old socket is closed and the old worker no longer owns the
        // link; its disconnect event is queued ahead of the connecting event.
        stop();
        notifyListener(() -> listener.onConnectingBluetoothDevice());
        if (adapter == null) {
            adapter = obtainAdapter();
        }
        // A null adapter is still handed to the worker, which turns it into a failure and a
        // disconnect event.
        final BluetoothAdapter bluetoothAdapter = adapter;
        Thread thread = new Thread(() -> runLink(bluetoothAdapter, mac), "BluetoothSerial");
        thread.setDaemon(true);
        // The worker is published before start(), so the thread's first ownership check already
        // finds itself.
        synchronized (lock) {
            worker = thread;
        }
        thread.start();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * 发送文本
     */
    public void write(final String message) {
        if (message == null) {
            return;
        }
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        if (send(data)) {
            notifyListener(() -> listener.onBluetoothSerialWrite(message));
            notifyRawWrite(data);
        }
    }

    /**
     * 发送字节数据
     */
    public void write(byte[] data) {
        if (send(data)) {
            notifyRawWrite(data);
        }
    }

    /**
     * 断开连接，结束读取线程
     */
    public void stop() {
        Thread thread;
        BluetoothSocket s;
        boolean wasConnected;
        // Everything is read and cleared in one locked step, so the next ownership check made by
        // the running worker fails and it gives up quietly.
        synchronized (lock) {
            thread = worker;
            s = socket;
            wasConnected = connected;
            worker = null;
            socket = null;
            output = null;
            connected = false;
        }
        // The interrupt ends readLoop at its next pass; the calling thread is not interrupted when
        // it is the worker itself.
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
        }
        // Closing the socket outside the lock aborts a connect() or read() that is blocked in the
        // worker.
        closeQuietly(s);
        // Only a link that had finished connecting reports a disconnect; stopping during
        // connecting, or when idle, sends nothing.
        if (wasConnected) {
            L.e("SPP 连接已关闭");
            notifyListener(() -> listener.onBluetoothDeviceDisconnected());
        }
    }

    private BluetoothAdapter obtainAdapter() {
        BluetoothManager manager = null;
        // Prefers the BluetoothManager service and falls back to the default adapter when there is
        // no context or no manager.
        if (context != null) {
            manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (manager != null) {
            return manager.getAdapter();
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 工作线程：建立连接后持续读取，直到连接断开或被 stop
     */
    private void runLink(BluetoothAdapter bluetoothAdapter, String mac) {
        Thread self = Thread.currentThread();
        BluetoothSocket s = null;
        try {
            if (bluetoothAdapter == null) {
                throw new IOException("Bluetooth not supported");
            }
            // A malformed MAC makes getRemoteDevice throw IllegalArgumentException, which the
            // catch below handles like any failed connect.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // A socket created after the link was stopped or replaced is closed here instead of
            // being stored.
            synchronized (lock) {
                if (worker != self) {
                    closeQuietly(s);
                    return;
                }
                socket = s;
            }
            // Blocks until the device accepts; stop() can abort this by closing the socket
            // published above.
            s.connect();
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            synchronized (lock) {
                if (worker != self) {
                    // stop() 已关闭 socket
                    return;
                }
                // output and connected are set in the same locked step, so stop() clears both or
                // neither.
                output = out;
                connected = true;
            }
            final String name = nameOf(device);
            final String address = device.getAddress();
            L.e("SPP 已连接:" + name + " " + address);
            notifyListener(() -> listener.onBluetoothDeviceConnected(name, address));
            readLoop(in, self);
        } catch (Exception e) {
            boolean current;
            synchronized (lock) {
                // Only the owning worker clears state, closes its socket and reports. A stopped or
                // replaced worker ends silently, because stop() or the new connect() has already
                // dealt with the link.
                current = worker == self;
                if (current) {
                    worker = null;
                    socket = null;
                    output = null;
                    connected = false;
                }
            }
            if (current) {
                L.e("SPP 连接失败或已断开:" + e.getMessage());
                closeQuietly(s);
                notifyListener(() -> listener.onBluetoothDeviceDisconnected());
            }
        }
    }

    /**
     * Delivers every read as bytes, and the text in it as lines split on "\n" ("\r\n" too).
     * Returns only by throwing: end of stream, a broken stream, or an interrupt from stop().
     */
    private void readLoop(InputStream in, Thread self) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        boolean dropping = false;
        while (true) {
            if (self.isInterrupted()) {
                throw new InterruptedIOException("stopped");
            }
            int n = in.read(buffer);
            if (n < 0) {
                throw new IOException("end of stream");
            }
            if (n == 0) {
                continue;
            }
            // Copied because buffer is overwritten by the next read while the callback waits on
            // the main thread.
            final byte[] data = Arrays.copyOf(buffer, n);
            notifyListener(() -> listener.onBluetoothSerialRead(data));
            // A raw listener gets each chunk through both onBluetoothSerialRead(byte[]) and
            // onBluetoothSerialReadRaw.
            if (listener instanceof BluetoothSerialRawListener) {
                notifyListener(() -> ((BluetoothSerialRawListener) listener).onBluetoothSerialReadRaw(data));
            }
            // line and dropping persist across reads, so "ab" followed by "c\n" yields the single
            // line "abc".
            for (byte b : data) {
                if (b == '\n') {
                    if (!dropping) {
                        emitLine(line);
                    }
                    dropping = false;
                } else if (dropping) {
                    continue;
                } else if (line.size() < MAX_LINE_LENGTH) {
                    line.write(b);
                } else {
                    // With 1024 bytes already buffered, the next byte that is not a newline
                    // discards the buffer and itself, and bytes are skipped up to the next "\n".
                    // E.g. 1500 bytes followed by "\n" emit nothing, and the text after that
                    // newline starts fresh.
                    line.reset();
                    dropping = true;
                }
            }
        }
    }

    private void emitLine(ByteArrayOutputStream line) {
        byte[] bytes = line.toByteArray();
        line.reset();
        int length = bytes.length;
        // Only one trailing "\r" is removed, so "ok\r\n" gives "ok"; a "\r" anywhere else is kept.
        if (length > 0 && bytes[length - 1] == '\r') {
            length--;
        }
        // Empty lines, including a bare "\r\n", are not reported.
        if (length == 0) {
            return;
        }
        // Whole lines are decoded at once, so a multi-byte UTF-8 character split across two reads
        // still decodes intact.
        final String message = new String(bytes, 0, length, StandardCharsets.UTF_8);
        notifyListener(() -> listener.onBluetoothSerialRead(message));
    }

    /**
     * Writes on the caller's thread. Nothing is sent without a live link.
     *
     * @return whether the data was written
     */
    private boolean send(byte[] data) {
        OutputStream out = output;
        // Null data and a missing link both log and return false, so write() fires no write
        // events.
        if (data == null || out == null) {
            L.e("SPP 未连接，数据未发送");
            return false;
        }
        try {
            synchronized (writeLock) {
                out.write(data);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            L.e("SPP 发送失败:" + e.getMessage());
            return false;
        }
    }

    private void notifyRawWrite(final byte[] data) {
        if (listener instanceof BluetoothSerialRawListener) {
            notifyListener(() -> ((BluetoothSerialRawListener) listener).onBluetoothSerialWriteRaw(data));
        }
    }

    private String nameOf(BluetoothDevice device) {
        try {
            String name = device.getName();
            // A null name is reported as "", and so is a name the SecurityException keeps from
            // being read.
            return name == null ? "" : name;
        } catch (SecurityException e) {
            L.e("SPP 无法读取设备名称:" + e.getMessage());
            return "";
        }
    }

    private void closeQuietly(BluetoothSocket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            L.e("SPP 关闭 socket 失败:" + e.getMessage());
        }
    }

    /**
     * 在主线程回调监听；已在主线程时立即执行（先执行之前排队的回调）
     */
    private void notifyListener(Runnable callback) {
        // Without a listener, callbacks are dropped and never queued.
        if (listener == null) {
            return;
        }
        pending.offer(callback);
        // On the main thread the queue is drained at once, running earlier queued callbacks first
        // so order holds. From any other thread the drain is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            drain();
        } else {
            handler.post(drainTask);
        }
    }

    private void drain() {
        Runnable callback;
        // Runs until the queue is empty, so callbacks queued by a callback that is running also
        // run in this pass.
        while ((callback = pending.poll()) != null) {
            callback.run();
        }
    }
}
