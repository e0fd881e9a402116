/*
 * A thread-handoff byte stream: a producer pushes chunks with append, and a consumer pulls them
 * through read(byte[],int,int). Both sides synchronize on the shared LinkedList buffer, whose
 * notify wakes a waiting reader. close sets closed and wakes the reader, after which reads drain
 * what is left and then return -1.
 */
package app.core.voice;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * desc   :语音数据缓存区
 */
public class AudioBufferInputStream extends InputStream {
    
    public LinkedList<Byte> buffer=new LinkedList<>();
    public boolean closed;
    
    @Override
    public int read() throws IOException {
        return 0;
    }
    
    public AudioBufferInputStream(){
    
    }
    
    /**
     * Null or empty chunks are ignored and send no notify; otherwise each byte is queued in order.
     */
    public void append(byte[] buffer){
    
        synchronized (this.buffer){
            
            if(buffer!=null&&buffer.length>0){
            
                for(int i=0;i<buffer.length;i++){
                    this.buffer.add(buffer[i]);
                }
                this.buffer.notify();
                
            }
           
            
        }
        
    }
    
    @Override
    public void close() throws IOException {
          super.close();
          closed=true;
        
          synchronized (buffer){
              buffer.notify();
          }
    }
    
    @Override
    public int read(@NonNull byte[]b, int off, int len) throws IOException {
    
      if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }
        
        int c=0;
        // Blocks until len bytes are copied or the stream is closed; each wait on an empty buffer
        // lasts at most 3000 ms before the loop rechecks.
        synchronized (buffer){
        
            if(buffer.isEmpty()&&closed){
                
                return -1; //流结束标志
       
            }
            
    
            while(c<len){
            
                if(buffer.isEmpty()){
                
                    // When the stream closes during a partial read, the count so far is returned
                    // and the next call returns -1.
                    if(closed) break;
                    //等待缓冲区有数据
                    try {
                        long s=System.currentTimeMillis();
                        buffer.wait(3000);
                        // This decrement and the increment below cancel after a normal wake, so
                        // waiting uses no slot of len.
                        c--;
    
    
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    c++;
                   
                }
                else{
    
                   b[off+c]=buffer.remove();;
                    c++;
                    
                }
                
               
                
            }
    
            
         
            
        }
        
        
        return c;
    }
    
 
}
