/*
 * Parses a frame whose header is colon-separated text followed by fixed-size binary records,
 * producing WMPEPlusRecord objects for GPS positions and checkpoints. The header sets the reader
 * number to its first two fields joined by a colon. The first record's type byte chooses 15- or
 * 16-byte records for the whole frame. Records with plausible time bytes and a type byte in one of
 * the handled groups are built, using getRecordType for the type. A frame with fewer than three
 * colon-separated parts returns an empty list.
 */
package jwm.device.lib.device.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jwm.device.lib.RecordType;
import jwm.device.lib.device.Record.WMPEPlusRecord;

public class WmPePlus extends Device<WMPEPlusRecord> {

	@Override
	public ArrayList<WMPEPlusRecord> parseData(byte[] data, int length) {
		ArrayList<WMPEPlusRecord> dataList=new ArrayList<WMPEPlusRecord>();
		int datalen=15;
		// The whole buffer is decoded with the default charset only to find the colons. headLength
		// counts characters, so it matches byte offsets only when the header decodes one character
		// per byte.
		String tmp=new String(data,0,length);
		String[] arr=tmp.split(":");
		String OEMCODE="",COMADDR="";
		if(arr.length>2){
			// The first field loses its first three characters. The header size is those 3 plus
			// both fields plus two colons, so a 6-character first field and a 2-character second
			// field give 3+3+2+2 = 10.
			OEMCODE=arr[0].substring(3);
			COMADDR=arr[1];
			this.m_ReaderNumber=OEMCODE+":"+COMADDR;
			int headLength=3+OEMCODE.length()+COMADDR.length()+2;
			byte sign=data[headLength];
			// Only the first record's type byte decides the record size for every record in the
			// frame.
			if(sign=='D'||sign=='E'||sign=='F')
				datalen=16;
			int recordcount=(length-headLength)/datalen;
			for(int i=0;i<recordcount;i++){
				sign=data[headLength+datalen*i+0];
				// The year byte must be 0-99 and bytes 4-6 (hour, minute, second) 0-60. Month and
				// day are not checked here, and failing records are dropped.
				if((data[headLength+datalen*i+1]<=99)
						&&(data[headLength+datalen*i+1]>=0)
						&&(data[headLength+datalen*i+4]<=60)
						&&(data[headLength+datalen*i+4]>=0)
						&&(data[headLength+datalen*i+5]<=60)
						&&(data[headLength+datalen*i+5]>=0)
						&&(data[headLength+datalen*i+6]<=60)
						&&(data[headLength+datalen*i+6]>=0)
				){
					Calendar calendar=Calendar.getInstance();
					calendar.set(Calendar.MILLISECOND, 0);
					String evestring="";
					String personid="00";
					String addrid="";
					int m,d;
					int eveindex=0;
					if(sign=='G'){
						// 月、日字节的高位存放事件序号
						eveindex=(((data[headLength+datalen*i+2]&0xff)&0xf0)>>4) + (((data[headLength+datalen*i+3]&0xff)&0x80)>>3);
					    eveindex+=1;
					    m=(data[headLength+datalen*i+2]&0xff)&0xf;
					    d=(data[headLength+datalen*i+3]&0xff)&0x7f;
					    calendar.set(2000+data[headLength+datalen*i+1],m-1,d,data[headLength+datalen*i+4],data[headLength+datalen*i+5],data[headLength+datalen*i+6]);
					}else{
						calendar.set(2000+data[headLength+datalen*i+1],data[headLength+datalen*i+2]-1,data[headLength+datalen*i+3],data[headLength+datalen*i+4],data[headLength+datalen*i+5],data[headLength+datalen*i+6]);
					}
					// Type 'A', 'B' and 'G' records with an hour below 8 are moved 8 hours later,
					// e.g. 03:00 becomes 11:00 the same day; later hours are left unchanged.
					if(data[headLength+datalen*i+4]<8&&(sign=='A'||sign=='B'||sign=='G')){
						calendar.add(Calendar.HOUR, 8);
					}
					Date gpstime=calendar.getTime();
					
					double lat=0,lng=0;
					// Position types read latitude from bytes 7-10 and longitude from 11-14. Type
					// bytes outside both case groups add no record.
					switch(sign){
					case 'A':
					case 'C':
					case 'D':
					case 'G':
						lat=getdd(data[headLength+datalen*i+7],
								data[headLength+datalen*i+8],
								data[headLength+datalen*i+9],
								data[headLength+datalen*i+10]);
						lng=getdd(data[headLength+datalen*i+11],
								data[headLength+datalen*i+12],
								data[headLength+datalen*i+13],
								data[headLength+datalen*i+14]);
						// 'D' takes the record's last byte as a two-digit hex person ID, while
						// other types keep "00".
						if(sign=='D')
							personid=String.format("%02X", data[headLength+datalen*i+datalen-1]&0xff);
						else if(sign=='G'){
							evestring=String.format("%d", eveindex);
						}
						
						dataList.add(new WMPEPlusRecord(getRecordType(sign), personid, "", gpstime, evestring, 
								lng, lat));
						break;
					case 'B':	//GPSCheckPoint
					case 'E':
					case 'F':
						// 'F' reads the two address bytes in order 7, 8, while 'B' and 'E' swap
						// them. Bytes 9-12 then go to GetEvents, and these records keep zero
						// coordinates.
						if(sign=='F')
							addrid=String.format("%02X%02X", data[headLength+datalen*i+7]&0xff,data[headLength+datalen*i+8]&0xff);
						else
							addrid=String.format("%02X%02X", data[headLength+datalen*i+8]&0xff,data[headLength+datalen*i+7]&0xff);
						byte[] chareve=new byte[4];
						for(int ii=0;ii<4;ii++)
							chareve[ii]=data[headLength+datalen*i+9+ii];
						evestring=GetEvents(chareve);
						dataList.add(new WMPEPlusRecord(getRecordType(sign), personid, addrid, gpstime, evestring, 
							lng, lat));
						break;
					}
					
				}
			}
		}
		
		return dataList;
	}
	
	
	/**
	 * Maps a type byte to a RecordType; unmapped bytes give null.
	 */
	private RecordType getRecordType(byte sign){
		switch(sign){
		case 'A':
			return RecordType.GPSTrail;
		case 'B':
			return RecordType.GPSCheckPoint;
		case 'C':
			return RecordType.GPSUnknown;
		case 'D':
			return RecordType.GPSTrail;
		case 'E':
			return RecordType.GPSCheckPoint ;
		case 'F':
			return RecordType.Normal;
		case 'G':
			return RecordType.GPSRandom;
		case 'I':
			return RecordType.GPSRandom;
		}
		return null;
	}
	
}
