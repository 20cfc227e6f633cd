/*
 * Drives a paired Bluetooth printer found by name. The constructor looks up the bonded device,
 * opens an RFCOMM socket and starts a background thread that reads incoming bytes. reset, setMode
 * and write then send ESC/POS-style commands and CP850 text through the socket's output stream,
 * and close stops the reader and releases the streams. Every I/O method catches its own exceptions
 * and only prints the stack trace, so calls made when no printer was connected fail quietly
 * instead of throwing.
 */
package com.calrotec.sysven.etc;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.calrotec.sysven.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class Impressora {

	BluetoothAdapter bluetoothAdapter;
	BluetoothSocket bluetoothSocket;
	BluetoothDevice bluetoothDevice;

	OutputStream outputStream;
	InputStream inputStream;
	Thread thread;

	byte[] readBuffer;
	int readBufferPosition;
	/**
	 * The flag is volatile so the reader thread sees a stop request made by close or by its own
	 * error handler.
	 */
	volatile boolean stopWorker;

	Context context;

	/**
	 * The connection is made here. No method reports whether it succeeded.
	 */
	public Impressora(Context context, String nomImpressora) {
		this.context = context;
		try {
			FindBluetoothDevice(nomImpressora);
			openBluetoothPrinter();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    private void FindBluetoothDevice(String nomImpresora) {
        try {
        	bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        	// When Bluetooth is off, an enable request is started. This requires the context to be
        	// an Activity, and the search goes on at once without waiting for the user's answer.
        	if (!bluetoothAdapter.isEnabled()){
            	Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            	((Activity) context).startActivityForResult(intent, 0);
        	}
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if(pairedDevices.size() > 0) {
            	for (BluetoothDevice device : pairedDevices) {
                	Log.i("Device",device.getName());
                    // The name must match exactly, and the first bonded device with that name is
                    // taken. If none matches, bluetoothDevice stays null and opening the socket
                    // then fails.
                    if(device.getName().equals(nomImpresora)) {
                        bluetoothDevice = device;
                        break;
                    }
            	}
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openBluetoothPrinter() {
        try {
            // Fixed service UUID that the RFCOMM socket connects to.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");  //Es necesario un string
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
            // connect blocks until the link is up or fails. A missing device or a failed link
            // lands in the catch, which shows the toast.
            bluetoothSocket.connect();
            outputStream = bluetoothSocket.getOutputStream();
            inputStream = bluetoothSocket.getInputStream();

            beginListenData();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Sense impressora no s'imprimeix res: es diu a l'usuari
            Toast.makeText(context, R.string.impressora_no_connectada, Toast.LENGTH_LONG).show();
        }
    }

    private void beginListenData() {
        try {
            // Byte 10, the line feed, ends each incoming message.
            final byte delimiter = 10;

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            thread = new Thread(new Runnable() {
                public void run() {
                    // The loop polls available() instead of blocking on read, so it can notice
                    // stopWorker. It ends on interrupt, on close, or on the first read error.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = inputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                inputStream.read(packetBytes);

                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    // On a line feed, the collected bytes are decoded as UTF-8 and
                                    // the buffer restarts. Every other byte is appended to the
                                    // buffer.
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "UTF-8");
                                        readBufferPosition = 0;
                                    }
                                    else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }

                        } catch (Exception ex) {
                            stopWorker = true;
                        }
                    }
                }
            });

            thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reset() {
        try {
            // ESC @ initialises the printer and clears any mode set earlier.
            outputStream.write(new byte[] { 0x1B, 0x40} );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setMode(int font, boolean bold, boolean doubleHeight, boolean doubleWidth ) {
        // Print-mode byte for ESC !: a font other than 0 sets bit 0, bold adds 8, double height 16
        // and double width 32. Example: setMode(0, true, true, false) sends 8 | 16 = 24.
        byte bits = (byte) (
            (font == 0 ? (byte)0 : (byte)1) |
            (bold ? (byte)8 : (byte)0) |
            (doubleHeight ? (byte)16 : (byte)0) |
            (doubleWidth ? (byte)32 : (byte)0));

        try {
            outputStream.write(new byte[] { 0x1B, 0x21, bits} );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void write(String text) {
        try {
            // The text is encoded in the CP850 code page before it is sent. Characters that code
            // page lacks are replaced by the encoder's replacement byte.
            outputStream.write(text.getBytes("CP850"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void close() {
        try {
            // The flag is raised first so the reader thread leaves its loop rather than read from
            // the closed streams.
            stopWorker = true;
			outputStream.close();
			inputStream.close();
			bluetoothSocket.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * The text is trimmed, cut to amplada and padded on the left only. Example: "Hola" with width
	 * 20 gets (20 - 4) / 2 = 8 spaces before it, 12 characters in all.
	 */
	public static String centrar(String text, int amplada) {
		String resultat = text.trim();
		if (resultat.length() > amplada) {
			resultat = resultat.substring(0, amplada);
		}
		int nombreEspais = (amplada - resultat.length()) / 2; 
		String espais = "";
		for (int i=0; i<nombreEspais; i++) {
			espais += " ";
		}
		espais	+= resultat;
		return espais;
	}

}
