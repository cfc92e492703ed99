/*
 * Enumerates record kinds with integer codes 0 to 9; each constant's constructor registers it in a
 * lazily created map.
 */
package jwm.device.lib;

public enum RecordType {

	/**
	 * 定点打卡
	 */
	Normal(0),

	/**
	 * GPS追踪
	 */
	GPSTrail(1),

	/**
	 * GPS模式定点打卡
	 */
	GPSCheckPoint(2),

	/** 实时记录 */
	GPSPosition(3),

	/**
	 * GPS随机模式定点打卡
	 */
	GPSRandom(4),


	/**
	 * 未定义的GPS记录
	 */
	GPSUnknown(5),


	ManuAlarm(6),
	
	LowVoltage(7),
	
	CustomButton(8),

	UnKnown(9);


	private int intValue;

	private static java.util.HashMap<Integer, RecordType> mappings;

	private synchronized static java.util.HashMap<Integer, RecordType> getMappings() {
		if (null == mappings) {
			mappings = new java.util.HashMap<Integer, RecordType>();
		}
		return mappings;
	}

	private RecordType(int value) {
		intValue = value;
		getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * Returns null for any code outside 0 to 9; UnKnown (9) is a real constant, distinct from that
	 * null.
	 */
	public static RecordType forValue(int value) {
		return getMappings().get(value);
	}
}
