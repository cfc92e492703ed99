/*
 * Holds one read record (type, guard and address IDs, read time, free text) and prints it by
 * reflection. toString walks the declared fields of the runtime class and every superclass and
 * fetches each value through a matching public getter, so a subclass's fields appear as long as it
 * exposes getX methods.
 */
package jwm.device.lib;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * 这个类是所有记录的基类记录
 * 
 * 
 *
 */
public class Record {

	/**
	 * Leaves recordtype Normal, readTime at the epoch and the string fields null.
	 */
	public Record() {

	}

	public Record(RecordType recordType, String guardID, String addressID,
			Date readTime, String information) {
		this.recordtype = recordType;
		this.guardID = guardID;
		this.addressID = addressID;
		this.readTime = readTime;
		this.information = information;
	}

	protected String guardID;

	public final String getGuardID() {
		return guardID;
	}

	protected String addressID;

	public final String getAddressID() {
		return addressID;
	}

	protected Date readTime = new Date(0);

	/**
	 * 读取时间（默认为1970-01-01）
	 * 
	 * @return
	 */
	public final Date getReadTime() {
		return readTime;
	}

	protected RecordType recordtype = RecordType.Normal;

	/**
	 * 记录类型
	 * 
	 * @return
	 */
	public final RecordType getRecordtype() {
		return recordtype;
	}

	protected String information;

	public final String getInformation() {
		return information;
	}

	/**
	 * 通过属性名获取属性的值
	 * 
	 * @param fieldName
	 *            属性名
	 * @param object
	 *            获取值的对象
	 * @return 属性的值
	 */
	private Object getFieldValueByName(String fieldName, Object object) {
		try {
			// Builds the getter name from the field name, e.g. guardID -> getGuardID; a field with
			// no such public no-arg method, or whose getter throws, yields null.
			String firstLetter = fieldName.substring(0, 1).toUpperCase();
			String getter = "get" + firstLetter + fieldName.substring(1);
			Method method = object.getClass().getMethod(getter);
			return method.invoke(object);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		String str = "";

		// Fields declared on the runtime class and on each of its superclasses are listed.
		for (Class<?> c = this.getClass(); c != null; c = c.getSuperclass())
		for (Field f : c.getDeclaredFields()) {
			str += String
					.format("%s:%s;", f.getName(),
							getFieldValueByName(f.getName(), this));
		}
		return str;
	}
}
