/*
 * Checks WM5000P5 GPS records in the '*WM' packet and in new-protocol frames of model 0x0B, where
 * protocols 1, 2 and 3 select the 19-byte, 24-byte and transposed layouts. assertPosition checks
 * the shared time and coordinates, and each test adds its own checks of type, IDs, speed,
 * satellites or agency.
 */
package jwm.device.lib;

import static jwm.device.lib.Packets.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import jwm.device.lib.device.Record.WM5000P5Record;
import jwm.device.lib.device.impl.Wm5000P5;

public class Wm5000P5Test {

	/** 2024-02-29 13:45:59, year first. */
	private static final String T = "18021D0D2D3B";

	/** A 19-byte 'A' record: guard, time, latitude 12.345678, longitude 112.456608. */
	private static final String REC19 = "41 01020304" + T + "00BC614E 06B3F3A0";

	/** A 24-byte 'A' record: time, longitude, latitude, speed 1000, 7 satellites, guard. */
	private static final String REC24 = "41" + T + "06B3F3A0 00BC614E 03E8 07 00 0102030405";

	/** The same record in the transposed layout of protocols 3 and 4. */
	private static final String TRANSPOSED = "41 00 0102030405" + T + "06B3F3A0 00BC614E 03E8 07";

	private static void assertPosition(WM5000P5Record r) {
		assertEquals("2024-02-29 13:45:59", time(r.getReadTime()));
		// Coordinates are integers in millionths of a degree: 0x00BC614E = 12345678 gives
		// 12.345678 and 0x06B3F3A0 = 112456608 gives 112.456608.
		assertEquals(12.345678, r.getLatitude(), 1e-9);
		assertEquals(112.456608, r.getLongitude(), 1e-9);
	}

	@Test
	public void parsesStarWmPacket() {
		WmDevice device = new WmDevice();
		// Tag 0x41 is a trail point with no address, 0x42 a checkpoint with address and events,
		// and 0x44 a low-voltage record with a zeroed guard, ASCII voltage 4.15 and a position.
		List<Object> list = parse(device, concat(ascii("*WM"), hex("00000102"), hex(REC19),
				hex("42 01020304" + T + "0A0B0C0D 05000080"), hex("44 34313500" + T + "00BC614E 06B3F3A0")));
		assertEquals(DeviceType.WM5000P5, device.getDevicetype());
		assertEquals("000258", device.getReaderNumber());
		assertPosition(check(list.get(0), RecordType.GPSTrail, "01020304", "00000000", ""));
		check(list.get(1), RecordType.GPSCheckPoint, "01020304", "0A0B0C0D", "1,3,32");
		assertPosition(check(list.get(2), RecordType.LowVoltage, "00000000", "00000000", "4.15"));
	}

	@Test
	public void parsesNewProtocolLayouts() {
		String[] records = { REC19, REC24, TRANSPOSED };
		for (int p = 1; p <= 3; p++) {
			WmDevice device = new WmDevice();
			List<Object> list = parse(device, frame(0x0B, p, "00000102", "IM", null, hex(records[p - 1])));
			assertEquals(DeviceType.WM5000P5, device.getDevicetype());
			assertEquals("IM", device.getImei());
			// Protocol 1 has a four-byte guard and no speed or satellite fields, so both read as
			// zero.
			WM5000P5Record r = check(list.get(0), RecordType.GPSTrail, p == 1 ? "01020304" : "0102030405",
					p == 1 ? "00000000" : "0000000000", "");
			assertPosition(r);
			// The speed field 0x03E8 = 1000 comes back as 1000 × 0.01852 = 18.52.
			assertEquals(p == 1 ? 0 : 18.52, r.getSpeed(), 1e-9);
			assertEquals(p == 1 ? 0 : 7, r.getSatellites());
		}
		// Called directly, the device skips a leading 0x0A before reading the protocol too.
		byte[] packet = concat(hex("0A"), frame(0x0B, 3, "00000102", "IM", null, hex(TRANSPOSED)));
		assertPosition(check(new Wm5000P5().parseData(packet, packet.length).get(0), RecordType.GPSTrail,
				"0102030405", "0000000000", ""));
	}

	@Test
	public void protocol4ReadsAgencyBeforeRecords() {
		WmDevice device = new WmDevice();
		// Protocol 4 uses the transposed record layout and reads the agency from the frame header.
		List<Object> list = parse(device, frame(0x0B, 4, "00000102", "IM", "AGY", hex(TRANSPOSED)));
		assertEquals("AGY", device.getAgency());
		assertEquals("IM", device.getImei());
		assertPosition(check(list.get(0), RecordType.GPSTrail, "0102030405", "0000000000", ""));
	}
}
