package jwm.device.lib;

import static jwm.device.lib.Packets.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import jwm.device.lib.device.Record.WMPEPlusRecord;

public class WmPePlusTest {

	/** 2024-02-29 13:45:59, year first. */
	private static final String T = "18021D0D2D3B";

	/** An 'A' record: time, latitude 12.345678, longitude 112.456608. */
	private static final String TRAIL = "41" + T + "00BC614E 06B3F3A0";

	@Test
	public void parsesPePacketInLongerBuffer() {
		// The reader number is the text between "#WM" and the last colon. Records are 15 bytes,
		// and the 'B' address 0B0A is read as "0A0B".
		byte[] packet = concat(ascii("#WMACME:07:"), hex(TRAIL), hex("42" + T + "0B0A 05000080 0000"));
		// A reused buffer that still holds a record of an earlier read after the packet.
		byte[] buf = Arrays.copyOf(concat(packet, hex(TRAIL)), 100);
		WmDevice device = new WmDevice();
		// Only packet.length bytes count, so the stale trailing record gives no third entry.
		List<Object> list = device.parseData(buf, packet.length);
		assertEquals(DeviceType.WMPEPLUS, device.getDevicetype());
		assertEquals("ACME:07", device.getReaderNumber());
		assertEquals(2, list.size());
		WMPEPlusRecord r = check(list.get(0), RecordType.GPSTrail, "00", "", "");
		assertEquals("2024-02-29 13:45:59", time(r.getReadTime()));
		assertEquals(12.345678, r.getLatitude(), 1e-9);
		assertEquals(112.456608, r.getLongitude(), 1e-9);
		check(list.get(1), RecordType.GPSCheckPoint, "00", "0A0B", "1,3,32");
	}

	@Test
	public void peRecordRules() {
		// A first tag of D, E or F makes every record 16 bytes; D holds the guard in its last byte.
		List<Object> list = parse(new WmDevice(), concat(ascii("#WMACME:07:"),
				hex("44" + T + "00BC614E 06B3F3A0 2A"), hex("45" + T + "0B0A 05000080 000000")));
		check(list.get(0), RecordType.GPSTrail, "2A", "", "");
		check(list.get(1), RecordType.GPSCheckPoint, "00", "0A0B", "1,3,32");
		// 'A', 'B' and 'G' hours before 8 are moved on by eight hours.
		Record r = record(concat(ascii("#WMACME:07:"), hex("41 18021D052D3B 00BC614E 06B3F3A0")), 0);
		assertEquals("2024-02-29 13:45:59", time(r.getReadTime()));
	}
}
