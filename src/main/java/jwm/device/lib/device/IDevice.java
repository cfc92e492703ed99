/*
 * Contract for turning a device's raw bytes into records, plus identity fields read from the
 * header.
 */
package jwm.device.lib.device;

import java.util.ArrayList;

public interface IDevice<T> {
	ArrayList<T> parseData(byte[] data,int length);
	String getImei();
	String getReaderNumber();
	String getAgency();
	int getProtocol();
	int getReaderType();
}
