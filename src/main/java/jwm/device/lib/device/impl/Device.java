/*
 * Shared base for the device parsers. It holds the identity fields a parse fills in (reader
 * number, agency, IMEI, protocol, reader type) and two byte helpers: one expands a 4-byte event
 * mask into a list of event numbers, the other turns four bytes into a scaled decimal. Subclasses
 * override parseData and write the protected fields as they read a packet header, so the getters
 * report whatever the most recent parse on this instance stored.
 */
package jwm.device.lib.device.impl;

import java.util.ArrayList;

import jwm.device.lib.device.IDevice;

public class Device<T> implements IDevice<T> {
	
	@Override
	public ArrayList<T> parseData(byte[] data,int length){
		
		return null;
	}
	
	/**
	 * Bit k of byte j, counting k from 0 at the least significant bit, becomes event number
	 * 8j+k+1. The result lists set events in ascending order, comma-separated, and is empty when
	 * no bit is set. For example, bytes 05 00 00 80 give "1,3,32". Only the first four bytes of
	 * eve are read.
	 */
	public final String GetEvents(byte[] eve)
    {
        byte[] chrevent = new byte[4];
        System.arraycopy(eve, 0, chrevent, 0, 4);
        byte[] events = new byte[32];

        int ii = 0;
        for (ii = 0; ii < 8; ii++)
        {
            byte eve1 = (byte)(chrevent[0] & 0x01);
            events[ii + 0] = eve1;
            chrevent[0] = (byte)(chrevent[0] >> 1);
            eve1 = (byte)(chrevent[1] & 0x01);
            events[ii + 8] = eve1;
            chrevent[1] = (byte)(chrevent[1] >> 1);
            eve1 = (byte)(chrevent[2] & 0x01);
            events[ii + 16] = eve1;
            chrevent[2] = (byte)(chrevent[2] >> 1);
            eve1 = (byte)(chrevent[3] & 0x01);
            events[ii + 24] = eve1;
            chrevent[3] = (byte)(chrevent[3] >> 1);
        }

        String ev32 = "";
        int x = 0;
        for (ii = 0; ii < 32; ii++)
        {
            if (events[ii] != 0)
            {
                if (x > 0)
                {
                    ev32 += "," + (ii + 1);
                }
                else
                {
                    ev32 += (ii + 1);
                }
                x++;
            }

        }
        return ev32;
    }
	
	/**
	 * Reads the four bytes as an unsigned big-endian 32-bit value and divides by one million; e.g.
	 * 07 5B CD 15 (123456789) gives 123.456789.
	 */
	protected final double getdd(byte d1,byte d2,byte d3,byte d4){
		
	    long tmp =  (((long)(d1 & 0xFF) << 24) +
	               ((d2 & 0xFF) << 16) +
	               ((d3 & 0xFF) << 8) +
	               (d4 & 0xFF));
	    return tmp/1000000.0;
	}
	
	/**
	 * Empty until a subclass parse stores a value; getters return "" until then.
	 */
	protected String m_ReaderNumber = "";
	protected String m_Agency = "";
	protected String m_Imei = "";
	
	public final String getImei(){
    	return this.m_Imei;
    }
	
	public final String getReaderNumber(){
    	return this.m_ReaderNumber;
    }
    
    public final String getAgency(){
    	return this.m_Agency;
    }
	
    protected int m_Protocol = 0;
    protected int m_ReaderType = 0;
    
    public int getProtocol(){
    	return this.m_Protocol;
    }
    
    public int getReaderType(){
    	return this.m_ReaderType;
    }
    
}
