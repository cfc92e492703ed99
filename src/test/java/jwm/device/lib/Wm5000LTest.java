/*
 * Checks a '#WMZ' WM5000L packet, whose two-byte reader number and guard appear byte-reversed, as
 * 34 12 giving "1234", and whose records hold minute, hour, day and month with no seconds or year.
 */
package jwm.device.lib;

import static jwm.device.lib.Packets.*;
import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class Wm5000LTest {

	@Test
	public void parsesWmzPacket() {
		WmDevice device = new WmDevice();
		List<Object> list = parse(device, concat(ascii("#WMZ"), hex("3412"), hex("0201 2D0D1D01 0A0B 05000080"),
				hex("0201 2D0D1D01 3339 35000000")));
		assertEquals(DeviceType.WM5000L, device.getDevicetype());
		assertEquals("1234", device.getReaderNumber());
		Record r = check(list.get(0), RecordType.Normal, "0102", "0A0B", "1,3,32");
		// No year in the record: January is never later than the current month.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-01-29 13:45:00", time(r.getReadTime()));
		check(list.get(1), RecordType.LowVoltage, "0102", "3339", "3.95");
	}
}
