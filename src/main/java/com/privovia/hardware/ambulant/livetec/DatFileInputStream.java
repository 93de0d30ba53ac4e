/*
 * Turns the chunks returned by LiveecgDeviceDataExport.next() into an InputStream. readNext
 * refills a 32768-byte buffer from next() only once the buffer is fully drained, and the read
 * methods hand bytes out of that buffer. If a chunk does not fit, its tail is kept in
 * remainingBuffer and copied in at the start of the next refill. An empty chunk from next() marks
 * the end of data, and PadsyException from the export reaches callers as IOException.
 */
package com.privovia.hardware.ambulant.livetec;

import com.privovia.padsy.PadsyException;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DatFileInputStream extends InputStream {

    private static Logger logger
					= Logger.getLogger(DatFileInputStream.class.getName());


	/**
	 * Sets the size of the local buffer and the largest chunk next() may return. A longer chunk
	 * makes readNext throw instead of being split.
	 */
	public final int BLOCK_MAX_SIZE = 0x8000;
	private  byte[] localBuffer;
	private int localBytesAvailable;
	/**
	 * localBytesAvailable counts bytes still unread in localBuffer;
	 * localBytesPosition is the next index to hand out.
	 */
	private int localBytesPosition;
	/**
	 * Holds the tail of a chunk that overflowed localBuffer, and is null when there is none.
	 */
	private byte[] remainingBuffer;
	private LiveecgDeviceDataExport cardDataExport;

	public DatFileInputStream(LiveecgDeviceDataExport cardDataExport) {
		this.cardDataExport=cardDataExport;
		this.localBytesAvailable=0;
		this.localBuffer=new byte[BLOCK_MAX_SIZE];
	}

	
	@Override
	public boolean markSupported() {
		return false;
	}
	
	/**
	 * markSupported returns false, so no mark exists and reset throws on every call.
	 */
	@Override
	public synchronized void reset() throws IOException {
		throw new IOException("Reset not supported.");
	}

	
	/**
	 * Returns true when bytes are ready in localBuffer. While any bytes remain it returns at once
	 * without refilling. Otherwise it fills from the saved tail, then from next() chunks, until
	 * the buffer is full or a chunk is empty.
	 */
	private boolean readNext() throws PadsyException {

        // bytes still left in the local buffer count as available data
        boolean retval=localBytesAvailable>0;
		if (localBytesAvailable==0) {
			while(localBytesAvailable<localBuffer.length){
				
				if(this.remainingBuffer != null){
					System.arraycopy(remainingBuffer, 0, localBuffer, this.localBytesAvailable, remainingBuffer.length);
					localBytesAvailable+=remainingBuffer.length;
					remainingBuffer=null; 
					retval=true;
				}
	            byte[] data=cardDataExport.next();
	            logger.log(Level.FINE, "readNext data.length <"+data.length+
	                 "> localBuffer.length <"+localBuffer.length+">");
				// PadsyException code 12 is raised for a chunk larger than the whole buffer.
				if( data.length > this.localBuffer.length) {
                    throw new PadsyException(LiveecgDeviceDriver.DRIVER_TEXT.getText("error.device.wrongDataLength"), 12);
				}
				if(data.length > 0) {
                    // Example: with 30000 bytes already filled and a 5000-byte chunk, 2768 bytes
                    // are moved and the other 2232 go to remainingBuffer.
                    int number_to_move = Math.min(localBuffer.length-localBytesAvailable, data.length);

	                System.arraycopy(data, 0, localBuffer, localBytesAvailable, number_to_move);
					
					localBytesAvailable+=number_to_move;
					if(number_to_move < data.length) {
						remainingBuffer= new byte[data.length - number_to_move];
						System.arraycopy(data, number_to_move, this.remainingBuffer, 0, remainingBuffer.length);
                        logger.log(Level.FINE, "readNext remainingBuffer.length  : "+remainingBuffer.length);
                    }
	                retval=true;
	                logger.log(Level.FINE, "readNext localBytesAvailable  : "+localBytesAvailable);
				} else {
					// An empty chunk stops the fill even if the buffer is not full. If nothing was
					// filled, readNext returns false, which means end of data.
					break;
				}
			}

			// The refill always writes from index 0, so reading restarts there.
			localBytesPosition=0;
		}

        return retval;
	}
	
	@Override
	public int read() throws IOException {
		int retval=-1;
		
		try { 
			if(readNext()) {
				 retval=localBuffer[localBytesPosition++];
				 // Java bytes are signed: 0xF0 is read as -16 and masked to 240. This keeps -1
				 // free to mean end of stream.
				 retval= retval & 0xFF;
				 localBytesAvailable--;
			}
		} catch(PadsyException padsyException) {
			throw new IOException(padsyException.getMessage());
		}
		return retval;
	}
	
	@Override
	public int read(byte b[], int off, int len) throws IOException {
	    int retval=-1;

        int number_read=0;

	    // Checks the InputStream contract: a bad offset or length throws before any data is
	    // consumed.
	    if (off < 0 || len < 0 || off + len > b.length) {
			throw new IndexOutOfBoundsException();
	    } else if (len == 0) {
	    	retval= 0;
	    } else {

	        try {

        		// One call may span several refills, so it can return more bytes than one chunk
        		// holds. It stops early only at end of data.
        		while (len>0) {
			        if(readNext()) {

                        // readNext does not top up a partly drained buffer, so each copy is capped
                        // by the bytes left. Example: with len 100 and 30 bytes left, 30 are
                        // copied and the next pass refills.
                        int number_to_move = Math.min(len, localBytesAvailable);

                        logger.log(Level.FINE, "localBuffer.length  : "+localBuffer.length +
                                        " localBytesPosition : "+localBytesPosition+
                                        " b.length : "+ b.length+ " off : "+off +
                                        " number_to_move : "+ number_to_move);

                        System.arraycopy(localBuffer, localBytesPosition, b, off, number_to_move);
					
			            localBytesPosition+=number_to_move;
			            localBytesAvailable-=number_to_move;
			            off+=number_to_move;
			            len-=number_to_move;
			            number_read+=number_to_move;
			        } else {
			            break;
			        }
	            }
	            // Nothing read means end of data, which is -1.
	            if(number_read>0) {
	                retval=number_read;
	            }
	        } catch(PadsyException padsyException) {
	            throw new IOException(padsyException.getMessage());
	        }
        }

        logger.log(Level.FINE, "read  :"+retval);
        return retval;
    }
	
	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

}
