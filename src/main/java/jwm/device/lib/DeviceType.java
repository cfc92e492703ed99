/*
 * Enumerates hardware models, each with a fixed integer code; forValue maps a code back to its
 * constant, giving null for unlisted codes.
 */
package jwm.device.lib;

/**
 * 设备类型，设备硬件型号
 * 
 * 
 */
public enum DeviceType {

	/** 未知的设备类型 */
	UNKNOWN(0),

	/** WM5000L5设备类型 */
	WM5000L5(1),

	/** WM5000LT设备类型 */
	WM5000LT(2),

	/** WM5000LG设备类型(暂不支持) */
	WM5000LG(3),

	/** WM5000P5设备类型 */
	WM5000P5(4),

	/** 授时设备 */
	TIMING(5),

	/** WM5000L设备 */
	WM5000L(6),

	/** 本公司PE形式设备 */
	WMPEPLUS(7);

	private int intValue;

	private static java.util.HashMap<Integer, DeviceType> mappings;

	private synchronized static java.util.HashMap<Integer, DeviceType> getMappings() {
		if (null == mappings) {
			mappings = new java.util.HashMap<Integer, DeviceType>();
		}
		return mappings;
	}

	private DeviceType(int value) {
		intValue = value;
		// Lazy creation in getMappings is needed because each constant registers itself here
		// before any static initialiser could run.
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	public static DeviceType forValue(int value) {
		return getMappings().get(value);
	}
}
