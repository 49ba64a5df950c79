/*
 * Packs a file or directory tree into a zip archive and unpacks archives, either whole or only
 * their preview.png entry. Both zip methods check the source, chain file, buffered and zip
 * streams, and recurse through addToZip to write entries named relative to the source path. They
 * close the streams in finally blocks. Any throwable is passed out unchanged through rethrow, so
 * checked exceptions leave the public zip methods without a throws clause. unzip refuses any entry
 * whose canonical path lies outside the target directory.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtils 

{

	public static void zipFolder(String srcFolder, String destFileName){

		

	    try {

	    	BufferedOutputStream bufferedoutputstream = null;

	    	// Check srcFolder

	    	File file1 = new File(srcFolder);

            if (!file1.isFile() && !file1.isDirectory())

                throw new Exception("File not Found : " + file1.getPath());

	        

	    	int len = destFileName.length();         

            // The name must end in zip, case-insensitively. A name shorter than three characters
            // makes substring throw, and the outer catch rethrows that exception.
            if (!destFileName.substring(len-3, len).equalsIgnoreCase("zip"))

                throw new Exception("Invalid file name "+destFileName);

	        

	        ZipOutputStream zipoutputstream = null;    	

	    	FileOutputStream fileoutputstream = null;

    	

	    	try{    	

	    		fileoutputstream = new FileOutputStream(destFileName);

				bufferedoutputstream = new BufferedOutputStream(fileoutputstream);

	            zipoutputstream = new ZipOutputStream (bufferedoutputstream);

	            zipoutputstream.setLevel(ZipOutputStream.DEFLATED);

	            

	            // Passing srcFolder as the root makes entry names drop that prefix and the
	            // separator after it.
	            addToZip(file1, srcFolder, zipoutputstream);

	            

	            // finish writes the archive's trailing directory before the streams close.
	            zipoutputstream.finish();	        

	    	}

	    	finally{

	    		// Closing the zip stream closes the streams it wraps, so the later calls act on
	    		// streams already closed.
	    		if(zipoutputstream != null)

					zipoutputstream.close();						

				if(bufferedoutputstream != null)

					bufferedoutputstream.close();

				if(fileoutputstream != null)

					fileoutputstream.close();

	    	}

	    } 

	    catch (Throwable e) {

	    	// rethrow never returns; the throw only satisfies the compiler.
	    	throw rethrow(e);	        

	    }	 

	}

	

	// if exist, just replace

		public static void zipFolderReplacing(String srcFolder, String destFileName){

			

		    // Unlike zipFolder, this method does not check the destination name for a zip ending.
		    try {

		    	BufferedOutputStream bufferedoutputstream = null;

		    	// Check srcFolder

		    	File file1 = new File(srcFolder);

	            if (!file1.isFile() && !file1.isDirectory())

	                throw new Exception("File not Found : " + file1.getPath());

	            File destFile = new File(destFileName);

	            // mkdirs also creates a directory at the destination path itself. The delete below
	            // removes it, or an earlier file there, so the stream can create the archive file.
	            destFile.mkdirs();

		        

		        if (destFile.exists())

		        	destFile.delete();

		        

		        ZipOutputStream zipoutputstream = null;    	

		    	FileOutputStream fileoutputstream = null;

	    	

		    	try{    	

		    		fileoutputstream = new FileOutputStream(destFile);

					bufferedoutputstream = new BufferedOutputStream(fileoutputstream);

		            zipoutputstream = new ZipOutputStream (bufferedoutputstream);

		            zipoutputstream.setLevel(ZipOutputStream.DEFLATED);

		            

		            addToZip(file1, srcFolder, zipoutputstream);

		            

		            zipoutputstream.finish();	        

		    	}

		    	finally{

		    		if(zipoutputstream != null)

						zipoutputstream.close();						

					if(bufferedoutputstream != null)

						bufferedoutputstream.close();

					if(fileoutputstream != null)

						fileoutputstream.close();

		    	}

		    } 

		    catch (Throwable e) {

		    	throw rethrow(e);	        

		    }	 

		}

	

	

 	/**
 	 * Recurses through directories, skipping any directory named .metadata along with all its
 	 * contents. It adds an entry ending in a slash for each empty directory and copies each file's
 	 * bytes into its own entry.
 	 */
 	private static void addToZip(File targetSrc, String rootPath, ZipOutputStream zos)

            throws IOException {

        if (targetSrc.isDirectory())

        {     

        	if(!targetSrc.getName().equalsIgnoreCase(".metadata")) // skip .metadata directories

        	{

			File[] files = targetSrc.listFiles();       

			if(files.length > 0)

			{

	        	for(int i=0;i<files.length;i++)

	                addToZip(files[i], rootPath, zos);

	        }

			else // no files

			{

				try {

					String zipFilePath = targetSrc.getPath();

					// For root /a/notes and path /a/notes/img the entry is img/. When the empty
					// directory is the root itself, substring throws, the catch prints the
					// exception and no entry is added.
					String zipName = zipFilePath.substring(rootPath.length() + 1, zipFilePath.length());

					ZipEntry entry_dir = new ZipEntry(zipName+"/");

	                entry_dir.setTime(targetSrc.lastModified());

	                zos.putNextEntry(entry_dir);

	                zos.closeEntry();

				} catch (Exception e) {

					e.printStackTrace();

				}

			}

        	}

        }

        else // file

        {               

        	BufferedInputStream bis = null;            

			try 

			{ 			

				String filePath= targetSrc.getPath();

				// When the root is this file itself, the path is no longer than the root, so the
				// bare file name is used, e.g. b.txt for root /a/b.txt.
				String zipName = filePath.length() > rootPath.length() ? filePath.substring(rootPath.length() + 1, filePath.length()) : targetSrc.getName(); 

				bis = new BufferedInputStream(new FileInputStream(targetSrc));            

				ZipEntry entry = new ZipEntry(zipName);

				entry.setTime(targetSrc.lastModified());

				zos.putNextEntry(entry);      

                   

				byte[] buferArr = new byte[2048];      

					while (true)

				{   

					int cnt = bis.read(buferArr, 0, 2048);       

					if (cnt == -1)       

						break; 	                

					zos.write(buferArr, 0, cnt);

				}         	        

				zos.closeEntry(); 		        

		    }

		    finally

		    {

		    	if (bis!= null) 		    	

		    		bis.close();

		    }        	

        }

    }

 	

 	/**
 	 * Writes each entry under toDir, creating directories and parents as needed; files already
 	 * there are overwritten.
 	 */
 	public static void unzip(File zipFile, File toDir) throws IOException {

		FileInputStream fis = null;

        ZipInputStream zis = null;

        try {

                fis = new FileInputStream(zipFile);

                zis = new ZipInputStream(fis);

                ZipEntry ze = null;

                while ((ze = zis.getNextEntry()) != null) {

                        String filePath = ze.getName();

                        File newFile = new File(toDir, filePath);

                        if (!isInsideDir(toDir, newFile))
                        	throw new IOException("Entry is outside of the target dir: " + filePath);

                       

                        if (ze.isDirectory()) {

                        	newFile.getAbsoluteFile().mkdirs();

                        } else {

                        	// Parents are created because an archive need not list directory
                        	// entries before their files.
                        	newFile.getParentFile().mkdirs();

                        	writeEntryToFile(zis, newFile);

                        }

                }

        } finally {

                if (zis != null) zis.close();

                if (fis != null) fis.close();

        }

	}

        

    /**
     * Canonical paths resolve .. segments and links before comparing. The trailing separator keeps
     * /data/out2 from passing as inside /data/out.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * zis.read returns -1 at the end of the current entry, so only that entry is copied.
     */
    private static File writeEntryToFile(ZipInputStream zis, File toFile) throws IOException {

        FileOutputStream fos = null;

        try {

                fos = new FileOutputStream(toFile);

                byte[] buffer = new byte[2048];

                int len = 0;

                while ((len = zis.read(buffer)) != -1) {

                        fos.write(buffer, 0, len);

                }



                return toFile;

        } finally {

                if (fos != null) fos.close();

        }

	}

    

    

    public static void extractPreview(File zipFile, File toDir) throws IOException 
    {
		FileInputStream fis = null;
        ZipInputStream zis = null;
        
        try 
        {
            fis = new FileInputStream(zipFile);
            zis = new ZipInputStream(fis);
            
            ZipEntry ze = null;
                       
            while ((ze = zis.getNextEntry()) != null) 
            {
            	// The name must match exactly, so an entry such as sub/preview.png is not
            	// extracted.
            	if(ze.getName().equals("preview.png"))
            	{
	            	String filePath = ze.getName();
	                File newFile = new File(toDir, filePath);
	               
	                if (ze.isDirectory())                     
	                	newFile.getAbsoluteFile().mkdir();
	                else 
	                {
	                	newFile.getParentFile().mkdirs();
	                    writeEntryToFile(zis, newFile);
	                }
	                
	                // Stops after the first match. An archive without the entry writes nothing to
	                // toDir and raises no error.
	                break;
            	}
            	else
            		continue;
            }
            
        } finally {
            if (zis != null) zis.close();
            if (fis != null) fis.close();
        }		
	}

	/**
	 * T is inferred as RuntimeException at each call, so the compiler demands no throws clause.
	 * The erased cast lets the original throwable propagate unchanged.
	 */
	@SuppressWarnings("unchecked")

	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T

    {

        throw (T)throwable;

    }

}
