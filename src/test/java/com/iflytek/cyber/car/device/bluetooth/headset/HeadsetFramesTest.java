/*
 * Checks the byte layout of the SPP frames between the app and a voice box, with no link involved.
 * ReceiveDataUtils.convertData maps an incoming frame to a Command by its first byte and splits
 * audio frames into packets. SendDataUtils builds the outgoing request frames, which are compared
 * byte for byte.
 */
package com.iflytek.cyber.car.device.bluetooth.headset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The SPP frames the box sends (ReceiveDataUtils) and the ones the app sends it (SendDataUtils). */
@RunWith(RobolectricTestRunner.class)
public class HeadsetFramesTest {

    @Test
    public void receivedFramesAreKnownByTheirFirstByteAndAudioIsCutInto40ByteOpusPackets() {
        assertEquals(Command.WAKE_UP, ReceiveDataUtils.convertData(new byte[]{0x65}).command);
        assertEquals(Command.RECORD_START, ReceiveDataUtils.convertData(new byte[]{0x68, 1}).command);
        assertEquals(Command.RECORD_STOP, ReceiveDataUtils.convertData(new byte[]{0x66, 1}).command);
        // 0x69 is the opcode the app sends for FM (see startFmRequest), but on receipt it maps to
        // no command, so command stays null.
        assertNull(ReceiveDataUtils.convertData(new byte[]{0x69, 1}).command);

        byte[] frame = new byte[100];   // two whole 45-byte packets and a 10-byte tail
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) i;
        }
        // A first byte of 0xFF marks audio. Because every other byte equals its index, each
        // payload can be located by its values.
        frame[0] = (byte) 0xFF;
        ReceiveData data = ReceiveDataUtils.convertData(frame);
        assertEquals(Command.RECORD_DATA, data.command);
        assertEquals(2, data.data.size());
        assertEquals(40, data.data.get(0).length);
        // Each packet is a 5-byte header followed by 40 bytes of audio. The first packet spans
        // bytes 0–44, so its payload is 5–44. The second spans 45–89, with payload 50–89. The
        // 10-byte tail (90–99) is shorter than a packet and yields nothing.
        assertEquals(5, data.data.get(0)[0]);
        assertEquals(44, data.data.get(0)[39]);
        assertEquals(50, data.data.get(1)[0]);
        assertEquals(89, data.data.get(1)[39]);
    }

    @Test
    public void sentFramesCarryTheOpcodeAndTheFrequencyLowByteFirst() {
        // 1080 is 0x0438, sent as 0x38 then 0x04. 875 is 0x036B, sent as 0x6B then 0x03.
        assertArrayEquals(new byte[]{0x69, 0x38, 0x04}, SendDataUtils.startFmRequest(1080));
        assertArrayEquals(new byte[]{0x69, 0x6b, 0x03}, SendDataUtils.startFmRequest(875));
        // The argument lands in the third byte: 1 for the record start, 2 for the stop.
        assertArrayEquals(new byte[]{0x68, 0x01, 0x01, 0x00, 0x00, 0x01}, SendDataUtils.startRecordRequest(1));
        assertArrayEquals(new byte[]{0x66, 0x01, 0x02, 0x00, 0x00}, SendDataUtils.stopRecordRequest(2));
        assertArrayEquals(new byte[]{0x6c}, SendDataUtils.startDisconnectRequest());
    }
}
