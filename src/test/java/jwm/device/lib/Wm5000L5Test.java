/*
 * Feeds WM5000L5 packets in several framings through WmDevice.parseData and checks the detected
 * device type, the reader header fields and each record's type, guard, address, information and
 * read time. Legacy '#JWML5', '#JWML6' and '#WMR' packets carry a four-byte reader number straight
 * after the ASCII prefix. New-protocol frames come from Packets.frame with a model, protocol, IMEI
 * and optional agency. Each test builds a fresh WmDevice, because parsing also sets the header
 * values read back through its getters.
 */
package jwm.device.lib;

import static jwm.device.lib.Packets.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import jwm.device.lib.device.impl.Wm5000L5;

public class Wm5000L5Test {

	/** 2024-02-29 13:45:59, seconds first. */
	private static final String T = "3B2D0D1D0218";

	/** A 24-byte record after its tag: time, guard, extra address byte, address, events 1,3,32. */
	private static final String REST = T + "00 0102030405 09 0A0B0C0D0E 05000080 00";

	@Test
	public void parsesJwml5Packet() {
		WmDevice device = new WmDevice();
		// The reader bytes 00000102 give 0x0102 = 258, shown as the six-digit "000258"; tags 0x41,
		// 0x42 and 0x43 select Normal, ManuAlarm and LowVoltage.
		List<Object> list = parse(device, concat(ascii("#JWML5"), hex("00000102"), hex("41" + REST),
				hex("42" + REST), hex("43" + T + "00 0102030405 34 3135000000 00000000 00")));
		assertEquals(DeviceType.WM5000L5, device.getDevicetype());
		assertEquals("000258", device.getReaderNumber());
		assertArrayEquals(hex("55AA"), device.getResponseBytes());
		assertEquals(3, list.size());
		// Events 05 00 00 80 set bits 0 and 2 of the first byte and bit 7 of the last, listed
		// one-based as 1,3,32.
		Record r = check(list.get(0), RecordType.Normal, "0102030405", "0A0B0C0D0E", "1,3,32");
		assertEquals("2024-02-29 13:45:59", time(r.getReadTime()));
		check(list.get(1), RecordType.ManuAlarm, "0102030405", "0A0B0C0D0E", "MANUALALARM");
		// A low-voltage record keeps the guard but zeroes the address; its ASCII bytes 34 31 35
		// read as 4.15.
		check(list.get(2), RecordType.LowVoltage, "0102030405", "0000000000", "4.15");
	}

	@Test
	public void parsesJwml6PacketWithAgency() {
		WmDevice device = new WmDevice();
		// The 0x03 byte after the reader number is the length of the agency text. Each L6 record
		// is the time, four value bytes, a kind byte and a sub-code: 00 00 is a normal read, FF 00
		// a manual alarm, FF 01 low voltage and FF 02 charging start.
		List<Object> list = parse(device, concat(ascii("#JWML6"), hex("00000102 03"), ascii("AGY"),
				hex(T + "0000012C 00 00"), hex(T + "00000000 FF 00"), hex(T + "34313500 FF 01"),
				hex(T + "00000000 FF 02")));
		assertEquals(DeviceType.WM5000L5, device.getDevicetype());
		assertEquals("000258", device.getReaderNumber());
		assertEquals("AGY", device.getAgency());
		assertEquals(4, list.size());
		// With no guard bytes the guard is all zeros, and the value 0x12C = 300 becomes the
		// ten-digit address.
		Record r = check(list.get(0), RecordType.Normal, "0000000000", "0000000300", "");
		assertEquals("2024-02-29 13:45:59", time(r.getReadTime()));
		check(list.get(1), RecordType.ManuAlarm, "0000000000", "0000000000", "MANUALALARM");
		check(list.get(2), RecordType.LowVoltage, "0000000000", "0000000000", "4.15");
		check(list.get(3), RecordType.LowVoltage, "0000000000", "0000000000", "BEGINCHARGING");
	}

	@Test
	public void parsesWmrPacket() {
		WmDevice device = new WmDevice();
		// 0x4D = 77 gives reader "000077"; '#WMR' records use the L6 layout, where FF 03 with
		// value 0xC8 = 200 reads ENDCHARGING:200.
		List<Object> list = parse(device, concat(ascii("#WMR"), hex("0000004D"),
				hex(T + "0000012C 00 00"), hex(T + "000000C8 FF 03")));
		assertEquals(DeviceType.WM5000L5, device.getDevicetype());
		assertEquals("000077", device.getReaderNumber());
		check(list.get(0), RecordType.Normal, "0000000000", "0000000300", "");
		check(list.get(1), RecordType.LowVoltage, "0000000000", "0000000000", "ENDCHARGING:200");
	}

	@Test
	public void parsesNewProtocolFrame() {
		WmDevice device = new WmDevice();
		List<Object> list = parse(device,
				frame(0x1003, 4, "00000102", "861234567890123", "AGY", hex("41" + REST)));
		assertEquals(DeviceType.WM5000L5, device.getDevicetype());
		assertEquals("000258", device.getReaderNumber());
		assertEquals("861234567890123", device.getImei());
		assertEquals("AGY", device.getAgency());
		assertEquals(4, device.getProtocol());
		assertEquals(0x1003, device.getReaderType());
		assertEquals(1, list.size());
		Record r = check(list.get(0), RecordType.Normal, "0102030405", "0A0B0C0D0E", "1,3,32");
		assertEquals("2024-02-29 13:45:59", time(r.getReadTime()));
	}

	/** The one record of a model 0x0D frame under the given protocol. */
	private static Record one(int protocol, String record) {
		// For this helper, protocols 4, 6 and 12 carry an agency field in the frame header and the
		// others leave it out.
		boolean agency = protocol == 4 || protocol == 6 || protocol == 12;
		return record(frame(0x0D, protocol, "00000102", "IM", agency ? "A" : null, hex(record)), 0);
	}

	@Test
	public void protocolsChangeLayoutTagsAndIds() {
		// Protocol 1 reads the L6 record layout; protocol 2 maps tag 0x44 to a custom button and
		// 0x45 to a plain read.
		check(one(1, T + "0000012C 00 00"), RecordType.Normal, "0000000000", "0000000300", "");
		check(one(2, "44" + REST), RecordType.CustomButton, "0102030405", "0A0B0C0D0E", "CUSTOMBUTTON");
		check(one(2, "45" + REST), RecordType.Normal, "0102030405", "0A0B0C0D0E", "");
		// Protocol 5 gives tags 0x42 and 0x43 the texts 1111 and 2222, and 0x43 also zeroes the
		// address.
		check(one(5, "42" + REST), RecordType.ManuAlarm, "0102030405", "0A0B0C0D0E", "1111");
		check(one(5, "43" + REST), RecordType.ManuAlarm, "0102030405", "0000000000", "2222");
		// Protocol 6 keeps the extra address byte 09, so the address grows to twelve digits.
		check(one(6, "44" + REST), RecordType.CustomButton, "0102030405", "090A0B0C0D0E", "LBUTTON");
		check(one(12, "46" + REST), RecordType.CustomButton, "0102030405", "0A0B0C0D0E", "DBBUTTON");
		// Protocol 7 prints the last four guard and address bytes as ten-digit decimals:
		// 0x02030405 = 33752069 and 0x0B0C0D0E = 185339150.
		check(one(7, "64" + REST), RecordType.CustomButton, "0033752069", "0185339150", "NBUTTON");
		// Protocol 8 yields null instead of a list.
		assertNull(parse(new WmDevice(), frame(0x0D, 8, "00000102", "IM", null, hex("41" + REST))));
	}

	@Test
	public void leadingLineFeedIsDropped() {
		// The leading 0x0A is dropped both by WmDevice and by Wm5000L5 called directly, which
		// still fills in the reader type and number.
		byte[] packet = concat(hex("0A"), frame(0x1003, 2, "00000102", "IM", null, hex("41" + REST)));
		WmDevice device = new WmDevice();
		check(parse(device, packet).get(0), RecordType.Normal, "0102030405", "0A0B0C0D0E", "1,3,32");
		assertEquals("IM", device.getImei());
		Wm5000L5 l5 = new Wm5000L5();
		assertEquals(1, l5.parseData(packet, packet.length).size());
		assertEquals(0x1003, l5.getReaderType());
		assertEquals("000258", l5.getReaderNumber());
	}
}
