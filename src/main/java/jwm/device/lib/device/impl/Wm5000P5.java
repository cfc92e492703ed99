/*
 * Parses GPS patrol device dumps into WM5000P5Record lists. It handles an older frame starting
 * with "*WM" and a newer frame whose header carries a protocol type, an optional IMEI and agency
 * text. Both header parsers store the reader number in an inherited field, and the newer one also
 * stores the IMEI and agency. They then pass the header length and record size, 19 or 24 bytes, to
 * parseP5Data. That loop validates each record's date, builds the timestamp and hands field
 * decoding to parse19Byte or parse24Byte by record size.
 */
package jwm.device.lib.device.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jwm.device.lib.RecordType;
import jwm.device.lib.device.Record.WM5000P5Record;

public class Wm5000P5 extends Device<WM5000P5Record> {

	@Override
	public ArrayList<WM5000P5Record> parseData(byte[] data, int length) {
		// Any frame not starting with "*WM" is treated as the newer protocol, with no further
		// signature check.
		if((data[0]&0xff)=='*'&&(data[1]&0xff)=='W'
				&&(data[2]&0xff)=='M')
			return parse5000P5Data(data,length);
		else 
			return parseNewProtocol(data,length);
	}

	private ArrayList<WM5000P5Record> parse5000P5Data(byte[] data, int length) {
		// Old frames have a big-endian reader number in bytes 3-6, a 7-byte header and 19-byte
		// records.
		long intReaderNumber=((data[3]&0xff)<<24)+((data[4]&0xff)<<16)+((data[5]&0xff)<<8)+(data[6]&0xff);
		intReaderNumber=intReaderNumber<0?0:intReaderNumber;
		this.m_ReaderNumber=String.format("%06d", intReaderNumber);
		int headLength=7;
		int DATALEN=19;
		return parseP5Data(data,length,headLength,DATALEN);
	}
	
	private ArrayList<WM5000P5Record> parseP5Data(byte[] data,int length,int headlength,int DATALEN){
		int recordcount=(length-headlength)/DATALEN;
		byte[] record;
		int i;
		Date readTime;
		Calendar cal;
		
		ArrayList<WM5000P5Record> dataList=new ArrayList<WM5000P5Record>();
		for(i=0;i<recordcount;i++){
			record=new byte[DATALEN];
			System.arraycopy(data, headlength+DATALEN*i, record, 0, DATALEN);
			
			// In 24-byte records the six date bytes sit four places earlier (bytes 1-6) than in
			// 19-byte records (bytes 5-10), so every date index subtracts dec.
			int dec=DATALEN==24?4:0;
			
			if(DATALEN==24){
				// The protocol type is read again from the frame header at the offsets
				// parseNewProtocol uses, including the shift for a leading 0x0a. Types 3 and 4
				// need their record bytes reordered before the date can be read.
				int index=data[0]==0x0a?1:0;
				int protocol=(data[6+index]&0xff)+(data[6+index+1]&0xff)*256;				
				if(protocol==3||protocol==4){
					record=adjustRecord(record);
				}
			}
			
			// A year byte of 0xff marks an empty slot.
			if((record[5-dec]&0xff)==0xff)			//继续判断下一条
				continue;
			// Type codes below 'D', such as 'A', 'B' and 'C', must carry a full valid date. Later
			// codes may have a zero month or day.
			if((record[0]&0xff)<'D'){
				if((record[5-dec]&0xff)>99||((record[5-dec]&0xff)<0)||		//年
					(record[6-dec]&0xff)>12||((record[6-dec]&0xff)<=0)||		//月
					(record[7-dec]&0xff)>31||((record[7-dec]&0xff)<=0)||		//日
					(record[8-dec]&0xff)>24||((record[8-dec]&0xff)<0)||		//时
					(record[9-dec]&0xff)>60||((record[9-dec]&0xff)<0)||		//分
					(record[10-dec]&0xff)>60||((record[10-dec]&0xff)<0)){		//秒
					continue;
				}
			}
			try{
				
				// Only codes from 'D' up can reach here with a zero month or day. Such a record is
				// stamped with the current time instead of a device time, so month 0 on a 'D'
				// record gives the parse time.
				if((record[6-dec]&0xff)==0||(record[7-dec]&0xff)==0){
					readTime=new Date();
				}else{
					readTime=new Date(0);
					cal=Calendar.getInstance();
					// Records that do carry a date are checked again, this time also rejecting
					// year 0.
					if((record[5-dec]&0xff)>99||((record[5-dec]&0xff)<=0)||		//年
						(record[6-dec]&0xff)>12||((record[6-dec]&0xff)<=0)||		//月
						(record[7-dec]&0xff)>31||((record[7-dec]&0xff)<=0)||		//日
						(record[8-dec]&0xff)>24||((record[8-dec]&0xff)<0)||		//时
						(record[9-dec]&0xff)>60||((record[9-dec]&0xff)<0)||		//分
						(record[10-dec]&0xff)>60||((record[10-dec]&0xff)<0)){		//秒
						continue;
					}
					// The year is two digits past 2000 and the month becomes zero-based; the
					// Calendar uses the default time zone.
					cal.set(2000+(record[5-dec]&0xff),(record[6-dec]&0xff)-1,record[7-dec]&0xff, record[8-dec]&0xff, record[9-dec]&0xff, record[10-dec]&0xff );
					cal.set(Calendar.MILLISECOND, 0);
					readTime=cal.getTime();
				}
			}catch(Exception e){
				continue;
			}
			if(DATALEN==24)
				dataList.add(parse24Byte(record,readTime));
			else 
				dataList.add(parse19Byte(record,readTime));
		}
		return dataList;
	}
	
	/**
	 * 解析19字节记录
	 */
	private WM5000P5Record parse19Byte(byte[] record,Date readTime){
		String guardID,addressID,information;
		RecordType dataType;
		double longitude,latitude;
		int dt;//datatype
		
		// The 19-byte layout puts the type at 0, a four-byte guard ID at 1-4 and the date at 5-10.
		// Two four-byte groups at 11-14 and 15-18 mean different things by type.
		guardID=String.format("%02X%02X%02X%02X",
				(record[1]&0xff),(record[2]&0xff),(record[3]&0xff),(record[4]&0xff));
		addressID="00000000";
		dataType=RecordType.Normal;
		information="";
		longitude=0;
		latitude=0;
		
		dt=record[0]&0xff;
		switch(dt){
		case 'A':
		case 'F':
			// For 'A' and 'F' the first group is latitude and the second longitude.
			latitude=getdd(record[11],record[12],record[13],record[14]);
			longitude=getdd(record[15],record[16],record[17],record[18]);
			if(dt=='A'){
				dataType=RecordType.GPSTrail;
			}else{
				dataType=RecordType.GPSPosition;
			}
			break;
		// 'B' becomes a checkpoint while 'C' keeps Normal. Both read the first group as a hex
		// address and pass the second to GetEvents.
		case 'B':
		case 'C':
			if((record[0]&0xff)=='B'){
				dataType=RecordType.GPSCheckPoint;	
			}
			addressID=String.format("%02X%02X%02X%02X",
					(record[11]&0xff),(record[12]&0xff),(record[13]&0xff),(record[14]&0xff));
			byte[] ebs=new byte[4];
			ebs[0]=record[15];
			ebs[1]=record[16];
			ebs[2]=record[17];
			ebs[3]=record[18];
			information=GetEvents(ebs);
			break;
		case 'D':
			dataType=RecordType.LowVoltage;
			// Battery voltage comes from ASCII digits in bytes 1-3, e.g. '4','1','2' gives "4.12";
			// the guard ID is replaced by zeros.
			information=String.format("%d.%d%d", 
					(record[1]&0xff)-0x30,
					(record[2]&0xff)-0x30, 
					(record[3]&0xff)-0x30);
			latitude=getdd(record[11],record[12],record[13],record[14]);
			longitude=getdd(record[15],record[16],record[17],record[18]);
			guardID="00000000";
			break;
		case 'Z':
		case 'E':
			dataType=RecordType.ManuAlarm;
			latitude=getdd(record[11],record[12],record[13],record[14]);
			longitude=getdd(record[15],record[16],record[17],record[18]);
			information="MANUALALARM";
			// 'Z' differs from 'E' only in its information text.
			if(dt=='Z')
				information="MANUALALARM1";
			break;
		case 'G':
		case 'H':
		case 'I':
			dataType=RecordType.CustomButton;
			latitude=getdd(record[11],record[12],record[13],record[14]);
			longitude=getdd(record[15],record[16],record[17],record[18]);
			if(dt=='G')
				information="LEFTBUTTON";
			else if(dt=='H')
				information="RIGHTBUTTON";
			else 
				information="DOUBLEBUTTON";
			guardID="00000000";
			break;
		}

		
		return new WM5000P5Record(dataType, guardID, addressID, readTime, information
				,longitude, latitude);
	}
	
	/**
	 * 转置字节，对应于P3,P4
	 */
	private byte[] adjustRecord(byte[] record) {
		// Keeps the type byte, moves bytes 7-23 to 1-17 and bytes 1-6 to 18-23. The caller then
		// reads the date from positions 1-6, which now hold the bytes that arrived at 7-12.
		byte[] tmp=new byte[24];
		tmp[0]=record[0];//记录类型
		System.arraycopy(record, 7, tmp, 1, 17);
		System.arraycopy(record, 1, tmp, 18, 6);
		return tmp;
	}
	/**
	 * 解析24字节记录
	 */
	private WM5000P5Record parse24Byte(byte[] record,Date readTime){
		String guardID,addressID,information;
		RecordType dataType;
		double longitude,latitude;
		double speed;
		int satellites;
		// After any reordering, the 24-byte layout is: date 1-6, longitude 7-10, latitude 11-14,
		// big-endian speed 15-16, satellites 17 and a five-byte guard ID at 19-23. Longitude comes
		// before latitude here, the reverse of the 19-byte layout.
		guardID=String.format("%02X%02X%02X%02X%02X",
				(record[19]&0xff),(record[20]&0xff),(record[21]&0xff),
				(record[22]&0xff),(record[23]&0xff));
		addressID="0000000000";
		dataType=RecordType.Normal;
		information="";
		longitude=0;
		latitude=0;
		speed=0;
		satellites=0;
		
		longitude=getdd(record[7],record[8],record[9],record[10]);
		latitude=getdd(record[11],record[12],record[13],record[14]);
		speed=(record[15]&0xff)*256+(record[16]&0xff);
		// Speed is the raw value times 1.852 divided by 100, so raw 1000 gives 18.52.
		speed=1.852*speed/100.0;
		satellites=record[17]&0xff;
		
		int dt=record[0]&0xff;
		// Codes not listed keep Normal with empty information but still carry the decoded
		// position, speed and satellites.
		switch(dt){
		case 'A':
		case 'F':
			if(dt=='A'){
				dataType=RecordType.GPSTrail;
			}else{
				dataType=RecordType.GPSPosition;
			}
			break;
		// Checkpoint records read bytes 8-12 as a hex address and 15-18 as events, which overlap
		// the position fields. Position, speed and satellites are therefore reset to zero.
		case 'B':
		case 'C':
			if((record[0]&0xff)=='B'){
				dataType=RecordType.GPSCheckPoint;	
			}
			addressID=String.format("%02X%02X%02X%02X%02X",
					(record[8]&0xff),(record[9]&0xff),(record[10]&0xff),(record[11]&0xff),(record[12]&0xff));
			byte[] ebs=new byte[4];
			ebs[0]=record[15];
			ebs[1]=record[16];
			ebs[2]=record[17];
			ebs[3]=record[18];
			information=GetEvents(ebs);
			longitude=0;
			latitude=0;
			speed=0;
			satellites=0;
			break;
		case 'D':
			dataType=RecordType.LowVoltage;
			// Voltage digits come from bytes 18-20, which overlap the guard ID bytes, so the guard
			// ID is zeroed.
			information=String.format("%d.%d%d", 
					(record[18]&0xff)-0x30,
					(record[19]&0xff)-0x30, 
					(record[20]&0xff)-0x30);
			guardID="0000000000";
			break;
		case 'E':
			dataType=RecordType.ManuAlarm;
			information="MANUALALARM";
			break;
		}

		
		return new WM5000P5Record(dataType, guardID, addressID, readTime, information
				,longitude, latitude,speed,satellites);
	}

	/**
	 * 解析新协议数据
	 */
	private ArrayList<WM5000P5Record> parseNewProtocol(byte[] data, int datalength) {
		// A leading 0x0a shifts every header field one byte to the right.
		int index=0;
		if(data[0]==0x0a)
			index++;
		// The protocol type is little-endian in bytes 6-7. The reader number is big-endian in
		// bytes 8-11 and clamped to 0 if negative.
		int ptype=(data[0+6+index]&0xff)+(data[1+6+index]&0xff)*256;
		int intReaderNumber=((data[0+8+index]&0xff)<<24)+((data[1+8+index]&0xff)<<16)
				+((data[2+8+index]&0xff)<<8)+(data[3+8+index]&0xff);
		intReaderNumber=intReaderNumber<0?0:intReaderNumber;
		this.m_ReaderNumber=String.format("%06d", intReaderNumber);
		int imei_length=0;
		// Types 1 and up carry a signed IMEI length byte at offset 12, followed by that many
		// bytes. Afterwards imei_length also counts the length byte itself, so it adds straight
		// onto the header size.
		if(ptype>=1){
			imei_length=data[12+index];
			if(imei_length<0||12+index+1+imei_length>Math.min(datalength, data.length))
				return null;
			if(imei_length>0){
				byte[] imei=new byte[imei_length];
				System.arraycopy(data, 12+index+1, imei, 0, imei_length);
				this.m_Imei=new String(imei);
			}
			imei_length+=1;
		}
		int agency_length=0;
		// Type 4 adds an unsigned agency length byte and its text after the IMEI. Each step
		// returns null if it would pass datalength or the array end.
		if(ptype==4){//agency only for ptype 4
			if(12+index+imei_length>=Math.min(datalength, data.length))
				return null;
			agency_length=(data[12+index+imei_length])&0xff;
			if(12+index+imei_length+1+agency_length>Math.min(datalength, data.length))
				return null;
			byte[] agency=new byte[agency_length];
			System.arraycopy(data, 12+index+imei_length+1, agency, 0,agency_length);
			this.m_Agency=new String(agency);
		}
			
		// Example header size: no 0x0a, type 4, a 15-byte IMEI and a 5-byte agency give 12+16+5+1
		// = 34. Types 1 and 5 use 19-byte records and types 2 to 4 use 24-byte records; type 0 or
		// any other value returns null.
		switch(ptype){
		case 0:
			break;
		case 1:
		case 5:
			return parseP5Data(data,datalength,12+index+imei_length,19);
		case 2:
		case 3:
			return parseP5Data(data, datalength, 12+index+imei_length, 24);
		case 4:
			return parseP5Data(data, datalength, 12+index+imei_length+agency_length+1, 24);
		default:
				break;
		}
		return null;
	}
	
}
