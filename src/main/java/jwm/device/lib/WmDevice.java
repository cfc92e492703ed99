/*
 * Classifies raw device frames by their leading bytes and hands each recognised frame to a
 * model-specific IDevice parser, returning its record list. parseData strips an optional leading
 * 0x0a and calls getDeviceType, which sends 0xD5 0xD5 frames on to getNewDeviceType for length,
 * terminator, timing-marker and checksum checks. Each call overwrites the shared fields, so
 * getDevicetype, getResponseBytes and the reader getters reflect state left by earlier parseData
 * calls.
 */
package jwm.device.lib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jwm.device.lib.device.IDevice;
import jwm.device.lib.device.impl.Wm5000L;
import jwm.device.lib.device.impl.Wm5000L5;
import jwm.device.lib.device.impl.Wm5000LT;
import jwm.device.lib.device.impl.Wm5000P5;
import jwm.device.lib.device.impl.WmPePlus;

public class WmDevice {

	private byte[] data;

	private int length = 0;

	private IDevice device;

	private DeviceType m_Devicetype = DeviceType.UNKNOWN;

	private byte[] m_ResponseBytes;

	public WmDevice() {
		m_Devicetype = DeviceType.UNKNOWN;
	}

	public final ArrayList<Object> parseData(byte[] sdata, int slength) {
		// 移除数据包前面的0x0a
		if (sdata[0] == 0x0a) {
			// Precondition: sdata holds at least one byte, since index 0 is read unchecked. After
			// the copy, data is one byte longer than the frame, so length, not data.length, bounds
			// every later read.
			data = new byte[slength];
			System.arraycopy(sdata, 1, data, 0, slength - 1);
			length = slength - 1;
		} else {
			data = sdata;
			length = slength;
		}

		// 1、设备类型
		m_Devicetype = DeviceType.UNKNOWN;
		// Frames under 14 bytes stop here with type UNKNOWN and no parser call.
		if (length < 14) {
			return null;
		}

		// 2、应答码
		m_ResponseBytes = new byte[2];
		// Default acknowledgement 0x55 0xAA; only a TIMING frame replaces it with a clock packet.
		m_ResponseBytes[0] = 0x55;
		m_ResponseBytes[1] = (byte) 0xAA;

		m_Devicetype = getDeviceType(data, length);

		// A new parser is kept in device per recognised frame; WM5000LG and UNKNOWN fall to
		// default.
		switch (m_Devicetype) {

		case WM5000L5:
			device = new Wm5000L5();
			return device.parseData(data, length);
		case WM5000LT:
			device = new Wm5000LT();
			return device.parseData(data, length);
		case WM5000P5:
			device = new Wm5000P5();
			return device.parseData(data, length);
		case TIMING:
			m_ResponseBytes = getResponeTime();
			return null;

		case WM5000L:
			device = new Wm5000L();
			return device.parseData(data, length);
		case WMPEPLUS:
			device = new WmPePlus();
			return device.parseData(data, length);

		default:
			return null;
		}
	}

	/**
	 * 获取返回的数据包（授时模式下的）
	 * 
	 * @return 数据包数组
	 */
	private byte[] getResponeTime() {
		return getResponeTime(Calendar.getInstance().getTime());
	}

	/**
	 * 获取返回的数据包
	 * 
	 * @param time
	 *            时间
	 * @return 数据包数组
	 */
	public byte[] getResponeTime(Date time) {
		Calendar cal = Calendar.getInstance();
		if (time != null) {
			cal.setTime(time);
		}

		// An 8-byte block (0x55 0xCC, then year, month, day, hour, minute, second in BCD), the
		// ASCII "+IPD: ", then the block again; e.g. 13:45:07 gives 0x13 0x45 0x07. Month adds 1
		// because Calendar months start at 0.
		byte[] response = new byte[22];
		response[0] = 0x55;// 起始位
		response[1] = (byte) 0xCC;// 类型位
		response[2] = InttoBCD(cal.get(Calendar.YEAR) % 100);// 年
		response[3] = InttoBCD(cal.get(Calendar.MONTH) + 1);// 月
		response[4] = InttoBCD(cal.get(Calendar.DAY_OF_MONTH));// 日
		response[5] = InttoBCD(cal.get(Calendar.HOUR_OF_DAY));// 时
		response[6] = InttoBCD(cal.get(Calendar.MINUTE));// 分
		response[7] = InttoBCD(cal.get(Calendar.SECOND));// 秒

		response[8] = '+';
		response[9] = 'I';
		response[10] = 'P';
		response[11] = 'D';
		response[12] = ':';
		response[13] = ' ';

		response[14] = 0x55;
		response[15] = (byte) 0xCC;
		response[16] = InttoBCD(cal.get(Calendar.YEAR) % 100);// 年
		response[17] = InttoBCD(cal.get(Calendar.MONTH) + 1);// 月
		response[18] = InttoBCD(cal.get(Calendar.DAY_OF_MONTH));// 日
		response[19] = InttoBCD(cal.get(Calendar.HOUR_OF_DAY));// 时
		response[20] = InttoBCD(cal.get(Calendar.MINUTE));// 分
		response[21] = InttoBCD(cal.get(Calendar.SECOND));// 秒
		return response;
	}

	/**
	 * The first matching test wins; the PE rule accepts any '#W' start, so it must stay after the
	 * '#WMR' and '#WMZ' tests.
	 */
	private DeviceType getDeviceType(byte[] data, int slength) {

		// 3、长度
		if (this.length < 14) {
			return DeviceType.UNKNOWN;
		}

		// 4、WM5000LT
		if ((data[0] & 0xff) == '#' && (data[1] & 0xff) == 'J'
				&& (data[2] & 0xff) == 'W' && (data[3] & 0xff) == 'M'
				&& (data[4] & 0xff) == 'L'
				&& ((data[5] & 0xff) == 'T' || (data[5] & 0xff) == 't')) {
			return DeviceType.WM5000LT;
		}

		// 5、WM5000L5实时追踪设备
		if ((data[0] & 0xff) == '#' && (data[1] & 0xff) == 'J'
				&& (data[2] & 0xff) == 'W' && (data[3] & 0xff) == 'M'
				&& (data[4] & 0xff) == 'L'
				&& ((data[5] & 0xff) == '5' || (data[5] & 0xff) == '6')) {
			return DeviceType.WM5000L5;
		}

		// 6、WM5000P5设备
		if ((data[0] & 0xff) == '*' && (data[1] & 0xff) == 'W'
				&& (data[2] & 0xff) == 'M') {
			return DeviceType.WM5000P5;
		}

		// 7、WM5000L5设备
		if ((data[0] & 0xff) == '#' && (data[1] & 0xff) == 'W'
				&& (data[2] & 0xff) == 'M' && (data[3] & 0xff) == 'R') {
			int index = 6;
			// Bytes 7 to 11 all 0x55 and 12 to 14 all 0xAA mark a time request; length > 14
			// guarantees index 14 (index + 8) exists.
			if (length > 14 && (data[index + 1] & 0xff) == 0x55
					&& (data[index + 2] & 0xff) == 0x55
					&& (data[index + 3] & 0xff) == 0x55
					&& (data[index + 4] & 0xff) == 0x55
					&& (data[index + 5] & 0xff) == 0x55
					&& (data[index + 6] & 0xff) == 0xAA
					&& (data[index + 7] & 0xff) == 0xAA
					&& (data[index + 8] & 0xff) == 0xAA) {
				return DeviceType.TIMING;
			}

			return DeviceType.WM5000L5;
		}

		// 8、WM5000L设备
		if ((data[0] & 0xff) == '#' && (data[1] & 0xff) == 'W'
				&& (data[2] & 0xff) == 'M' && (data[3] & 0xff) == 'Z') {
			return DeviceType.WM5000L;
		}

		// 9、新协议设备
		if ((data[0] & 0xff) == 0xd5 && (data[1] & 0xff) == 0xd5) {

			return getNewDeviceType(data, slength);
		}

		// 10、PE设备
		if ((data[0] & 0xff) == '#' && (data[1] & 0xff) == 'W') {

			// Two ':' bytes anywhere are enough; the loop returns as soon as the second is seen.
			int count = 0;
			for (int i = 0; i < slength; i++) {
				if (data[i] == ':')
					count++;

				if (count >= 2)
					return DeviceType.WMPEPLUS;
			}
		}

		return DeviceType.UNKNOWN;
	}

	private DeviceType getNewDeviceType(byte[] data, int slength) {
		// 5、长度

		int length = ((data[2] & 0xff) + (data[3] & 0xff) * 256);
		// Layout: 0xD5 0xD5, little-endian payload length at bytes 2-3, payload from byte 4,
		// 2-byte checksum, then 0x0D 0x0A, so length + 8 bytes are needed; e.g. length 16 puts the
		// checksum at 20-21 and CR LF at 22-23.
		if (slength < length + 4 + 2 + 2) {
			return DeviceType.UNKNOWN;
		}

		// 6、结束符
		if ((data[0] & 0xff) == 0xd5 && (data[1] & 0xff) == 0xd5
				&& (data[length + 4 + 2 + 0] & 0xff) == 0x0d
				&& (data[length + 4 + 2 + 1] & 0xff) == 0x0a) {
		} else {
			return DeviceType.UNKNOWN;
		}

		// 7、时间戳
		int fromindex = length + 4 + 2;
		// The marker is the payload's last 12 bytes, six 0x55 then six 0xAA; it is tested before
		// the checksum, so a timing frame skips that check.
		if ((data[fromindex - 3] & 0xff) == 0xaa
				&& (data[fromindex - 4] & 0xff) == 0xaa
				&& (data[fromindex - 5] & 0xff) == 0xaa
				&& (data[fromindex - 6] & 0xff) == 0xaa
				&& (data[fromindex - 7] & 0xff) == 0xaa
				&& (data[fromindex - 8] & 0xff) == 0xaa
				&& (data[fromindex - 9] & 0xff) == 0x55
				&& (data[fromindex - 10] & 0xff) == 0x55
				&& (data[fromindex - 11] & 0xff) == 0x55
				&& (data[fromindex - 12] & 0xff) == 0x55
				&& (data[fromindex - 13] & 0xff) == 0x55
				&& (data[fromindex - 14] & 0xff) == 0x55) {
			return DeviceType.TIMING;
		}

		// 8、校验码
		int check = ((data[4 + length + 1] & 0xff) * 256 + (data[4 + length + 0] & 0xff));
		if (check == (verify(data, length, 0) & 0xffff)) {
		} else {
			return DeviceType.UNKNOWN;
		}

		// 9、返回设备类型
		int etype = (data[4] & 0xff) + (data[5] & 0xff) * 256;
		switch (etype) {
		case 0x0a:
		case 0x0b:
		case 0x0c:
			return DeviceType.WM5000P5;

		case 0x0d:
		case 0x0e:
		case 0x10:

		case 0x1001:
		case 0x1002:
		case 0x1003:
		case 0x1004:
		case 0x1005:
		case 0x1006:
		case 0x1007:
			return DeviceType.WM5000L5;

		default:
			return DeviceType.UNKNOWN;
		}
	}

	/**
	 * Plain unsigned byte sum of the payload starting at offset 4; e.g. bytes 1,2,255 -> 258.
	 * The frame's checksum holds only its low 16 bits.
	 */
	private int verify(byte[] lpData, int datalength, int index) {
		int v = 0;
		for (int i = index; i < datalength; i++) {
			v += (lpData[i + 4] & 0xff);
		}
		return v;
	}

	public final DeviceType getDevicetype() {
		return m_Devicetype;
	}

	public final byte[] getResponseBytes() {
		return m_ResponseBytes;
	}

	public final byte[] getResponseConfirm() {
		return new byte[] { 0x55, (byte) 0xDD };
	}

	private byte InttoBCD(int intNumber) {
		// Packs 0-99 as two BCD digits, e.g. 45 -> 4*16 + 5 = 0x45.
		return (byte) (intNumber / 10 * 16 + intNumber % 10);
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder("");

		if (data != null && length > 0) {
			sb.append(m_Devicetype.toString() + ":");

			for (int i = 0; i < length; i++) {
				sb.append(String.format(" %02X", data[i]));
			}
		}
		return sb.toString();
	}

	public final String getReaderNumber() {
		// device is never cleared, so after a TIMING, short or UNKNOWN frame these getters answer
		// for the last parsed model; before any, they give "" or 0.
		return null == device ? "" : device.getReaderNumber();
	}

	public final String getAgency() {
		return null == device ? "" : device.getAgency();
	}

	public final String getImei() {
		return null == device ? "" : device.getImei();
	}

	public int getProtocol() {
		return null == device ? 0 : device.getProtocol();
	}

	public int getReaderType() {
		return null == device ? 0 : device.getReaderType();
	}

}
