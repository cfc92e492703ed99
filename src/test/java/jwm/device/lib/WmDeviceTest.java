/*
 * Covers WmDevice behaviour shared across formats: the time reply to timing requests, rejection of
 * short, unknown or corrupt packets, skipping of empty or impossible record slots, record text,
 * the forValue code lookups and the example program's output. Rejected packets give a null list
 * and set the device type back to UNKNOWN.
 */
package jwm.device.lib;

import static jwm.device.lib.Packets.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;

public class WmDeviceTest {

	/** A 24-byte 'A' record of 2024-02-29 13:45:59 whose other bytes are all 0xFF. */
	private static final String FULL = "41 3B2D0D1D0218 FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

	@Test
	public void timingRequestGetsTimeReply() throws Exception {
		// The reply block is 55 CC and then year, month, day, hour, minute and second as two
		// decimal digits each, sent twice around "+IPD: ".
		byte[] block = hex("55CC240229134559");
		assertArrayEquals(concat(block, ascii("+IPD: "), block), new WmDevice()
				.getResponeTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-02-29 13:45:59")));
		// Runs of 0x55 bytes followed by 0xAA bytes, in a legacy '#WMR' packet or in a frame, mark
		// a timing request, answered with 8 + 6 + 8 = 22 bytes and no records.
		byte[][] requests = { concat(ascii("#WMR"), hex("000000 5555555555 AAAAAA")),
				frame(0x0D, 2, "00000102", "IM", null, hex("555555555555 AAAAAAAAAAAA")) };
		for (byte[] request : requests) {
			WmDevice device = new WmDevice();
			assertNull(parse(device, request));
			assertEquals(DeviceType.TIMING, device.getDevicetype());
			assertEquals(22, device.getResponseBytes().length);
			assertArrayEquals(hex("55CC"), Arrays.copyOf(device.getResponseBytes(), 2));
		}
	}

	@Test
	public void rejectsShortUnknownAndBrokenPackets() {
		byte[][] records = new byte[30][];
		Arrays.fill(records, hex(FULL));
		// The payload sum passes 65535; the checksum holds its low 16 bits.
		byte[] good = frame(0x0D, 2, "00000102", "IM", null, records);
		WmDevice device = new WmDevice();
		// Each FULL record adds 0x41 + 172 for the time bytes + 17 × 255 = 4572 to the sum, so
		// thirty records reach 137160 and only the low 16 bits fit.
		assertEquals(30, parse(device, good).size());
		assertEquals(DeviceType.WM5000L5, device.getDevicetype());

		byte[] badSum = good.clone();
		// The checksum's low byte sits four bytes from the end, before its high byte and 0D 0A;
		// flipping its lowest bit breaks the sum.
		badSum[good.length - 4] ^= 1;
		byte[] badEnd = good.clone();
		// Zeroing the final 0x0A breaks the end marker.
		badEnd[good.length - 1] = 0;
		byte[][] packets = { ascii("#JWML5 short"), ascii("HELLO, WORLD!!!"), badSum, badEnd,
				frame(0x0F, 2, "00000102", "IM", null, hex(FULL)) };
		for (byte[] p : packets) {
			// The same device rejects each packet in turn and is set back to UNKNOWN every time.
			assertNull(parse(device, p));
			assertEquals(DeviceType.UNKNOWN, device.getDevicetype());
		}
		assertArrayEquals(hex("55DD"), device.getResponseConfirm());
	}

	@Test
	public void skipsEmptySlotsAndImpossibleDates() {
		// Per parser: an empty slot, a record of month 13, and one good record.
		byte[] slots24 = concat(hex("FFFFFFFFFFFF"), new byte[18], hex("41 3B2D0D1D0D18"), new byte[17],
				hex("41 3B2D0D1D0218"), new byte[17]);
		assertEquals(1, parse(new WmDevice(), concat(ascii("#JWML5"), hex("00000102"), slots24)).size());
		// The same slots are read by the Lt parser as well as the L5 parser.
		assertEquals(1, parse(new WmDevice(), concat(ascii("#JWMLt"), hex("00000102"), slots24)).size());
		// The '*WM' slots are 19 bytes with the time after a four-byte guard, and the '#WMZ' slots
		// below are 12 bytes with month 0x0D in the second.
		assertEquals(1, parse(new WmDevice(), concat(ascii("*WM"), hex("00000102"), hex("41 01020304 FF"),
				new byte[13], hex("41 01020304 180D1D0D2D3B"), new byte[8], hex("41 01020304 18021D0D2D3B"),
				new byte[8])).size());
		assertEquals(1, parse(new WmDevice(), concat(ascii("#WMZ"), hex("3412"), hex("FFFFFFFFFFFF"),
				new byte[6], hex("0201 2D0D1D0D"), new byte[6], hex("0201 2D0D1D01"), new byte[6])).size());
	}

	@Test
	public void recordTextListsInheritedFields() {
		String l5 = record(concat(ascii("#JWML5"), hex("00000102"),
				hex("42 3B2D0D1D0218 00 0102030405 00 0A0B0C0D0E 00000000 00")), 0).toString();
		// Record text lists guardID and information from the base record fields, and longitude
		// from the P5 record.
		assertTrue(l5, l5.contains("guardID:0102030405;"));
		assertTrue(l5, l5.contains("information:MANUALALARM;"));
		String p5 = record(concat(ascii("*WM"), hex("00000102"),
				hex("41 01020304 18021D0D2D3B 00BC614E 06B3F3A0")), 0).toString();
		assertTrue(p5, p5.contains("guardID:01020304;"));
		assertTrue(p5, p5.contains("longitude:112.456608;"));
	}

	@Test
	public void forValueMapsCodesAndGivesNullForOthers() {
		assertEquals(DeviceType.WM5000P5, DeviceType.forValue(4));
		assertNull(DeviceType.forValue(99));
		assertEquals(RecordType.ManuAlarm, RecordType.forValue(6));
		assertNull(RecordType.forValue(99));
	}

	@Test
	public void examplePrintsParsedPacket() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			jwm.device.lib.Test.main(new String[0]);
		} finally {
			// System.out is restored even if main throws, so later tests print normally.
			System.setOut(out);
		}
		// The printed frame starts with D5 D5 and a payload length of 0x009D = 157.
		assertTrue(buf.toString(), buf.toString().startsWith("WM5000P5: D5 D5 9D 00 0C 00"));
	}
}
