/*
 * Parses "key=value" text into a table of trimmed strings and reads typed values from it on
 * demand, and separately opens RMS record stores to count records or read record 1. load reads the
 * resource as text, splits it into non-empty lines and hands them to the constructor, which fills
 * the table. getInt and getHex parse the stored string at each call.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Helper class for loading and parsing data from 
 * config-style text resources and record stores.
 */
public class ConfigFile {
	private Hashtable properties;
	
	public static ConfigFile load(String resName) {
		String text = SpriteSheet.readResourceText(resName);
		return new ConfigFile(text);
	}
	private ConfigFile(String text) {
		properties = new Hashtable();
		
		String lines[] = SpriteSheet.splitStrings(text, '\n');
		
		for (int i = 0; i < lines.length; ++i) {
			// Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c"; lines without
			// '=' are skipped.
			int idx = lines[i].indexOf('=');
			if (idx < 0)
				continue;
			
			String key = lines[i].substring(0, idx).trim();
			String value = lines[i].substring(idx+1).trim();
			
			// A repeated key replaces the earlier value, so the last line for a key wins.
			properties.put(key, value);
		}
	}
	public final String getString(String key) {
		// Returns null for a key that was never read.
		return (String)properties.get(key);
	}
	public final int getInt(String key) {
		// A missing key passes null to parseInt, which throws NumberFormatException.
		return Integer.parseInt(getString(key));
	}
	public final int getHex(String key) {
		return parseHex(getString(key), 16);
	}
	/**
	 * Parses base 16 into a long, keeps the low 31 bits and sets the sign bit if any higher bit is
	 * set; "FFFFFFFF" gives -1 and "80000000" gives Integer.MIN_VALUE. Any failure becomes a
	 * NumberFormatException carrying the input.
	 */
	private static int parseHex(String s, int radix) throws NumberFormatException {
        int    result   = 0;
        long   accum    = 0;
        
        try {
			accum  = Long.parseLong(s, 16);
			int word = (int)(accum & 0x7fffffff);
			if ((accum & 0xffffffff80000000L) != 0)
			    word |= 0x80000000;
			
			result = word;
        }
        catch (Throwable t) {
            throw new NumberFormatException(s);
        }
        return( result );
    }
	
	public ConfigFile() {}
	
	/**
	 * The store is opened with create enabled, so a missing store is created and reports 0; errors
	 * also return 0.
	 */
	public static int recordCount(String storeName){
    	try{
	    	RecordStore rms = RecordStore.openRecordStore( storeName, true );
	    	int recordCount = rms.getNumRecords();
	    	rms.closeRecordStore();
	    	return recordCount;
    	} catch (RecordStoreException e) {
    		e.printStackTrace();
    	}
    	return 0;
    }
	
	/**
	 * Reads the first record of the given RecordStore.
	 * @param storeName - RecordStore name
	 * @param recordID - not used, record 1 is always read
	 * @return contents of the first record, or null on error
	 */
    public static byte[] readFirstRecord(String storeName, int recordID) {
    	// A missing record 1 raises InvalidRecordIDException, a RecordStoreException, so the
    	// result is null.
    	try{
	    	RecordStore rms = RecordStore.openRecordStore( storeName, true );
	    	int firstRecordId = 1;
	    	byte[] data = rms.getRecord(firstRecordId);
	    	rms.closeRecordStore();
	    	return data;
    	} catch (RecordStoreException e) {
    		e.printStackTrace();
    	}
    	return null;
    }

}
