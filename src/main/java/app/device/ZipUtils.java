/*
 * Zip helpers built on java.util.zip: listing entries, opening one entry, extracting an archive
 * into a folder, and compressing a file or folder. unzip and unzipFile both funnel into
 * unzipStream, and compressFile drives the recursive addToZip with a folder prefix and a relative
 * entry name. Extraction resolves each entry against the canonical target folder and throws
 * SecurityException for any entry that lands outside it.
 */
package app.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Reads entries in archive order and returns them as relative File objects; directory entries
     * lose their trailing "/", so "logs/" becomes File("logs"). includeDir and includeFile choose
     * which kinds are kept, and with both false the list is empty.
     */
    public static List<File> listZipEntries(String zipFile, boolean includeDir, boolean includeFile) throws Exception {
        List<File> entryList = new ArrayList<File>();
        
        ZipInputStream inputStream = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry entry = null;
        while((entry = inputStream.getNextEntry()) != null) {
            String entryName = entry.getName();
            File fileItem = null;
            if(entry.isDirectory()) {
                String dirPath = entryName.substring(0, entryName.length() - 1);
                fileItem = new File(dirPath);
                if(!includeDir) {
                    continue;
                }
            } else {
                fileItem = new File(entryName);
                if(!includeFile) {
                    continue;
                }
            }
            
            entryList.add(fileItem);
        }
        
        inputStream.close();
        
        return entryList;
    }
    
    /**
     * The returned stream reads from the ZipFile opened here, so closing that stream is the
     * caller's responsibility.
     */
    public static InputStream openZipEntry(String zipFile, String entryName) throws Exception {
        InputStream inputStream = null;
        
        ZipFile f = new ZipFile(zipFile);
        ZipEntry entry = f.getEntry(entryName);
        
        inputStream = f.getInputStream(entry);
        
        return inputStream;
    }

    //压缩文件
    public static void compressFile(String filepath, String zipfile)throws Exception{
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile));
        File file=new File(filepath);
        // Entry names are relative to the parent folder: for filepath "/a/logs" the prefix is
        // "/a/" and the name is "logs", so entries start with "logs".
        addToZip(file.getParent()+File.separator, file.getName(),out);
        // finish writes the archive's central directory before the file stream is closed.
        out.finish();
        out.close();
    }
    
    public static void unzipStream(InputStream inputStream, String extDir) throws Exception {
        ZipInputStream zis = new ZipInputStream(inputStream);
        //解压目标目录的规范路径，用于防止条目写到目录之外
        String baseDir = new File(extDir).getCanonicalPath() + File.separator;
        ZipEntry entry = null;
        while((entry = zis.getNextEntry())!=null)
        {
            String fileName = entry.getName();
            if(entry.isDirectory())
            {   //当前解压的是一个目录
                String fileTem = fileName.substring(0, fileName.length()-1);    //去掉末尾的斜线
                File   dirFile = new File(extDir+File.separator+fileTem);
                // The separator is appended before the check so that the target folder itself also
                // passes. With extDir "/out", entry "a/" resolves to "/out/a/" and passes, while
                // "../a/" resolves outside "/out/" and throws.
                if(!(dirFile.getCanonicalPath()+File.separator).startsWith(baseDir))
                {
                    throw new SecurityException("Illegal zip entry: " + fileName);
                }
                dirFile.mkdirs();
            }
            else
            {
                File   file = new File(extDir+File.separator+fileName);
                // File entries use the same canonical prefix test, so an entry such as "../x"
                // throws before any file is created.
                if(!file.getCanonicalPath().startsWith(baseDir))
                {
                    throw new SecurityException("Illegal zip entry: " + fileName);
                }
                // The parent folder is created here, since the archive may have no directory
                // entry for it.
                file.getParentFile().mkdirs();
                file.createNewFile();   //当前解压的是一个文件
                FileOutputStream fos = new FileOutputStream(file);
                int bt;
                byte[] buf = new byte[1024];
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // each file receives only its own bytes.
                while((bt = zis.read(buf)) != -1)
                {
                    fos.write(buf,0,bt);
                    fos.flush();
                }
                fos.close();
            }
        }
        zis.close();
    }
    
    //解压文件
    public static void unzipFile(String zipFile, String extDir) throws Exception{
        unzipStream(new FileInputStream(zipFile), extDir);
    }

    /**
     * Extracts zipFile into extDir, which should end with a separator.
     */
    public static void unzip(File zipFile, String extDir) throws Exception {
        unzipFile(zipFile.getPath(), extDir);
    }
    
    /**
     * Works on path+fileName. A file becomes one entry named fileName. A folder recurses into its
     * children with the separator and child name appended to fileName, so nested entries keep
     * their relative paths. Only children whose names end in ".log" are added, and subfolders are
     * entered only when their names end that way. A null stream makes the call a no-op.
     */
    public static void addToZip(String path, String fileName, ZipOutputStream zos) throws Exception{
        if(zos == null)
            return;
        File file=new File(path+fileName);
        if(file.isFile()){
            ZipEntry zipEntry=new ZipEntry(fileName);
            FileInputStream fis=new FileInputStream(file);
            zos.putNextEntry(zipEntry);
            int len;
            byte[] buffer=new byte[4096];
            while((len=fis.read(buffer))!=-1)
                zos.write(buffer,0,len);
            fis.close();
            zos.closeEntry();
        }
        else{
            String[] fileList=file.list();
            //如果文件夹是空的，则只需在目标压缩文件中创建一个文件夹
            if(fileList.length<=0){
                ZipEntry zipEntry=new ZipEntry(fileName+File.separator);
                zos.putNextEntry(zipEntry);
                zos.closeEntry();
            }
            //只将文件夹中以 .log 结尾的条目压缩到目标文件
            for(String fileItem:fileList) {
                if(!fileItem.endsWith(".log")) {
                    continue;
                }
                addToZip(path, fileName+File.separator+fileItem, zos);
            }
        }
    }

}
