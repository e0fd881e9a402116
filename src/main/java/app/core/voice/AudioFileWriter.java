/*
 * Records a byte stream to a file through a background encoder. write queues chunks into an
 * AudioBufferInputStream and adds to the value getDuration returns. resume runs
 * AudioEncoder.encode on the shared executor, reading that buffer into outputStream. close ends
 * the buffer, so its reads finish with -1. When encode returns, the file is posted to liveFile for
 * observers of getFileLiveData.
 */
package app.core.voice;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import app.util2.Logger2;
import app.datalist.ThreadPools;
import app.core.audio.AudioEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class AudioFileWriter {
    
    public OutputStream outputStream; //输出流
    public AudioBufferInputStream buffer; //输入流
    public MutableLiveData<File> liveFile=new MutableLiveData<>();
    public long bytesWritten=0;
    
    public File file; //文件写入
    
    public static Executor executor= ThreadPools.getExecutor();
    
    public AudioFileWriter(String path)throws Exception{
    
        if(TextUtils.isEmpty(path)){
            
            throw new Exception("out file path is empty");
            
        }
        file=new File(path);
        // A FileOutputStream without append truncates an existing file, so a resume right after
        // construction sees length 0 and keeps this stream.
        outputStream=new FileOutputStream(file);
        buffer=new AudioBufferInputStream();
    }
    
    /**
     * 往缓存中写入数据
     * @param buffer
     */
    public void write(byte[] buffer){
    
    
        // Integer division per chunk: 3200 bytes add 3200*1000/16000 = 200, while a 15-byte chunk
        // adds 0.
        bytesWritten+=(buffer.length*1000/(16000));
        
        this.buffer.append(buffer);
        
    }
    
    public long getDuration(){
    
        return bytesWritten;
        
    }
    
    public void close(){
        try {
            this.buffer.close();
     
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }
    public void resume(){
    
        boolean appendMode=false; //文件追加模式写入
        if(file.isFile()&&file.length()>0){
            
            try {
                outputStream=new FileOutputStream(file,true); //追加模式
                
                this.buffer=new AudioBufferInputStream();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            
            appendMode=true;
            
        }
        
        final boolean append=appendMode;
        // The task reads buffer and outputStream from the fields when it runs, so it uses whatever
        // resume has just set.
        executor.execute(new Runnable() {
    
            @Override
            public void run() {
                Logger2.log("voice","-writeFileStart--ris---");
    
                AudioEncoder.encode(buffer,outputStream,append);
                
                liveFile.postValue(file);
                
            }
        });
    
    }
    
    public LiveData<File> getFileLiveData(){
    
        return liveFile;
        
    }
}
