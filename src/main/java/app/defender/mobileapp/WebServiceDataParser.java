/*
 * Sends requests through GET and POST helpers inherited from BaseParser and turns replies into a
 * BooleanResult or another WSReturnObject. The methods differ in failure handling. The status,
 * post and generic get methods catch nothing, httpGetReturnBooleanResult maps failures to false,
 * httpGetReturnVoid discards everything, and uploadZipFileChunk rethrows as a bare Exception.
 */
package app.defender.mobileapp;

import app.defender.mobileapp.serialization.BooleanResult;
import app.defender.mobileapp.serialization.WSReturnObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class WebServiceDataParser extends BaseParser {
	
	public WebServiceDataParser(String webServiceUri, String port, String ENCSEED) {
		super(webServiceUri, port, ENCSEED);
	}
	
	public boolean getStatusOfPostedData() {
		BooleanResult instance = new BooleanResult();

		instance = (BooleanResult) instance.parseInputStream(httpGet());

		// parseBoolean is true only for "true" ignoring case; null or any other text gives false.
		return Boolean.parseBoolean(instance.value);
	}
	
	public boolean postToWebServiceEndpoint(DBRowToInsert object) {
		BooleanResult instance = new BooleanResult();

		String data = httpPostSerializableEntity(object.writeXml());

		instance = (BooleanResult) instance.parseInputStream(data);
		return Boolean.parseBoolean(instance.value);
	}

	// Seqnum starts at ZERO
	public BooleanResult uploadZipFileChunk(String zipFileName, int seqNum, int chunksize) throws Exception {
		try {//Catches Throwable so that OutOfMemory Errors can be handled locally
				BooleanResult instance = new BooleanResult();
				File file = new File(zipFileName);
				InputStream istream = new FileInputStream(file);
				BufferedInputStream bstream = new BufferedInputStream(istream);
				// chunk size is given in KB
				int originalBufferSize = chunksize * 1024;
				// each chunk is prefixed with five '~' marker bytes
				byte[] buffer = new byte[originalBufferSize + 5];
				boolean finalchunk = false;
			
				// Reads chunks from the start up to seqNum, stopping once the file cannot fill
				// chunk i. Example: chunksize 1 gives 1024-byte chunks; for a 2500-byte file and
				// seqNum 2, chunks 0 and 1 are read in full, then 2500 < 3072 marks chunk 2 as
				// final.
				for (int i = 0; i <= seqNum; i++) {
					if (file.length() < originalBufferSize * (i + 1)) {
							
							finalchunk = true;
							break;
						}
					
						buffer[0] = '~';
						buffer[1] = '~';
						buffer[2] = '~';
						buffer[3] = '~';
						buffer[4] = '~';
	
						bstream.read(buffer, 5, buffer.length - 5);
					
				}
				
				if (finalchunk) {
					// The remainder in the example is 2500 % 1024 = 452 bytes, plus the five
					// markers. If the length is an exact multiple, asking for the chunk after the
					// last one yields only the markers.
					buffer = new byte[(int) (file.length() % originalBufferSize) + 5];
					buffer[0] = '~';
					buffer[1] = '~';
					buffer[2] = '~';
					buffer[3] = '~';
					buffer[4] = '~';
	
					bstream.read(buffer, 5, buffer.length - 5);
				}
				bstream.close();
			
				String data = httpPostSerializableEntity(buffer);
				instance = (BooleanResult) instance.parseInputStream(data);
				System.gc();
				return instance;
				
			}catch(Throwable e){
			e.printStackTrace();
			System.gc();
			// The caller gets an Exception with no message or cause; details appear only in the
			// printed stack trace.
			throw new Exception();
		}
	}
	
	
	
	public Object getFromWebServiceEndpoint(WSReturnObject object){
		return object.parseInputStream(httpGet());
		
	}
	
	public BooleanResult httpGetReturnBooleanResult(){
		BooleanResult instance = new BooleanResult();
		String data = "";
		try {
			data = httpGet();

			System.out.println("----------------------Returned Data that should be TRUE = " + data.toString());
			
			instance = (BooleanResult) instance.parseInputStream(data);
		} catch (Exception e){
			System.out.println("httpGetReturnBooleanResult Exception " + e.toString());
			// A failed request and an unparsable reply both end up with value "false".
			instance.value = "false";
		}
	return instance;
	}
	
	public void httpGetReturnVoid(){
		
		try{
			httpGet();
		}catch (Exception e){}

	}

}
