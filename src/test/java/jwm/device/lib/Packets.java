package jwm.device.lib;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Builds test packets from their bytes.
 */
final class Packets {

	/** "41 3B2D" -> {0x41, 0x3B, 0x2D}; spaces are ignored. */
	static byte[] hex(String s) {
		// An odd digit left over is dropped: "ABC" gives one byte, 0xAB.
		s = s.replace(" ", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			// parseInt gives 0..255 here and the cast keeps the low 8 bits, so "FF" becomes -1. A
			// non-hex digit throws NumberFormatException.
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	static byte[] ascii(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	/**
	 * New-protocol frame: D5 D5, payload length, payload (model, protocol, reader, IMEI, agency
	 * when not null, records), checksum (low 16 bits of the payload sum), 0D 0A.
	 */
	static byte[] frame(int model, int protocol, String readerHex, String imei, String agency,
			byte[]... records) {
		// Model and protocol go in low byte first, keeping only their low 16 bits. The IMEI and
		// agency lengths are single bytes, so a string over 255 characters wraps its length.
		byte[] payload = concat(new byte[] { (byte) model, (byte) (model >> 8), (byte) protocol,
				(byte) (protocol >> 8) }, hex(readerHex), new byte[] { (byte) imei.length() },
				ascii(imei), agency == null ? new byte[0]
						: concat(new byte[] { (byte) agency.length() }, ascii(agency)),
				concat(records));
		// Bytes are summed as unsigned values, so 0xFF adds 255 rather than -1.
		int sum = 0;
		for (byte b : payload) {
			sum += b & 0xff;
		}
		// The length and the checksum are both little-endian and cut to 16 bits. A sum of 0x1234
		// gives the bytes 34 12.
		return concat(hex("D5D5"), new byte[] { (byte) payload.length, (byte) (payload.length >> 8) },
				payload, new byte[] { (byte) sum, (byte) (sum >> 8) }, hex("0D0A"));
	}

	static List<Object> parse(WmDevice device, byte[] packet) {
		// The whole array counts as packet data. WmPePlusTest passes a shorter length to parseData
		// itself.
		return device.parseData(packet, packet.length);
	}

	static Record record(byte[] packet, int i) {
		// A fresh device each time, so no state from an earlier parse reaches this record.
		return (Record) parse(new WmDevice(), packet).get(i);
	}

	/** Asserts a record's type, IDs and information, and hands it back. */
	@SuppressWarnings("unchecked")
	static <R extends Record> R check(Object o, RecordType type, String guard, String address,
			String info) {
		Record r = (Record) o;
		assertEquals(type, r.getRecordtype());
		assertEquals(guard, r.getGuardID());
		assertEquals(address, r.getAddressID());
		assertEquals(info, r.getInformation());
		// The cast is unchecked. A wrong R fails with ClassCastException only where the caller
		// assigns the result.
		return (R) r;
	}

	/** Read times are compared to the second. */
	static String time(Date d) {
		// Uses the default time zone and drops milliseconds.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}
}
