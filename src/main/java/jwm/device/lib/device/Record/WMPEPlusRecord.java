/*
 * Record that adds a longitude and latitude to the common read fields. The constructor takes
 * longitude before latitude and stores each in its own private field. The getters return them
 * unchanged, and everything else lives in the base Record.
 */
package jwm.device.lib.device.Record;

import java.util.Date;

import jwm.device.lib.Record;
import jwm.device.lib.RecordType;

public class WMPEPlusRecord extends Record {
	public WMPEPlusRecord(RecordType recordType, 
			String guardID, 
			String addressID, 
			Date readTime, 
			String information	,double longitude,double latitude){
		
				this.recordtype = recordType;
				this.guardID = guardID;
				this.addressID = addressID;
				this.readTime = readTime;
				this.information = information;
				this.latitude = latitude;
				this.longitude = longitude;
    }
    
		private double longitude;
		private double latitude;
		
	public final double getLongitude(){
		return this.longitude;
	}
	
	public final double getLatitude(){
		return this.latitude;
	}
}
