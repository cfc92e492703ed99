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
		String tmp=new String(data,0,length);
		String[] arr=tmp.split(":");
		String OEMCODE="",COMADDR="";
		if(arr.length>2){
			OEMCODE=arr[0].substring(3);
			COMADDR=arr[1];
			this.m_ReaderNumber=OEMCODE+":"+COMADDR;
			int wm=3+OEMCODE.length()+COMADDR.length()+2;
			byte sign=data[wm];
			if(sign=='D'||sign=='E'||sign=='F')
				datalen=16;
			int recordcount=(length-wm)/datalen;
			for(int i=0;i<recordcount;i++){
				sign=data[wm+datalen*i+0];
				if((data[wm+datalen*i+1]<=99)
						&&(data[wm+datalen*i+1]>=0)
						&&(data[wm+datalen*i+4]<=60)
						&&(data[wm+datalen*i+4]>=0)
						&&(data[wm+datalen*i+5]<=60)
						&&(data[wm+datalen*i+5]>=0)
						&&(data[wm+datalen*i+6]<=60)
						&&(data[wm+datalen*i+6]>=0)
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
						eveindex=(((data[wm+datalen*i+2]&0xff)&0xf0)>>4) + (((data[wm+datalen*i+3]&0xff)&0x80)>>3);
					    eveindex+=1;
					    m=(data[wm+datalen*i+2]&0xff)&0xf;
					    d=(data[wm+datalen*i+3]&0xff)&0x7f;
					    calendar.set(2000+data[wm+datalen*i+1],m-1,d,data[wm+datalen*i+4],data[wm+datalen*i+5],data[wm+datalen*i+6]);
					}else{
						calendar.set(2000+data[wm+datalen*i+1],data[wm+datalen*i+2]-1,data[wm+datalen*i+3],data[wm+datalen*i+4],data[wm+datalen*i+5],data[wm+datalen*i+6]);
					}
					if(data[wm+datalen*i+4]<8&&(sign=='A'||sign=='B'||sign=='G')){
						calendar.add(Calendar.HOUR, 8);
					}
					Date gpstime=calendar.getTime();
					
					double lat=0,lng=0;
					switch(sign){
					case 'A':
					case 'C':
					case 'D':
					case 'G':
						lat=getdd(data[wm+datalen*i+7],
								data[wm+datalen*i+8],
								data[wm+datalen*i+9],
								data[wm+datalen*i+10]);
						lng=getdd(data[wm+datalen*i+11],
								data[wm+datalen*i+12],
								data[wm+datalen*i+13],
								data[wm+datalen*i+14]);
						if(sign=='D')
							personid=String.format("%02X", data[wm+datalen*i+datalen-1]&0xff);
						else if(sign=='G'){
							evestring=String.format("%d", eveindex);
						}
						
						dataList.add(new WMPEPlusRecord(getRecordType(sign), personid, "", gpstime, evestring, 
								lng, lat));
						break;
					case 'B':	//GPSCheckPoint
					case 'E':
					case 'F':
						if(sign=='F')
							addrid=String.format("%02X%02X", data[wm+datalen*i+7]&0xff,data[wm+datalen*i+8]&0xff);
						else
							addrid=String.format("%02X%02X", data[wm+datalen*i+8]&0xff,data[wm+datalen*i+7]&0xff);
						byte[] chareve=new byte[4];
						for(int ii=0;ii<4;ii++)
							chareve[ii]=data[wm+datalen*i+9+ii];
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
