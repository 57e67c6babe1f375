/*
 * Static file helpers. They read a whole file into a String, write a String as UTF-8 after
 * creating its directories, delete recursively, zip one or several files, and make a name fit for
 * a file path. Most failures are swallowed: the read returns whatever filled its buffer, and the
 * writes and zips report only a boolean. Each zip call writes a new archive at zipPath, naming
 * each entry after the text following the last '/' in its path.
 */
package app.defender.mobileapp;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileOperations {

    public static String readFileContentsIntoString(String filePath) {
        File f = new File(filePath);
        // Sized from the length at call time; a missing file has length 0 and yields an empty
        // string.
        byte[] buffer = new byte[(int) f.length()];
        BufferedInputStream file = null;
        try {
            file = new BufferedInputStream(new FileInputStream(filePath));
            file.read(buffer);
            file.close();
        }
        catch (Exception e) {

        }
        finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
        }
        
        // Bytes are decoded with the platform default charset.
        return new String(buffer);
    }
    
    /**
     * Returns false only when opening or writing the stream throws. Failures to create directories
     * or the file are ignored here and surface as that open failure.
     */
    public static boolean storeStringInFile(String content, File fullFilePath, boolean append) {
        boolean writeSucceeded = true;
        
        // A bare file name has its parent in the working directory.
        String path = fullFilePath.getAbsoluteFile().getParent();
        File p = new File(path);
        p.mkdirs();
        
        if (!fullFilePath.exists()) {
            try {
                fullFilePath.createNewFile();
            } catch (IOException e1) {
            }
        }
        
        BufferedWriter writer = null;
        
        try {
            // FileOutputStream is opened without appending, so any earlier content is replaced.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fullFilePath), "UTF-8"));
            writer.write(content);
        } catch (IOException e) {
            writeSucceeded = false;
        } finally {
            if (writer != null) {
                try {
                    // A failure while flushing or closing is not reported; writeSucceeded stays
                    // true.
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
        
        return writeSucceeded;
    }

    public static boolean storeStringInFile(String content, String fullFilePath, boolean append) {
        File f = new File(fullFilePath);
        return storeStringInFile(content, f, append);
    }

    /**
     * Deletes children first, because File.delete fails on a non-empty directory. listFiles can
     * return null for an unreadable directory, whose children are then left.
     */
    public static void DeleteFileOrFolder(File path) {

        // null for a file as well
        File[] children = path.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteFileOrFolder(child);
            }
        }
        
        // The result is ignored, so a folder whose children could not be deleted stays.
        path.delete();
    }
    
    /******
     * String filePath => Full path to the file to compress and add to the zip.
     * String zipPath  => full path to where the zip file is to be stored
    **/
    public static boolean addFileToZip(String filePath, String zipPath) {
        // The file is copied in chunks of this size: a 5000-byte file is read as 2048, 2048 and
        // 904 bytes, then -1 ends the loop.
        int BUFFER = 2048;
        BufferedInputStream origin = null;
        FileOutputStream destination = null;
        boolean ret = true;
        try {
            File f = new File(zipPath);
            if (!f.exists()) {
                // For a bare file name getParentFile is null, and the resulting
                // NullPointerException reaches the outer catch, which returns false.
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            destination = new FileOutputStream(zipPath);
            ZipOutputStream out = new ZipOutputStream(destination);
            byte data[] = new byte[BUFFER];

            try {
                FileInputStream fi = new FileInputStream(filePath);
                origin = new BufferedInputStream(fi, BUFFER);
                // Only the name after the last '/' is kept, e.g. "/data/logs/a.txt" becomes
                // "a.txt".
                ZipEntry entry = new ZipEntry(filePath.substring(filePath.lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                
                origin.close();
            } catch (Exception e) {
                e.printStackTrace();
                // After an inner failure the zip is still finished, so an archive file can exist
                // while false is returned.
                if (origin != null) {try {origin.close();} catch (IOException e1) {}}
                ret = false;
            }
            out.finish();
            out.close();

            
        }
        catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        finally {
            if (destination != null) {
                try {
                    destination.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } 
        return ret;
    }
    
    /******
     * List<String> filePaths   => list of full paths to the files to compress and add to the zip.
     * String zipPath           => full path to where the zip file is to be stored
    **/
    public static boolean addFilesToZip(List<String> filePaths, String zipPath) {
        int BUFFER = 2048;
        BufferedInputStream origin = null;
        FileOutputStream destination = null;
        // Becomes true once the archive is finished, even when some files were skipped or failed.
        boolean ret = false;

        try {
        
            File f = new File(zipPath);
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
        
            destination = new FileOutputStream(zipPath);
            ZipOutputStream out = new ZipOutputStream(destination);
            byte data[] = new byte[BUFFER];
        
            try {
                for (String filePath : filePaths) {
                    try {
                       File fl =  new File(filePath);
                        
                        // Missing paths are skipped without affecting the result.
                        if (!fl.exists()) continue;

                        FileInputStream fi = new FileInputStream(filePath);
                        origin = new BufferedInputStream(fi, BUFFER);
                        // Two files with the same name in different folders give equal entry
                        // names; ZipOutputStream rejects the second with a ZipException, caught
                        // below, so that file is left out.
                        ZipEntry entry = new ZipEntry(filePath.substring(filePath.lastIndexOf("/") + 1));
                        out.putNextEntry(entry);
                        int count;
                
                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            out.write(data, 0, count);
                        }
                
                        origin.close();
                        if (origin != null) {origin = null;}
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Catching per file keeps the loop going with the remaining paths.
                        if (origin != null) {try {origin.close();} catch (IOException e1) {} origin = null;}
                    }
                }
                
                out.finish();
                out.close();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                try {
                    // destination is non-null here, because reaching this try means the stream was
                    // opened.
                    destination.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } 
        
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return ret;
    }

    /**
     * Each of " * / : < > ? \ | becomes an underscore, e.g. "a/b:c" gives "a_b_c".
     */
    public static String fixStringForFilePath(String original) {
        // Replace every character that is not allowed in a file name.
        return original.replaceAll("[\"*/:<>?\\\\|]", "_");
    }
}
