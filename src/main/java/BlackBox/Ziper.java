package BlackBox;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Ziper {
// methods

// SUMMARY
// Extract a file from a ZIP file and save it in another location.

// ARGUMENTS
//		[in] zipPath:		Absolute path to the zip file.
//		[in] zipEntry:		Relative path to the entry within the zip file.
//		[in] outPath:		Absolute path of where to place the extracted file.

// DESCRIPTION
//		Extracts zipEntry from zipPath and places it at outPath.

// RETURNS
// 		[out]				Pass or fail

public boolean Unzip(String zipPath, String zipEntry, String outPath) {
	ZipFile zipFile = null;
	FileOutputStream out = null;
	try{
		zipFile = new ZipFile(zipPath);

		ZipEntry z = zipFile.getEntry(zipEntry);
		// A missing entry makes getEntry return null, which fails here and yields false.
		InputStream in = zipFile.getInputStream(z);

		// opened once the entry is found, so a failed lookup leaves outPath as it was
		out = new FileOutputStream(outPath);
	
		byte[] buf =new byte[1024];
		int size;
		// read returns -1 at end of stream, ending the loop.
		while((size = in.read(buf)) > 0) {
			out.write(buf, 0, size);
		}
		in.close();
		out.flush();
		out.close();
		return true;

	} catch (java.lang.Throwable t) {
		return false;
	} finally {
		// closing the ZipFile closes its entry stream too
		try { if (out != null) out.close(); } catch (java.io.IOException e) { }
		try { if (zipFile != null) zipFile.close(); } catch (java.io.IOException e) { }
	}

}

} // end class Ziper
