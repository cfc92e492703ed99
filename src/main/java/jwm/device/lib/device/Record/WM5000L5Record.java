/*
 * Record for one WM5000L5 read. The constructor stores the record type, guard and address IDs,
 * read time and information text in the inherited Record fields.
 */
package jwm.device.lib.device.Record;

import java.util.Date;

import jwm.device.lib.Record;
import jwm.device.lib.RecordType;

public class WM5000L5Record extends Record {
	public WM5000L5Record(RecordType recordType, 
			String guardID, 
			String addressID, 
			Date readTime, 
			String information){
		this.recordtype = recordType;
		this.guardID = guardID;
		this.addressID = addressID;
		this.readTime = readTime;
		this.information = information;
	}
}
