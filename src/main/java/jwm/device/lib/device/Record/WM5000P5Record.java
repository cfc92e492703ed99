/*
 * Record that carries a position fix alongside the common read fields: type, guard and address
 * IDs, read time and information. Both constructors fill the inherited fields the same way. The
 * first also takes speed and satellite count, while the second stores 0 for both. A zero from
 * getSpeed or getSatellites can therefore mean either that no such data was supplied or that the
 * value really was zero.
 */
package jwm.device.lib.device.Record;

import java.util.Date;

import jwm.device.lib.Record;
import jwm.device.lib.RecordType;

public class WM5000P5Record extends Record {
	public WM5000P5Record(RecordType recordType, 
			String guardID, 
			String addressID, 
			Date readTime, 
			String information	,double longitude,double latitude,double speed,int satellites){
		
				this.recordtype = recordType;
				this.guardID = guardID;
				this.addressID = addressID;
				this.readTime = readTime;
				this.information = information;
				this.latitude = latitude;
				this.longitude = longitude;
				this.speed = speed;
				this.satellites = satellites;
    }
	
	public WM5000P5Record(RecordType recordType, 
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
				this.speed = 0;
				this.satellites = 0;
    }
    
		private double longitude;
		private double latitude;
		private double speed;
		private int satellites;
		
	public final double getLongitude(){
		return this.longitude;
	}
	
	public final double getLatitude(){
		return this.latitude;
	}
	
	public final double getSpeed(){
		return this.speed;
	}
	
	public final int getSatellites(){
		return this.satellites;
	}
}
