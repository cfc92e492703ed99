/*
 * Parses a raw record dump from a patrol device into a list of WM5000LTRecord objects. parseData
 * picks one of two header formats by the sixth byte. Each header parser checks its signature and
 * stores the reader number in an inherited field; the newer format also stores agency text. It
 * then passes its header length to parseLTData, which slices the rest into 24-byte records. A
 * frame whose signature does not match yields null rather than an empty list.
 */
package jwm.device.lib.device.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jwm.device.lib.RecordType;
import jwm.device.lib.device.Record.WM5000LTRecord;

public class Wm5000LT extends Device<WM5000LTRecord>{
	/**
	 * Fixed size of one record after the header; trailing bytes short of a full record are
	 * ignored.
	 */
	private static final int DATALEN=24;
	
	@Override
	public ArrayList<WM5000LTRecord> parseData(byte[] data, int length) {
		// A sixth byte of 'T' selects the format with agency text. Anything else goes to the plain
		// parser, which only accepts a lowercase 't' there and otherwise returns null.
		if((data[5]&0xff)=='T')
			return parse5000LTData_agency(data,length);	
		return parse5000LTData(data,length);
	}
	/**
	 * 解析新版的5000LT记录，带有机构代码及序列号
	 */
	private ArrayList<WM5000LTRecord> parse5000LTData_agency(byte[] data,
			int length) {
		if((data[0]&0xff)=='#'&&(data[1]&0xff)=='J'
				&&(data[2]&0xff)=='W'&&(data[3]&0xff)=='M'
				&&(data[4]&0xff)=='L'&&(data[5]&0xff)=='T'){
			// Big-endian reader number from bytes 6-9; a value with the top bit set goes negative
			// and is clamped to 0. Example: 00 00 01 02 gives 258, formatted as "000258".
			int intReaderNumber=((data[6]&0xff)<<24)+((data[7]&0xff)<<16)+((data[8]&0xff)<<8)+(data[9]&0xff);
			intReaderNumber=intReaderNumber<0?0:intReaderNumber;
			this.m_ReaderNumber=String.format("%06d", intReaderNumber);
			// The agency length is a signed byte, so a value above 127 reads as negative and
			// returns null. Text that would run past length or the array end also returns null.
			int agencyLength=data[10];
			if(agencyLength<0||11+agencyLength>Math.min(length, data.length))
				return null;
			byte[] agency=new byte[agencyLength];
			System.arraycopy(data, 11, agency, 0, agencyLength);
			this.m_Agency=new String(agency);
			// The header is 11 fixed bytes plus the agency text, so 3 agency bytes put the first
			// record at offset 14.
			int headLength=11+agencyLength;
			return this.parseLTData(data, length, headLength);
		}
		return null;
	}
	/**
	 * 解析普通记录，仅解析LT记录
	 */
	private ArrayList<WM5000LTRecord> parse5000LTData(byte[] data,int length) {
		if((data[0]&0xff)=='#'&&(data[1]&0xff)=='J'
				&&(data[2]&0xff)=='W'&&(data[3]&0xff)=='M'
				&&(data[4]&0xff)=='L'&&(data[5]&0xff)=='t'){
			int intReaderNumber=((data[6]&0xff)<<24)+((data[7]&0xff)<<16)+((data[8]&0xff)<<8)+(data[9]&0xff);
			intReaderNumber=intReaderNumber<0?0:intReaderNumber;
			this.m_ReaderNumber=String.format("%06d", intReaderNumber);
			int headLength=10;//6+4
			return this.parseLTData(data, length, headLength);
		}
		return null;
	}
	/**
	 * 解析LT记录数据，生成LT记录
	 * @return 记录列表
	 */
	private ArrayList<WM5000LTRecord> parseLTData(byte[] data,int length,int headlength){
		// Integer division drops a partial tail: length 62 with a 10-byte header gives 52/24 = 2
		// records.
		int recordcount=(length-headlength)/DATALEN;
		byte[] record;
		int i;
		String guardID,addressID,information;
		Date readTime;
		Calendar cal;
		RecordType dataType;
		
		ArrayList<WM5000LTRecord> dataList=new ArrayList<WM5000LTRecord>();
		for(i=0;i<recordcount;i++){
			record=new byte[DATALEN];
			System.arraycopy(data, headlength+DATALEN*i, record, 0, DATALEN);
			// Records whose first six bytes are all 0xff are skipped, as are records whose date
			// bytes fall outside the ranges checked below.
			if((record[0]&0xff)==0xff&&(record[1]&0xff)==0xff
				&&(record[2]&0xff)==0xff&&(record[3]&0xff)==0xff
				&&(record[4]&0xff)==0xff&&(record[5]&0xff)==0xff){
				continue;
			}else if((record[6]&0xff)>99||((record[6]&0xff)<0)||		//年
					(record[5]&0xff)>12||((record[5]&0xff)<1)||		//月
					(record[4]&0xff)>31||((record[4]&0xff)<1)||		//日
					(record[3]&0xff)>24||((record[3]&0xff)<0)||		//时
					(record[2]&0xff)>60||((record[2]&0xff)<0)||		//分
					(record[1]&0xff)>60||((record[1]&0xff)<0)){		//秒
				continue;
			}
			try{
				readTime=new Date(0);
				cal=Calendar.getInstance();
				// The date runs from seconds at byte 1 up to a two-digit year at byte 6. The year
				// is offset from 2000 and the month made zero-based, in the default time zone.
				cal.set(2000+record[6],record[5]-1,record[4], record[3], record[2], record[1] );
				cal.set(Calendar.MILLISECOND, 0);
				readTime=cal.getTime();
			}catch(Exception e){
				continue;
			}
			// Guard and address IDs come from bytes 7-12 and 13-18 as 12-digit uppercase hex.
			guardID=String.format("%02X%02X%02X%02X%02X%02X",
					(record[7]&0xff),(record[8]&0xff),(record[9]&0xff),(record[10]&0xff),(record[11]&0xff),(record[12]&0xff));
			addressID=String.format("%02X%02X%02X%02X%02X%02X",
					(record[13]&0xff),(record[14]&0xff),(record[15]&0xff),(record[16]&0xff),(record[17]&0xff),(record[18]&0xff));
			
			dataType=RecordType.Normal;
			information="";
			// Type codes not listed here keep the Normal type and empty information.
			switch(record[0]&0xff){
			case 'A':
				byte[]ebs=new byte[4];
				ebs[0]=record[19];
				ebs[1]=record[20];
				ebs[2]=record[21];
				ebs[3]=record[22];
				information=GetEvents(ebs);
				
				break;
			case 'B':
				dataType=RecordType.ManuAlarm;
				information="MANUALALARM";
				break;
			case 'D':
				dataType=RecordType.CustomButton;
				information="CUSTOMBUTTON";
				break;
			// Low-voltage records read bytes 13-15 as ASCII digits, so '3','7','5' becomes "3.75",
			// and the address is blanked to zeros.
			case 'C':
				dataType=RecordType.LowVoltage;
				addressID="000000000000";
				information=String.format("%d.%d%d", 
						(record[13]&0xff)-0x30,
						(record[14]&0xff)-0x30, 
						(record[15]&0xff)-0x30);
				break;
			}
			dataList.add(new WM5000LTRecord(dataType, guardID, addressID, readTime, information));
		}
		return dataList;
	}

}
