/*
 * Turns a BMP file stream into the raw pixel bytes used by the controller push.
 * prepareBMPForController reads the whole stream and takes the pixel data offset, width and height
 * from the header as little-endian ints. It then copies width×height×2 bytes from that offset and
 * flips the row order. The steps pass data through fields, so the header values must be read
 * before the two array steps run, and the copy before the flip.
 */
package com.peldavia.networking.core;

import com.peldavia.common.logging.Logs;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ImageManager 
{
	private InputStream stream;
	private byte[] orgFile;
	private byte[] stripped;
	private byte[] strippedReversed;
	private int width;
	private int height;
	private int imageOffset;
	/**
	 * Header byte offsets of the pixel data start, width and height; PIXEL_SIZE fixes 2 bytes per
	 * pixel.
	 */
	private final int HEADER_SIZE_INDEX = 10;
	private final int WIDTH_INDEX = 0x12;
	private final int HEIGHT_INDEX = 0x16;
	private final int PIXEL_SIZE = 2;
	private byte[][] rowArray;

	/**
	 * create BMP reader for NBEControllerClient
	 * convert BMP from InputStream to byte array for push method
	 * Problems can occur if the image has been compressed or an wrong image is sent
	 */
	public ImageManager(InputStream stream)
	{
		this.stream = stream;
	}
	
	public byte[] prepareBMPForController() throws IOException, ArrayIndexOutOfBoundsException
	{	
		orgFile = IOUtils.toByteArray(stream);
		NBEControllerClient.LogByteArrayToHex(orgFile, "original image array", false);
		imageOffset = makeIntFromFourBytes(HEADER_SIZE_INDEX, orgFile);
		width = makeIntFromFourBytes(WIDTH_INDEX, orgFile);
		height = makeIntFromFourBytes(HEIGHT_INDEX, orgFile);		
		Logs.getInstance().createLog("Image width was " + width + ". Image height was " + height + ". Offset was " + imageOffset,UDPService.getInstance().getControllerClock().getControllerOrLocalTime());
		makeStrippedArray();
		makeReversedRowArray();
		
		return strippedReversed;
	}
	
	private int makeIntFromFourBytes(int index, byte[] orgFile)
	{
		// Little-endian: bytes 0x40 0x01 0x00 0x00 give 0x140, i.e. 320. A file shorter than
		// index+4 bytes throws ArrayIndexOutOfBoundsException.
		return  (orgFile[index + 3] & 0xFF) << 24 | 
				(orgFile[index + 2] & 0xFF) << 16 | 
				(orgFile[index + 1] & 0xFF) <<  8 | 
				(orgFile[index] & 0xFF);
	}
	
	private void makeStrippedArray()
	{
		stripped = new byte[width * height * PIXEL_SIZE];

		// Rows are taken back to back with no gap between them; a file ending before offset plus
		// size throws ArrayIndexOutOfBoundsException.
		for ( int i = 0,j = imageOffset;i < stripped.length;i++, j++)
		{
			stripped[i] = orgFile[j];
		}
		NBEControllerClient.LogByteArrayToHex(stripped, "stripped image array", false);
	}
	
	private void makeReversedRowArray()
	{
		strippedReversed = new byte[stripped.length];
		int rowIndex = height;
		int widthInBytes = width * PIXEL_SIZE;
		
		for ( int i = 0; i < stripped.length; i++)
		{
			// BMP rows run bottom-up, so this flips row order while keeping byte order within each
			// row. Example: width 2, height 3 gives 4 bytes per row; source bytes 0-3 land at
			// 8-11, 4-7 stay at 4-7, and 8-11 land at 0-3.
			if ( i % widthInBytes == 0) // when we find a new row
			{
				rowIndex--;
			}
			int calculatedIndex = (rowIndex * widthInBytes) + i % widthInBytes;
			strippedReversed[calculatedIndex] = stripped[i]; 
		}
		NBEControllerClient.LogByteArrayToHex(strippedReversed, "Reversed image array", false);
		
	}
}
