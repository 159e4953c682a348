/*
 * Persists game progress in the device record store through two independent paths. saveState and
 * loadState open the store named by storeName themselves and keep five ints as a single 20-byte
 * record with ID 1, writing zeros on the first load. The remaining methods work on the recordStore
 * field, which open must set first, address records by ID, and treat IDs 1 through the record
 * count as existing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStorage
{          
    /**
     * Read only by saveState and loadState; open takes its own name and ignores this one.
     */
    public String storeName = "objrms";

    public final void open(String name)
        throws Exception
    {
        // Closing first lets open switch to another store without leaving the previous handle
        // open.
        if (recordStore != null)
        {
            recordStore.closeRecordStore();
        }
        
        recordStore = RecordStore.openRecordStore(name, true);        
    }

    public final void close()            
    {
        try
        {
            if (recordStore != null)
            {
                recordStore.closeRecordStore();
            }

            recordStore = null;
        }
        catch (Exception ex)
        {
        }
    }
    
    /**
     * Existence is judged by range alone: with 3 records, IDs 1, 2 and 3 count as present and 0 or
     * 4 do not.
     */
    public final boolean hasRecord(int recordId)
        throws Exception
    {
        if (recordStore == null)
        {
            return false;
        }
        
        if (recordId > 0 && recordId <= recordStore.getNumRecords())
        {
            return true;
        }
        
        return false;
    }
    
    // 写入关卡等信息
    public final void saveState(int state, int level, int round, int c_level,int c_round){
    	 // Writes the five values as big-endian ints in argument order, the layout loadState reads
    	 // back; record 1 is added when the store is empty and overwritten otherwise.
    	 RecordStore store = null;
    	 
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);
         byte[] datas = null;

         try
         {
             dos.writeInt(state);
             dos.writeInt( level );
             dos.writeInt( round );
             dos.writeInt( c_level);
             dos.writeInt( c_round );
             
             dos.flush();
             
             datas = baos.toByteArray();
             
             store = RecordStore.openRecordStore(storeName, true);

             if ( store.getNumRecords() < 1)
             {
                 store.addRecord(datas, 0, datas.length);
             }
             else
             {
                 store.setRecord(1, datas, 0, datas.length);
             }
         }
         catch ( Exception ex)
         {
        	 // When an earlier step fails, the bytes are appended as a new record instead; if the
        	 // store never opened, this throws as well and is printed.
        	 try{        		 
        		 store.addRecord(datas, 0, datas.length);
        	 }catch (Exception e) {
        		 e.printStackTrace();
			}
        	 ex.printStackTrace();
         }
         finally
         {
            try
            {
                store.closeRecordStore();
                dos.close();
                baos.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
         }
    }
    
    // 读取关卡等信息
    public final int[] loadState(){
        // Returns state, level, round, c_level and c_round in that order, always as a five-element
        // array.
        RecordStore store = null;
        int[] results = new int[5];
        try
        {
            store = RecordStore.openRecordStore(storeName, true);
            
            if (store.getNumRecords() < 1)
            {
            	// An empty store means nothing was saved yet: this handle is closed, saveState
            	// writes a zero record, and zeros are returned.
            	store.closeRecordStore();
            	
            	saveState(0,0,0,0,0); // 初始化
            	
            	for( int i=0 ;i < 5; i ++){
            		results[i] = 0;
            	}
            	
            	return results;
            }
            
            
            byte[] datas = store.getRecord(1);

            ByteArrayInputStream bais = new ByteArrayInputStream(datas);
            DataInputStream dis = new DataInputStream(bais);
            
            
            results[0]  = dis.readInt();
            results[1] = dis.readInt();
            results[2]=dis.readInt();
            results[3] = dis.readInt();
            results[4] = dis.readInt();
            
            store.closeRecordStore();
        }
        catch (Exception ex)
        {
        	// Any read failure, such as a record shorter than 20 bytes, closes the store and
        	// overwrites the saved record with zeros.
        	try
        	{
        		store.closeRecordStore();
        	}
        	catch (Exception e)
        	{
        	}
        	saveState(0,0,0,0,0); // 初始化
        	
        	for( int i = 0 ; i < 5 ; i ++){
        		results[i] = 0;
        	}
        	
        	ex.printStackTrace();
        }

    	return results;
    }
    
    public final void writeText(int recordId, String text)
            throws Exception
    {
        // Encodes with the platform default charset, the same one readText decodes with.
        writeBytes(recordId, text.getBytes());    
    }
    
    private void writeBytes(int recordId, byte[] bytes)
        throws Exception
    {
        writeRecordAt(recordId, bytes, 0, bytes.length);
    }

    private void writeRecordAt( int recordId, byte [] bytes, int offset, int length)
        throws Exception
    {
        // An existing ID is overwritten; any other ID appends, so the data lands at the next ID
        // rather than the requested one: with 2 records, writeText(5, ...) stores record 3.
        if ( hasRecord(recordId))
        {
            setRecordAt( recordId, bytes, offset, length);
        }
        else
        {
            appendRecord( bytes, offset, length);
        }
    }

    /**
     * Returns the ID the new record is expected to get, count plus one, or -1 without writing when
     * no store is open.
     */
    private int appendRecord( byte [] bytes, int offset, int length)
        throws Exception
    {
        if ( recordStore == null)
        {
            return -1;
        }

        int nId = recordStore.getNumRecords();

        if ( nId < 0)
        {
            nId = 0;
        }

        recordStore.addRecord( bytes, offset, length);

        return (nId + 1);
    }

    private boolean setRecordAt( int recordId, byte [] bytes, int offset, int length)
        throws Exception
    {
        // A missing store, a non-positive ID or null data returns false instead of throwing.
        if ( recordStore == null || recordId <= 0 || bytes == null)
        {
            return false;
        }

        recordStore.setRecord( recordId, bytes, offset, length);

        return true;
    }
    
    private byte[] readBytes(int recordId)
        throws Exception
    {
        if (hasRecord(recordId))
        {
            return recordStore.getRecord(recordId);
        }
        
        return null;
        
    }
    
    public final String readText(int recordId)
        throws Exception
    {
        // Absent IDs, including any call before open, give an empty string rather than null.
        if (readBytes(recordId) == null)
        {
            return "";
        }
        
        return new String(readBytes(recordId));
    }
    
    private RecordStore recordStore;
}
