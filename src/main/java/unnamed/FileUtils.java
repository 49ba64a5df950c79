package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Static file helpers. Failures are reported through return values and printed stack traces rather
 * than thrown exceptions.
 */
public final class FileUtils
{
    /**
     * Test if external storage is mounted
     * 
     * @return True if the external storage is mounted, false otherwise
     */
    public static boolean isExternalStorageMounted()
    {
        boolean available = false;
        
        // Any state other than MEDIA_MOUNTED, including a read-only mount, counts as not mounted.
        String extStorageState = Environment.getExternalStorageState();
        
        if (!extStorageState.equals(Environment.MEDIA_MOUNTED))
        {
            available = false;
        }
        else
        {
            available = true;
        }
        
        return available;
    }
    
    /**
     * Test the available storage, using the external storage. This
     * will return 0 if there is no external storage.
     * 
     * @return The storage in k-bytes
     */
    public static long getAvailableStorageKb()
    {
        // Stays 0 when external storage is not mounted, so a caller cannot tell "no storage" apart
        // from "full storage".
        long kb = 0L;
        
        if (isExternalStorageMounted())
        {
            File stoargePath = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(stoargePath.getPath());
            // Both values are held as long so their product cannot overflow int. Example:
            // 1,000,000 free blocks of 4096 bytes is 4,096,000,000 bytes, or 4,000,000 KB.
            long blocksize = stat.getBlockSize();
            long availableblocks = stat.getAvailableBlocks();
            kb = availableblocks * blocksize / 1024L;
        }
        
        return kb;
    }
    
    /**
     * Test if there is enough storage
     * 
     * @param requiredMb
     *            The storage required in M-bytes
     * @return True if it has enough storage, false otherwise.
     */
    public static boolean hasEnoughStorage(long requiredMb)
    {
        boolean ret = false;
        
        long kb = getAvailableStorageKb();
        // Integer division and a strict comparison mean the free space must exceed the request by
        // a whole MB. With 2047 KB free, 2047 / 1024 = 1, so a request for 1 MB returns false.
        if (kb / 1024L > requiredMb)
            ret = true;
        
        return ret;
    }
    
    /**
     * Create a file or directory depends on the <code>isFile</code> parameter
     * 
     * @param path
     *            The path of the file / directory
     * @param isFile
     *            True if you want to create a file, false if a directory
     * @param overwrite
     *            If there is already a file or directory with the same name,
     *            whether to overwrite it or not
     * @return True if the creation is successful, false otherwise
     */
    public static boolean createPath(String path, boolean isFile, boolean overwrite)
    {
        boolean status = true;
        File file = new File(path);
        // An existing path is deleted first when overwrite is set. Otherwise the call returns
        // false and leaves the path untouched.
        if (file.exists())
        {
            if (overwrite)
                deleteRecursive(path);
            else
                return false;
        }
        
        if (isFile)
        {
            try
            {
                // Only an IOException sets status to false, for example when the parent directory
                // is missing. The boolean result of createNewFile does not affect status.
                file.createNewFile();
            }
            catch (IOException e)
            {
                status = false;
                e.printStackTrace();
            }
        }
        else
        {
            // mkdirs also creates any missing parents. Its result does not affect status, so this
            // branch always returns true.
            file.mkdirs();
            // The false owner-only argument grants write and read permission to every user, not
            // just the owner.
            file.setWritable(true, false);
            file.setReadable(true, false);
        }
        return status;
    }
    
    /**
     * Delete a file or directory recursively
     * 
     * @param path
     *            Path of the file / directory
     * @return Always true
     */
    public static boolean deleteRecursive(String path)
    {
        // Children are deleted before their directory because File.delete fails on a non-empty
        // directory. A missing path is ignored.
        File file = new File(path);
        if (file.exists())
        {
            if (file.isDirectory())
            {
                String[] files = file.list();
                for (int i = 0; i < files.length; i++)
                {
                    deleteRecursive(path + "/" + files[i]);
                }
            }
            file.delete();
        }
        return true;
    }
    
    /**
     * Delete everything inside a directory, keeping the directory itself
     * 
     * @param dir
     *            Path of the directory
     * @return Always true
     */
    public static boolean clearDirectory(String dir)
    {
        File fp = new File(dir);
        if (fp.exists())
        {
            if (fp.isDirectory())
            {
                // Only the contents are removed. A path that is missing or is a plain file is left
                // as it is.
                String[] files = fp.list();
                for (int i = 0; i < files.length; i++)
                {
                    deleteRecursive(dir + "/" + files[i]);
                }
            }
        }
        return true;
    }
    
    /**
     * Copy a file using file channels
     * 
     * @param srFile
     *            The src file
     * @param dtFile
     *            The dest file, existing one will be overwritten
     * @return True if the file was copied, false otherwise
     */
    public static boolean copyFile(String srFile, String dtFile)
    {
        boolean result = false;
        
        File fileSrc = new File(srFile);
        // A missing source returns false without creating or truncating the destination.
        if (fileSrc.exists() == true)
        {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            FileChannel fcin = null;
            FileChannel fcout = null;
            try
            {
                fis = new FileInputStream(fileSrc);
                // Opening the output stream truncates any existing destination file.
                fos = new FileOutputStream(dtFile);
                fcin = fis.getChannel();
                fcout = fos.getChannel();
                // connect two channel and do transfering
                long size = fcin.size();
                long pos = 0;
                long n;
                while (pos < size && (n = fcin.transferTo(pos, size - pos, fcout)) > 0)
                    pos += n;
                result = pos == size;
            }
            catch (Exception e)
            {
                result = false;
                e.printStackTrace();
            }
            finally
            {
                // Channels are closed before their streams. Each close has its own try, so one
                // failure does not skip the others.
                if (fcout != null)
                {
                    try
                    {
                        fcout.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (fcin != null)
                {
                    try
                    {
                        fcin.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Save a bitmap
     * 
     * @param bm
     *            The bitmap to save
     * @param path
     *            Path where you want to save
     * @param format
     *            The compress format of the saved bitmap
     * @return True if successful saved
     */
    public static boolean saveBitmap(Bitmap bm, String path, Bitmap.CompressFormat format)
    {
        File file = new File(path);
        OutputStream bStream = null;
        boolean result = false;
        try
        {
            // Takes everything up to and including the last "/" as the directory. For example,
            // "a/b/c.png" gives "a/b/", which is created if absent.
            String szPath = path.substring(0, path.lastIndexOf("/") + 1);
            File thumbdir = new File(szPath);
            if (!thumbdir.exists())
                thumbdir.mkdirs();
            file.createNewFile();
            bStream = new FileOutputStream(file);
            // Compresses at quality 70. The boolean returned by compress becomes the method's
            // result.
            result = bm.compress(format, 70, bStream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (bStream != null)
            {
                try
                {
                    bStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * 保存书写笔记 写入为二进制文件，stroke、penwidth、strokedata
     * 
     * @return true if the file was written
     * @format file : [stroke:int][penwidth:int][TextProvider]
     */
    public static boolean writeRecordFile(int penStroke, int penWidth, byte[] strokeData, String SavedPath)
    {
        FileOutputStream fos = null;
        try
        {
            File f = new File(SavedPath);
            f.createNewFile();
            fos = new FileOutputStream(f);
            // File layout: a 4-byte pen stroke, then a 4-byte pen width, both in native byte
            // order, then the stroke data. When strokeData is null the file is exactly 8 bytes
            // long, and readRecordFile rejects it because it requires more than 8.
            fos.write(intToBytes(penStroke));
            fos.write(intToBytes(penWidth));
            if (strokeData != null)
            {
                fos.write(strokeData);
            }
            fos.close();
            return true;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException ee)
                {
                    ee.printStackTrace();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException ee)
                {
                    ee.printStackTrace();
                }
            }
        }
        
        return false;
    }
    
    /**
     * 读取二进制文件，bytes
     * 
     * @param FilePath
     * @return the content read, or null if the file is missing or too short
     */
    public static MemoContent readRecordFile(String FilePath)
    {
        // Plain-text files skip the binary header parsing entirely.
        if (CanvasCodec.isPlainTextFile(FilePath))
        {
            MemoContent memoFile = new MemoContent();
            memoFile.isPlainText = true;
            memoFile.text = CanvasCodec.loadTextFile(FilePath);
            
            return memoFile;
        }
        else
        {
            
            MemoContent memoFile = null;
            File file = new File(FilePath);
            if (!file.exists())
                return null;
            FileInputStream fisTextProvider = null;
            try
            {
                fisTextProvider = new FileInputStream(file);
                int FileLength = (int)file.length();
                // two int headers of 4 bytes each
                if (FileLength <= 8)
                    return null;
                byte[] penStroke = new byte[4];
                byte[] penWidth = new byte[4];
                
                memoFile = new MemoContent();
                
                // Data receives everything after the two 4-byte headers. For example, a 20-byte
                // file yields 12 data bytes.
                memoFile.data = new byte[FileLength - 8];
                
                // The first header, written as the pen stroke, is stored in penWidth. The second
                // header, written as the pen width, is stored in fontSize.
                fisTextProvider.read(penStroke, 0, 4);
                memoFile.penWidth = bytesToInt(penStroke);
                
                fisTextProvider.read(penWidth, 0, 4);
                memoFile.fontSize = bytesToInt(penWidth);
                
                fisTextProvider.read(memoFile.data, 0, FileLength - 8);
            }
            catch (IOException e)
            {
                // If a read fails after allocation, the headers fall back to width 1 and size 12,
                // and data keeps whatever was read.
                if (memoFile != null)
                {
                    memoFile.penWidth = 1;
                    memoFile.fontSize = 12;
                }
                e.printStackTrace();
            }
            finally
            {
                if (fisTextProvider != null)
                {
                    try
                    {
                        fisTextProvider.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            return memoFile;
        }
    }
    
    /**
     * Uses native byte order, matching intToBytes. A file therefore reads back the same way only
     * on a device with the same byte order.
     */
    private static int bytesToInt(byte[] src)
    {
        ByteBuffer byteBuf = ByteBuffer.wrap(src);
        byteBuf.order(ByteOrder.nativeOrder());
        return byteBuf.getInt(0);
    }
    
    /**
     * Returns 4 bytes in native order. On a little-endian device, 1 becomes {1, 0, 0, 0}.
     */
    private static byte[] intToBytes(int value)
    {
        ByteBuffer byteBuf = ByteBuffer.allocate(4);
        byteBuf.order(ByteOrder.nativeOrder());
        byteBuf.putInt(value);

        return byteBuf.array();
    }
    
    /**
     * 从Bitmap保存到Uri. 保存后回收Bitmap,并将文件设为所有人可读写.
     * 
     * @param bmp
     *            Bitmap对象
     * @param file
     *            保存路径
     * @param format
     *            Bitmap的格式
     * @return Uri对象
     */
    public static Uri saveBitmapAsUri(Bitmap bmp, File file, Bitmap.CompressFormat format)
    {
        // The bitmap is recycled in finally whether or not the write succeeded, so callers must
        // not use it afterwards. The Uri is returned even when the file could not be opened.
        FileOutputStream fOut = null;
        try
        {
            fOut = new FileOutputStream(file);
            bmp.compress(format, 100, fOut);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fOut != null)
            {
                try
                {
                    fOut.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            
            if (bmp != null && !bmp.isRecycled())
            {
                bmp.recycle();
            }
        }
        
        // Permissions are set after the stream has closed. The false argument makes the file
        // readable and writable by all users.
        file.setWritable(true, false);
        file.setReadable(true, false);
        
        return Uri.fromFile(file);
    }
    
    /**
     * 复制Bitmap对象,原Bitmap不受影响.
     * 
     * @param oldBmp
     *            原始Bitmap对象
     * @return 复制后的Bitmap对象
     */
    public static Bitmap copyBitmap(Bitmap oldBmp)
    {
        // The copy is always ARGB_8888, whatever the source config. Drawing onto a new canvas
        // leaves the source bitmap unchanged.
        Bitmap newBmp = Bitmap.createBitmap(oldBmp.getWidth(), oldBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBmp);
        canvas.save();
        canvas.drawBitmap(oldBmp, 0, 0, null);
        canvas.restore();
        
        return newBmp;
    }
    
    /**
     * 将Bitmap缩放为230x304
     * 
     * @param oldBmp
     * @return 缩放后的Bitmap对象
     */
    public static Bitmap scaleBitmap(Bitmap oldBmp)
    {
        int sw = 230;
        int sh = 304;
        // Forces 230x304 regardless of the source aspect ratio. Passing false disables bilinear
        // filtering.
        Bitmap newBmp = Bitmap.createScaledBitmap(oldBmp, sw, sh, false);
        return newBmp;
    }
    
    /**
     * Sums file lengths in bytes, recursing into subdirectories. Directory entries themselves add
     * nothing.
     */
    public static long folderSize(File file)
    {
        long size = 0;
        
        if (file.isFile())
        {
            size = file.length();
        }
        else
        {
            File[] files = file.listFiles();
            
            for (File f : files)
            {
                if (f.isFile())
                {
                    size += f.length();
                }
                else
                {
                    size += folderSize(f);
                }
            }
        }
        return size;
    }
    
    /**
     * Returns the first match in listFiles order, which is unsorted. Returns null when dir is not
     * a directory or nothing matches.
     */
    public static File findFileWithSuffix(File dir, String suffix)
    {
        if (dir == null || !dir.isDirectory())
        {
            return null;
        }
        
        File[] files = dir.listFiles(new SuffixFilter(suffix));
        if (files == null || files.length <= 0)
        {
            return null;
        }
        
        return files[0];
    }
}
