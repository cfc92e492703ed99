/*
 * Parses data from a WM5000L5-family reader, which arrives in one of four layouts. parseData picks
 * the layout from the leading bytes. Each path stores the reader number (and, where present,
 * agency, IMEI, product type and protocol number) in the inherited fields, then passes the header
 * length and record size to parseL5Data. That method splits the rest into 12- or 24-byte records,
 * dates each one, and decodes it with parse12Byte or parse24Byte. parseNewProtocol also sets
 * protocolType, which parse24Byte reads to choose ID formats and labels, so results depend on
 * earlier calls on the same instance.
 */
package jwm.device.lib.device.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jwm.device.lib.RecordType;
import jwm.device.lib.device.Record.WM5000L5Record;

public class Wm5000L5 extends Device<WM5000L5Record>{
	public Wm5000L5(){
		
	}
		
	@Override
	public ArrayList<WM5000L5Record> parseData(byte[] data,int length){
    	
        if((data[0] & 0xFF) == 0x23 && 
        	(data[1] & 0xFF) == 0x4A &&
        	(data[2] & 0xFF) == 0x57 &&
        	(data[3] & 0xFF) == 0x4D &&
        	(data[4] & 0xFF) == 0x4C &&
        	(data[5] & 0xFF) == 0x36){
        	// A six-byte signature ending in 0x36 means a reader-number-plus-agency header
        	// followed by 12-byte records.
        	return parse5000L5Data_agency(data,length);
        }else if((data[0] & 0xFF) == 0x23 && 
                	(data[1] & 0xFF) == 0x4A &&
                	(data[2] & 0xFF) == 0x57 &&
                	(data[3] & 0xFF) == 0x4D &&
                	(data[4] & 0xFF) == 0x4C &&
                	(data[5] & 0xFF) == 0x35){
                // The same signature ending in 0x35 means a 10-byte header followed by 24-byte
                // records.
                return parse5000L5Data(data,length);
        }else if((data[0] & 0xFF) == 0x23 && 
                	(data[1] & 0xFF) == 0x57 &&
                	(data[2] & 0xFF) == 0x4D &&
                	(data[3] & 0xFF) == 0x52){
                // A four-byte signature means an 8-byte header followed by 12-byte records.
                return parse5000L3Data(data,length);
                
        }else{
        	// Anything else is read as the newer layout, whose header declares its own protocol
        	// number.
        	return parseNewProtocol(data,length);
        }
        
    }
	
    private ArrayList<WM5000L5Record> parse5000L5Data_agency(byte[] data,int length){
    	
    	if((data[0] & 0xFF) == 0x23 && 
    	(data[1] & 0xFF) == 0x4A &&
    	(data[2] & 0xFF) == 0x57 &&
    	(data[3] & 0xFF) == 0x4D &&
    	(data[4] & 0xFF) == 0x4C &&
    	(data[5] & 0xFF) == 0x36){
	        // Big-endian bytes 6 to 9. A value with the top bit set overflows to negative and is
	        // clamped to 0 below. %06d pads short numbers, so 1234 becomes "001234".
	        int intReaderNumber = ((data[6] & 0xFF) << 24) +
	                    ((data[7] & 0xFF) << 16) +
	                    ((data[8] & 0xFF) << 8) +
	                    (data[9] & 0xFF);
	
	        intReaderNumber = (intReaderNumber < 0 ? 0 : intReaderNumber);
	
	        m_ReaderNumber = String.format("%06d", intReaderNumber);
	        
	        // Byte 10 is read as a signed length, so values above 127 come out negative and return
	        // null. Otherwise the agency bytes start at offset 11 and are decoded with the
	        // platform default charset.
	        int agencyLength = data[10];
	        if(agencyLength < 0 || 11 + agencyLength > data.length){
	        	return null;
	        }
	        byte[] agency = new byte[agencyLength];
	        System.arraycopy(data, 11, agency, 0, agencyLength);
	        m_Agency = new String(agency);
	
	        // Records start right after the agency text.
	        int headLength = 11 + agencyLength;
	
	        return parseL5Data(data,length,headLength,12);
    	}
    	    	
    	return null;
    }
    
    private ArrayList<WM5000L5Record> parse5000L5Data(byte[] data,int length){
        if((data[0] & 0xFF) == 0x23 && 
	    	(data[1] & 0xFF) == 0x4A &&
	    	(data[2] & 0xFF) == 0x57 &&
	    	(data[3] & 0xFF) == 0x4D &&
	    	(data[4] & 0xFF) == 0x4C &&
	    	(data[5] & 0xFF) == 0x35){
    		// The shifts happen in int arithmetic before widening to long, so the negative clamp
    		// still applies when byte 6 has its top bit set.
    		long intReaderNumber = ((data[6] & 0xFF) << 24) +
                    ((data[7] & 0xFF) << 16) +
                    ((data[8] & 0xFF) << 8) +
                    (data[9] & 0xFF);

	         intReaderNumber = (intReaderNumber < 0 ? 0 : intReaderNumber);
	         m_ReaderNumber = String.format("%06d", intReaderNumber);
	         
	         int headLength = 10;
	
	         return parseL5Data(data,length,headLength,24);
    	}  
        return null;
    }
    
	              
    /**
     * Only reached after parseData matched the four-byte signature, so the header is not checked
     * again here. The reader number is big-endian bytes 4 to 7.
     */
    private ArrayList<WM5000L5Record> parse5000L3Data(byte[] data,int length){

    		long intReaderNumber = ((data[4] & 0xFF) << 24) +
                    ((data[5] & 0xFF) << 16) +
                    ((data[6] & 0xFF) << 8) +
                    (data[7] & 0xFF);

	         intReaderNumber = (intReaderNumber < 0 ? 0 : intReaderNumber);
	         m_ReaderNumber = String.format("%06d", intReaderNumber);
	         int headLength = 8;
	
	         return parseL5Data(data,length,headLength,12);
    }
    
    @SuppressWarnings({ "deprecation", "unused" })
	private ArrayList<WM5000L5Record> parseL5Data(byte[] data,int length,int headLength,int DATALEN){
    	// Only whole records are read; e.g. 58 bytes with a 10-byte header and 24-byte records
    	// gives 2.
    	int recordcount = (Math.min(length, data.length) - headLength) / DATALEN;
    	ArrayList<WM5000L5Record> dataList = new ArrayList<WM5000L5Record>();

        for (int i = 0; i < recordcount; i++)
        {
        	byte[] record = new byte[DATALEN];
        	System.arraycopy(data, headLength + DATALEN * i, record, 0, DATALEN);
        	
        	// All-0xFF first six bytes mark an unused slot, which is skipped.
        	if ((record[0] & 0xFF) == 0xFF && (record[1] & 0xFF) == 0xFF && (record[2] & 0xFF) == 0xFF && (record[3] & 0xFF) == 0xFF && (record[4] & 0xFF) == 0xFF && (record[5] & 0xFF) == 0xFF)
            {
                continue;
            }
        	// 12字节记录的时间字段比24字节记录前移一位
        	int dec = (DATALEN == 12 ? 1 : 0);
        	// Year (0 to 99), month, day, hour, minute and second are plain binary. For 24-byte
        	// records they run from byte 6 down to byte 1; for 12-byte records they sit one byte
        	// earlier. Any field out of range drops the record.
        	if ((record[6-dec] & 0xFF) > 99 || (record[6-dec] & 0xFF) < 0 || (record[5 -dec] & 0xFF) > 12 || (record[5-dec] & 0xFF) < 1 || (record[4-dec] & 0xFF) > 31 || (record[4-dec] & 0xFF) < 1 || (record[3-dec] & 0xFF) > 24 || (record[3-dec] & 0xFF) < 0 || (record[2-dec] & 0xFF) > 60 || (record[2-dec] & 0xFF) < 0 || (record[1-dec] & 0xFF) > 60 || (record[1-dec] & 0xFF) < 0)
            {
                continue;
            }
        	
        	Date readTime = new Date(0);
            try
            {
                Calendar cal = Calendar.getInstance();
                // A stored year n becomes 2000 + n, and the month moves to Calendar's 0-based
                // count, so a stored 3 is passed as 2.
                cal.set(2000 + record[6-dec], record[5 - dec] - 1, record[4 - dec], record[3 - dec], record[2 - dec], record[1 - dec]);
                cal.set(Calendar.MILLISECOND, 0);
                readTime = cal.getTime();
            }
            catch (Exception ex)
            {
                continue;
            }

            WM5000L5Record wmrecord = null;
            // Record size decides the decoder: in 24-byte records byte 0 is a type tag, while in
            // 12-byte records byte 0 is already the seconds field.
            if (DATALEN == 24)
                wmrecord = parse24Byte(record, readTime);
            else
                wmrecord = parse12Byte(record, readTime);

            dataList.add(wmrecord);
        }
        return dataList;
    }
    
    /**
     * The guard ID is bytes 8 to 12 and the address is bytes 14 to 18, both as hex by default.
     * Byte 0 is a type tag that sets the record type and information text. Tags not listed, or
     * listed only for another protocol, leave a Normal record with empty information.
     */
    @SuppressWarnings({ "unused", "deprecation" })
	private WM5000L5Record parse24Byte(byte[] record,Date readTime){
    	String guid = "";
        String addr = "";
        String info = "";
        RecordType datatype = RecordType.Normal;
    	
    	// The parse24Byte output depends on protocolType, which only parseNewProtocol sets; on the
    	// older header paths it stays at its last value, 0 at first.
    	guid = String.format("%02X%02X%02X%02X%02X",
    			(record[8] & 0xff),
    			(record[9] & 0xff),
    			(record[10] & 0xff),
    			(record[11] & 0xff),
    			(record[12] & 0xff));
    	addr = String.format("%02X%02X%02X%02X%02X",
    			(record[14] & 0xff),
    			(record[15] & 0xff),
    			(record[16] & 0xff),
    			(record[17] & 0xff),
    			(record[18] & 0xff));
    	// Protocol 6 prefixes byte 13, giving a 12-digit hex address.
    	if(protocolType == 6){
    		addr = String.format("%02X",(record[13] & 0xff)) + addr;
    	}
    	
    	// Protocol 7 instead renders four bytes of each ID as a 10-digit decimal, leaving out
    	// bytes 8 and 14.
    	if(protocolType == 7){
    		guid = get10bitDecID(record[9], record[10], record[11], record[12]);
    		addr = get10bitDecID(record[15], record[16], record[17], record[18]);
    	}
    	
    	switch(record[0] & 0xFF){
    	case 0x01:
    	case 0x02:
    	case 0x64:
    		// Only protocol 7 labels these tags: 0x64 becomes NBUTTON, 0x01 LBUTTON and 0x02
    		// RBUTTON. Other protocols keep Normal with empty info.
    		if(protocolType == 7){
    			datatype = RecordType.CustomButton;
    			int tag = (record[0] & 0xFF);
    			if(tag == 0x64)
    				info = "NBUTTON";
    			else if(tag == 0x01)
    				info = "LBUTTON";
    			else
    				info = "RBUTTON";
    		}
    		break;
    		
    	case 0x41:
    		// Bytes 19 to 22 are the event mask that GetEvents expands.
    		byte[] ebs = new byte[4];
    		ebs[0] = record[19];
    		ebs[1] = record[20];
    		ebs[2] = record[21];
    		ebs[3] = record[22];
    		
    		info = GetEvents(ebs);
            break;
            
    	case 0x42://manual alarm
    		datatype = RecordType.ManuAlarm;
    		if(protocolType == 5)
    			info = "1111";
    		else
    			info = "MANUALALARM";
    		break;
    		
    	case 0x43://low voltage
    		// Protocol 5 reports this tag as a coded manual alarm. Other protocols read the
    		// voltage from ASCII digits in bytes 13 to 15 (0x33, 0x37, 0x35 gives "3.75") and
    		// blank the address, since those bytes overlap it.
    		if(protocolType == 5){
    			datatype = RecordType.ManuAlarm;
    			addr = "0000000000";
    			info = "2222";
    		}else{
    		    datatype = RecordType.LowVoltage;
    			addr = "0000000000";
    		    info = String.format("%d.%d%d", (record[13] & 0xFF) - 0x30, (record[14] & 0xFF) - 0x30, (record[15] & 0xFF) - 0x30);  
            }
    		break;
    		
    	case 0x44://custom button
    		// Protocol 5 maps tags 0x44 to 0x46 to numeric codes, and protocols 6 and 12 map them
    		// to named buttons.
    		if(protocolType == 5){
    			datatype = RecordType.ManuAlarm;
    			info = "3333";
    		}else if((protocolType == 6) || (protocolType == 12)) //proctype == 6 or 12
    		{
    			datatype = RecordType.CustomButton;
    			info = "LBUTTON";
    		}else{
    		    datatype = RecordType.CustomButton;
    		    info = "CUSTOMBUTTON";
    		}
    		break;
    	case 0x45://custom button
    		if(protocolType == 5){
    			datatype = RecordType.ManuAlarm;
    			info = "4444";
    		}else if((protocolType == 6) || (protocolType == 12)) //proctype == 6 or 12
    		{
    			datatype = RecordType.CustomButton;
    			info = "RBUTTON";
    		}
    		break;
    	case 0x46://custom button
    		if(protocolType == 5){
    			datatype = RecordType.ManuAlarm;
    			info = "5555";
    		}else if((protocolType == 6) || (protocolType == 12)) //proctype == 6 or 12
    		{
    			datatype = RecordType.CustomButton;
    			info = "DBBUTTON";
    		}
    		break;
    	}
    	
		return new WM5000L5Record(datatype, guid, addr, readTime, info);
    }
    
    /**
     * Treats the bytes as an unsigned big-endian 32-bit value; the cast to long keeps values at or
     * above 2^31 positive. Every value fits in ten digits, e.g. 00 01 00 00 gives "0000065536".
     */
    private String get10bitDecID(byte b1,byte b2,byte b3,byte b4){
    	long id = ((long)(b1 & 0xFF) << 24) +
        ((b2 & 0xFF) << 16) +
        ((b3 & 0xFF) << 8) +
        (b4 & 0xFF);
    	
    	return String.format("%010d", id);
    }
    
    /**
     * 12-byte records have no guard ID, so it is fixed at ten zeros, and bytes 6 to 9 are the
     * address as an unsigned decimal. Byte 10 equal to 0xFF marks a status record whose kind is
     * byte 11. Any other byte 11 value leaves a Normal record carrying the address.
     */
    @SuppressWarnings({ "unused", "deprecation" })
	private WM5000L5Record parse12Byte(byte[] record,Date readTime){
    	String guid = "0000000000";
    	long intAddressID=(((long)(record[6] & 0xFF) << 24) +
                ((record[7] & 0xFF) << 16) +
                ((record[8] & 0xFF) << 8) +
                (record[9] & 0xFF));

    	String addr = String.format("%010d", intAddressID);
    	String info = "";
    	RecordType datatype = RecordType.Normal;

			if((record[10] & 0xFF)==0xFF)
			{
	            if((record[11] & 0xFF)==0)//manual alarm
	            {
	            	datatype = RecordType.ManuAlarm;
	            	info = "MANUALALARM";
	            }else if((record[11] & 0xFF) == 0x01){//low voltage
	                datatype = RecordType.LowVoltage;
	                addr = "0000000000";
	                // Here bytes 6 to 8 hold ASCII digits, so the address is blanked; 0x34, 0x30,
	                // 0x32 gives "4.02".
	                info = String.format("%d.%d%d", (record[6] & 0xFF) - 0x30, (record[7] & 0xFF) - 0x30, (record[8] & 0xFF) - 0x30);  
	            }else if((record[11] & 0xFF) == 0x02){//begin charging
	            	datatype = RecordType.LowVoltage;
            		addr = "0000000000"; 
            		info = "BEGINCHARGING"; 
	            }else if((record[11] & 0xFF) == 0x03){//end charging                        	
	            	datatype = RecordType.LowVoltage;
	            	addr = "0000000000";
	            	// Bytes 6 to 9 are read as a big-endian charge time instead of an address.
	            	int chargetime = ((record[6] & 0xFF) << 24) + ((record[7] & 0xFF) << 16) + ((record[8] & 0xFF) << 8) + (record[9] & 0xFF); 
	                info = String.format("ENDCHARGING:%d", chargetime);
	            }
			}
    		
    		return new WM5000L5Record(datatype, guid, addr, readTime, info);
    }
    
    /**
     * Set by parseNewProtocol and read by parse24Byte; the value persists on the instance between
     * calls.
     */
    private int protocolType = 0;
    
    /**
     * Header fields sit at fixed offsets shifted by index. Product type is bytes 4 and 5 and
     * protocol number bytes 6 and 7, both little-endian. The reader number is big-endian in bytes
     * 8 to 11. Then comes a length-prefixed IMEI and, for protocols 4, 6 and 12, a length-prefixed
     * agency; records follow the last of these.
     */
    private ArrayList<WM5000L5Record> parseNewProtocol(byte[] data,int datalength){
   	 int index = 0;
        // A leading 0x0a shifts every field by one byte.
        if (data[0] == 0x0a)
        {
            index = 1;
        }
        
        // 协议类型(2字节)
        int ptype = (data[index + 6] & 0xFF) + (data[index + 7] & 0xFF) * 256;

        // 产品型号(2字节)
        m_ReaderType = (data[4 + index] & 0xFF) + (data[5 + index] & 0xFF) * 256;

        protocolType = ptype;
        m_Protocol = ptype;
        
        // 防盗器号(4字节)
        int intReaderNumber = ((data[8 + index] & 0xFF) << 24) +
            ((data[9 + index] & 0xFF) << 16) +
            ((data[10 + index] & 0xFF) << 8) +
            (data[11 + index] & 0xFF);
        intReaderNumber = (intReaderNumber < 0 ? 0 : intReaderNumber);
        m_ReaderNumber = String.format("%06d", intReaderNumber);

        // IMEI(1+m字节)    
        int imei_length = data[12 + index];
        // When the length is not positive, m_Imei keeps any value an earlier call stored.
        if (imei_length > 0)
        {
            // Returns null rather than copying past the end of the buffer.
            if (12 + index + 1 + imei_length > data.length)
            {
                return null;
            }
            byte[] imei = new byte[imei_length];
            System.arraycopy(data, 12 + index + 1, imei, 0, imei_length);
            m_Imei = new String(imei);
        }
        int agency_length = 0;
        byte[] agency;
        // 协议类型为4、6、12时带企业号(1+n字节)
        if ((ptype == 4) || (ptype == 6) || (ptype == 12))
        {
            int agency_offset = 12 + index + imei_length + 1;
            if (agency_offset < 0 || agency_offset >= data.length)
            {
                return null;
            }
            // The agency length is read as unsigned, unlike the IMEI length.
            agency_length = (data[agency_offset] & 0xFF);
            if (agency_offset + 1 + agency_length > data.length)
            {
                return null;
            }
            agency = new byte[agency_length];
            System.arraycopy(data, 12 + index + imei_length + 1 + 1, agency, 0, agency_length);
            m_Agency = new String(agency);
        }

        // 根据协议类型获取数据
        switch (ptype)
        {
            case 1:
            case 9:
                // The header length is 13 + index + IMEI length; index 0 with a 15-byte IMEI gives
                // 28.
                return parseL5Data(data, datalength, 12 + index + 1 + imei_length, 12);
            case 2:
            case 3:
            case 5:
            case 7:
            case 10:
                return parseL5Data(data, datalength, 12 + index + 1 + imei_length, 24);
            case 4:
            case 6:
            case 12:
                // Agency layouts add the agency bytes plus their length byte; with a 15-byte IMEI
                // and a 4-byte agency, the header is 33.
                return parseL5Data(data, datalength, 12 + index + 1 + imei_length + agency_length + 1, 24);
            default:
                // Unknown protocol numbers yield null rather than an empty list, even though the
                // header fields above are already stored.
                return null;
        }
    }
}
