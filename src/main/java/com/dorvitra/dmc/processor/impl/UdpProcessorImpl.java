/*
 * Sends remote-control commands to a player at a given IP, each as one UDP datagram on a fixed
 * port with a short-lived socket per call. Each method resolves the host, builds a small payload,
 * sends it and closes the socket in finally. Errors are printed and swallowed, so callers get no
 * failure signal. Payloads are either a command byte followed by binary arguments (seek, volume,
 * zoom, mute) or plain text (key, rotation, aspect). Seek, zoom and volume stage their bytes in
 * the seekBuf and commandBuf fields, which each call overwrites.
 */
package com.dorvitra.dmc.processor.impl;

import android.util.Log;

import com.dorvitra.dmc.processor.interfaces.UdpProcessor;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpProcessorImpl implements UdpProcessor {
	/**
	 * The destination port for every datagram this class sends.
	 */
	private int PORT = 65121;
	private char seekBuf[] = new char[5];
	private char buf11[] = new char[11];
	private char buf10[] = new char[10];
	private char commandBuf[] = new char[2];

	@Override
	public void remoteControl(final String ip,final char key){
		DatagramSocket s = null;
		try {
			InetAddress hostIP = InetAddress.getByName(ip);
			s = new DatagramSocket();
			// The key is encoded with the platform default charset, so an ASCII key yields a
			// one-byte datagram.
			byte messageStr[] = String.valueOf(key).getBytes();
			Log.d("API"," call remoteControl "+" length = "+messageStr.length+"   keyBuf = "+messageStr.toString()); 
			DatagramPacket dp = new DatagramPacket(messageStr,messageStr.length, hostIP, PORT);//(byte[] byte message ,length of message, server ip (hostname),server port)
			s.send(dp);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		finally {
			// The socket is closed whether or not the send succeeded; s stays null when the host
			// lookup itself failed.
			if (s != null)
				s.close();
		}
	}
	
	
	
	public void seekControl(final String ip,final int seek) {
		DatagramSocket s = null;  
		try {
			InetAddress hostIP = InetAddress.getByName(ip);
			s = new DatagramSocket();
			Log.d("API"," call seek = "+seek); 
			// command 0x05 followed by the seek value, least significant byte first
			seekBuf[0] = 0x05;
			seekBuf[1] = (char) (seek & 0x000000FF);
			seekBuf[2] = (char) ((seek>>>8) & 0x000000FF);
			seekBuf[3] = (char) ((seek>>>16) & 0x000000FF);
			seekBuf[4] = (char) ((seek>>>24) & 0x000000FF);
			// For example, seek 300 (0x12C) gives the bytes 05 2C 01 00 00. Keeping each char's
			// low byte is exact here because every element was masked to at most 0xFF.
			byte messageStr[] = convertCharArrToByteArr(seekBuf);
			Log.d("API"," call seekControl "+" length = "+messageStr.length+"   keyBuf = "+messageStr.toString()); 
			DatagramPacket dp = new DatagramPacket(messageStr,messageStr.length, hostIP, PORT);//(byte[] byte message ,length of message, server ip (hostname),server port)
			s.send(dp);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		finally {
			if (s != null)
				s.close();
		}
	} 
	
	public void imgRotation(final String ip,final int vol) {
		Log.d("BDA"," imgRotation vol"+vol); 
		DatagramSocket s = null;
		try {
			InetAddress hostIP = InetAddress.getByName(ip);
			s = new DatagramSocket();
			// The angle is sent as its decimal text with no command byte, so 90 becomes the two
			// bytes '9' and '0'.
			byte messageStr[] = String.valueOf(vol).getBytes();
			Log.d("API"," call imgRotation "+" length = "+messageStr.length+"   keyBuf = "+messageStr.toString()); 
			DatagramPacket dp = new DatagramPacket(messageStr,messageStr.length, hostIP, PORT);//(byte[] byte message ,length of message, server ip (hostname),server port)
			s.send(dp);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		finally {
			if (s != null)
				s.close();
		}
	}
	
	public void aspectControl(final String ip,final String asp) {
		Log.d("BDA"," aspectControl asp"+asp); 
		DatagramSocket s = null;
		try {
			InetAddress hostIP = InetAddress.getByName(ip);
			s = new DatagramSocket();
			// the aspect value is sent as text prefixed with "11"
			char[] strChar = (11+asp).toCharArray();
			// Here 11 is an int concatenated with a String, so asp "169" becomes the text "11169";
			// each char is then cut to its low byte.
			byte messageStr[] = convertCharArrToByteArr(strChar);
			Log.d("API"," call aspectControl "+" length = "+messageStr.length+"   keyBuf = "+messageStr.toString()); 
			DatagramPacket dp = new DatagramPacket(messageStr,messageStr.length, hostIP, PORT);//(byte[] byte message ,length of message, server ip (hostname),server port)
			s.send(dp);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		finally {
			if (s != null)
				s.close();
		}
	}

	
	public void zoomControl(final String ip,final char key,final int vol) {
        Log.d("BDA"," zoomControl vol"+vol); 
        DatagramSocket s = null;
        try {
            InetAddress hostIP = InetAddress.getByName(ip);
            s = new DatagramSocket();
            commandBuf[0] = 0x08;
            // Zero and negative levels both become 0. For example, vol 20 sends 08 14, and only
            // the low 8 bits survive the byte conversion, so 300 would send 08 2C.
            if(vol > 0)
                commandBuf[1] = (char) vol;
            else
                commandBuf[1] = 0;
            byte messageStr[] = convertCharArrToByteArr(commandBuf);
            Log.d("API"," call zoomControl "+" length = "+messageStr.length+"   keyBuf = "+messageStr.toString()); 
            DatagramPacket dp = new DatagramPacket(messageStr,messageStr.length, hostIP, PORT);//(byte[] byte message ,length of message, server ip (hostname),server port)
            s.send(dp);
        } catch (Exception e) { 
            e.printStackTrace();
        }
        finally {
            if (s != null)
                s.close();
        }
    }
	
	public void volControl(final String ip,final char key,final int vol) {
		Log.d("BDA"," volControl vol"+vol); 
		DatagramSocket s = null;
		try {
			InetAddress hostIP = InetAddress.getByName(ip);
			s = new DatagramSocket();
			// This uses the same two-byte layout as zoomControl with command 0x06 and shares the
			// commandBuf field with it.
			commandBuf[0] = 0x06;
            if(vol > 0)
                commandBuf[1] = (char) vol;
            else
                commandBuf[1] = 0;
			byte messageStr[] = convertCharArrToByteArr(commandBuf);
            Log.d("API"," call seekControl "+" length = "+messageStr.length+"   keyBuf = "+messageStr.toString()); 
			DatagramPacket dp = new DatagramPacket(messageStr,messageStr.length, hostIP, PORT);//(byte[] byte message ,length of message, server ip (hostname),server port)
			s.send(dp);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		finally {
			if (s != null)
				s.close();
		}
	}
	
		public void muteControl(final String ip,final char key,final char mute) {
			DatagramSocket s = null;
			
			try {
				InetAddress hostIP = InetAddress.getByName(ip);
				s = new DatagramSocket();
				// This command is built in a local array, unlike zoom and volume, which reuse
				// commandBuf.
				char[] muteCmd = new char[2];
				
				muteCmd[0] = 0x07;
				muteCmd[1] = mute;
				// Both chars are below 0x80 for a mute value of 0 or 1, so the default charset
				// encodes them as the single bytes 07 and the mute value.
				byte messageStr[] = String.valueOf(muteCmd).getBytes();
				Log.d("API"," call muteControl "+" length = "+messageStr.length+"   keyBuf = "+messageStr.toString()); 
				DatagramPacket dp = new DatagramPacket(messageStr,messageStr.length, hostIP, PORT);//(byte[] byte message ,length of message, server ip (hostname),server port)
				s.send(dp);
			} catch (Exception e) { 
				e.printStackTrace();
			}
			finally {
				if (s != null)
					s.close();
			}
		}
	
	
	/**
	 * Packing is big-endian, the opposite byte order to seekControl, so 0x01020304 becomes 01 02
	 * 03 04. The result is always four times the input length.
	 */
	public byte[] convertIntArrToByteArr(int[] intArr){
		
		int byteNum = (4 * intArr.length);
		byte[] byteArr = new byte[byteNum];
		
		// each int becomes four bytes, most significant byte first
		for (int j=0, k=0; j < intArr.length; j++, k=k+4){
			int curInt = intArr[j];
			byteArr[k  ] = (byte)((curInt >>> 24) & 0xFF);
			byteArr[k+1] = (byte)((curInt >>> 16) & 0xFF);
			byteArr[k+2] = (byte)((curInt >>>  8) & 0xFF);
			byteArr[k+3] = (byte)((curInt >>>  0) & 0xFF);
		}
			
		return byteArr;
	}
	
	/**
	 * Only the low 8 bits of each char are kept, so 0x0141 becomes 0x41. The output has the same
	 * length as the input.
	 */
	public byte[] convertCharArrToByteArr(char[] charArr){
		byte[] bs2 = new byte[charArr.length];
		for(int i=0;i<charArr.length;i++)
		{
		   byte b = (byte) charArr[i];
		   bs2[i] = b;
		}
		return bs2;
	}

}
