/*
 * Checks WM5000LT packets, whose records carry a six-byte guard and a six-byte address after a
 * seconds-first time. One WmDevice parses both a '#JWMLt' packet and a '#JWMLT' packet, and the
 * second has an agency field after the reader number.
 */
package jwm.device.lib;

import static jwm.device.lib.Packets.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class Wm5000LTTest {

	/** 2024-05-04 03:02:01, seconds first, then the guard 01..06. */
	private static final String HEAD = "010203040518 010203040506";

	@Test
	public void parsesLtPackets() {
		WmDevice device = new WmDevice();
		List<Object> list = parse(device, concat(ascii("#JWMLt"), hex("0000004D"),
				hex("41" + HEAD + "0A0B0C0D0E0F 01010000 00"), hex("43" + HEAD + "333935000000 00000000 00")));
		assertEquals(DeviceType.WM5000LT, device.getDevicetype());
		assertEquals("000077", device.getReaderNumber());
		Record r = check(list.get(0), RecordType.Normal, "010203040506", "0A0B0C0D0E0F", "1,9");
		assertEquals("2024-05-04 03:02:01", time(r.getReadTime()));
		check(list.get(1), RecordType.LowVoltage, "010203040506", "000000000000", "3.95");

		list = parse(device, concat(ascii("#JWMLT"), hex("0000004D 03"), ascii("AGY"),
				hex("42" + HEAD + "0A0B0C0D0E0F 00000000 00")));
		assertEquals("000077", device.getReaderNumber());
		assertEquals("AGY", device.getAgency());
		check(list.get(0), RecordType.ManuAlarm, "010203040506", "0A0B0C0D0E0F", "MANUALALARM");
	}
}
