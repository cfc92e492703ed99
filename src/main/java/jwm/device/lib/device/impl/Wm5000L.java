/*
 * Parses a memory dump from a WM5000L reader: a 6-byte header whose bytes 4 and 5 hold the reader
 * number in BCD, then fixed 12-byte records. A record is skipped when it is erased or when its
 * date fields are out of range. Otherwise it gets a read time and is decoded into a guard ID, an
 * address ID and either a voltage or an event list. parseData calls parse5000LData, which sets
 * m_ReaderNumber and hands off to parseLData, which in turn calls parse12Byte for each record.
 */
package jwm.device.lib.device.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jwm.device.lib.RecordType;
import jwm.device.lib.device.Record.WM5000LRecord;

public class Wm5000L extends Device<WM5000LRecord>{
	public Wm5000L(){
		
	}
	@Override
	public ArrayList<WM5000LRecord> parseData(byte[] data,int length){
    	
    	return parse5000LData(data,length);
    }
    
	private ArrayList<WM5000LRecord> parse5000LData(byte[] data,int length){
		// BCD decode: data[5] gives the high two digits and data[4] the low two, so 0x12, 0x34
		// gives 1234, stored as "1234".
		int intReaderNumber =(data[5] & 0xFF) / 16 * 10 +
                (data[5] & 0xFF) % 16;
		intReaderNumber = intReaderNumber * 100 +
		    ((data[4] & 0xFF) / 16 * 10 + (data[4] & 0xFF) % 16);
		intReaderNumber = (intReaderNumber < 0 ? 0 : intReaderNumber);
		m_ReaderNumber = String.format("%04d", intReaderNumber);
		
		int headLength = 6;
		return parseLData(data,length,headLength,12);
	}
	
	@SuppressWarnings("unused")
	private ArrayList<WM5000LRecord> parseLData(byte[] data,int length,int headLength,int DATALEN){
		// Whole records only; a trailing partial record is ignored. With length 42 and the 6-byte
		// header this gives 3 records.
		int recordcount = (Math.min(length, data.length) - headLength) / DATALEN;
		ArrayList<WM5000LRecord> dataList = new ArrayList<WM5000LRecord>();
        for (int i = 0; i < recordcount; i++)
        {
        	byte[] record = new byte[DATALEN];
        	System.arraycopy(data, headLength + DATALEN * i, record, 0, DATALEN);
        	
        	// A record whose first six bytes are all 0xFF is treated as an empty slot and skipped.
        	if ((record[0] & 0xFF) == 0xFF && (record[1] & 0xFF) == 0xFF && (record[2] & 0xFF) == 0xFF && (record[3] & 0xFF) == 0xFF && (record[4] & 0xFF) == 0xFF && (record[5] & 0xFF) == 0xFF)
            {
                continue;
            }

        	// Byte 5 is the month, 4 the day, 3 the hour and 2 the minute, read as plain binary.
        	// Records outside these ranges are dropped rather than turned into dates.
        	if ((record[5] & 0xFF) > 12 || (record[5] & 0xFF) < 1 || (record[4] & 0xFF) > 31 || (record[4] & 0xFF) < 1 || (record[3] & 0xFF) > 24 || (record[3] & 0xFF) < 0 || (record[2] & 0xFF) > 60 || (record[2] & 0xFF) < 0)
            {
                continue;
            }
        	
        	Date readTime = new Date(0);
            try
            {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                // Records carry no year, so the current year is used, moved back one when the
                // record's month is later than the current month. For example, a record from month
                // 12 read in the first month of the year is dated the previous year.
                if (month < record[5] - 1)
                    year--;

                // Seconds and milliseconds are forced to 0.
                cal.set(year, record[5] - 1, record[4], record[3], record[2], 0);
                cal.set(Calendar.MILLISECOND, 0);
                readTime = cal.getTime();
            }
            catch (Exception ex)
            {
                continue;
            }

            WM5000LRecord wmrecord = parse12Byte(record, readTime);
            dataList.add(wmrecord);
        }

        return dataList;
	}
	
	@SuppressWarnings("deprecation")
	private WM5000LRecord parse12Byte(byte[] record,Date readTime){
		String guid = "";
        String addr = "";
        String info = "";

        // The guard ID is bytes 1 then 0 in hex, so record[0]=0x34, record[1]=0x12 gives "1234".
        // The address is bytes 6 then 7.
        guid = String.format("%02X%02X", (record[1] & 0xFF), (record[0] & 0xFF));
        addr = String.format("%02X%02X", (record[6] & 0xFF), (record[7] & 0xFF));
        
        RecordType datatype = RecordType.Normal;

        // A zero in the last two bytes marks a voltage record whose value comes from ASCII digits
        // in bytes 6 to 8.
        if ((record[10] & 0xFF) == 0 && (record[11] & 0xFF) == 0)
        {
            // For bytes 0x33, 0x37, 0x35 this produces "3.75".
            info = String.format("%d.%d%d", (record[6] & 0xFF) - 0x30, (record[7] & 0xFF) - 0x30, (record[8] & 0xFF) - 0x30);               
            datatype = RecordType.LowVoltage;
        }
        else
        {
            // Bytes 8 to 11 form the event mask handed to GetEvents.
            byte[] ebs = new byte[4];
            ebs[0] = record[8];
            ebs[1] = record[9];
            ebs[2] = record[10];
            ebs[3] = record[11];

            info = GetEvents(ebs);

        }
        return new WM5000LRecord(datatype, guid, addr, readTime, info);
	}
	
}
