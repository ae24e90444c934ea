/*
 * Unpacks entries of a zip archive into an output directory and returns the File objects it
 * targeted. Every public overload ends in extractFiltered(File, File, String). That method walks
 * the archive's entries, turns backslashes into slashes, and skips any name containing "../". It
 * can also keep only names containing a given substring, and hands each kept entry to
 * extractEntry. Extraction stops at the first entry extractEntry reports as failed, and the
 * archive is closed on every exit path.
 */
package com.common.code.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip文件解压工具类
 */
public final class ZipExtractor {
	

	/**
	 * 解压出所有文件
	 */
	public static List<File> extractAll(File zip,File output) throws IOException {
		// A null filter selects the unfiltered loop in extractFiltered.
		return extractFiltered(zip,output, null);
	}
	
	public static List<File> extractAll(String input,String output) throws IOException {
		return extractFiltered(input,output, null);
	}
	
	/**
	 * Returns null, not an empty list, when either argument is null, and a null or whitespace-only
	 * filter extracts everything. The filter is a case-sensitive contains test on the normalised
	 * name, so "img" keeps both "img/a.png" and "res/img.txt".
	 */
	public static List<File> extractFiltered(File zip,File output,String subString) throws IOException {
		if (zip==null||output==null) {
			return null;
		}
		ArrayList<File> files=new ArrayList<File>();
		ZipFile zipFile=new ZipFile(zip);
		Enumeration<? extends ZipEntry> enumeration=zipFile.entries();
		try {

			if (subString == null || subString.trim().length() == 0) {

				boolean extractRet = false;
				ZipEntry zipEntry = null;
				String entryName = null;
				while (enumeration.hasMoreElements()) {//全部解压
					zipEntry=enumeration.nextElement();
					// Normalising first lets the "../" test below catch names written with Windows
					// separators, e.g. "..\a.txt" becomes "../a.txt" and is skipped.
					entryName=zipEntry.getName().replace("\\", "/");//替换windows目录
					if (entryName.contains("../")) //判断是否有路径穿越
					{
						//路径问题，无法解压
						continue;
					}
					 
					extractRet=extractEntry(output, files, zipFile, zipEntry, entryName);
					// A false result ends the whole loop, so later entries are not extracted,
					// while the list still holds the failed entry's File.
					if (!extractRet) {
						break;
					}
					 
				}
			}else {
				boolean extractRet = false;
				ZipEntry zipEntry = null;
				String entryName = null;
				while (enumeration.hasMoreElements()) {//还是有过滤解压
					zipEntry=enumeration.nextElement();
					entryName=zipEntry.getName().replace("\\", "/");//替换windows目录
					if (entryName.contains("../")) //判断是否有路径穿越
					{
						//路径问题，无法解压
						continue;
					}

					if (!entryName.contains(subString)) {
						continue;
					}
					extractRet=extractEntry(output, files, zipFile, zipEntry, entryName);
					if (!extractRet) {
						break;
					}
					
				}
			}
			

		} finally {
			zipFile.close();
		}
		return files;
	}
	public static List<File> extractFiltered(String input,String output,String subString) throws IOException {
		return extractFiltered(FileUtil.getFileByPath(input),FileUtil.getFileByPath(output), subString);
	}

	/**
	 * Adds the target File to the list before creating it, so the caller's list also names entries
	 * whose creation failed. Directories only need FileUtil.createOrExistsDir, while files are
	 * created and then filled by copying the entry stream in 8 KB chunks. Returns false when the
	 * directory or file could not be created, and IOExceptions from the copy propagate.
	 */
	private static boolean extractEntry(File output, List<File> files, ZipFile zipFile, ZipEntry zipEntry,
			String entryName) throws IOException {
		File dtFile = new File(output, entryName);
		files.add(dtFile);
		if (zipEntry.isDirectory()) {
			return  FileUtil.createOrExistsDir(dtFile);
			
		}else {
			if (!FileUtil.createOrExistsFile(dtFile)) {
				return false;
			}
			InputStream is=null;
			OutputStream os=null;
			try {
				
				is=new BufferedInputStream(zipFile.getInputStream(zipEntry));
				os=new BufferedOutputStream(new FileOutputStream(dtFile));
				int count=0;
				byte[] bytes=new byte[8192];
				while ((count=is.read(bytes))!=-1) {
					os.write(bytes, 0, count);
				}
				is.close();
				os.close();
			} finally {
				// The finally block repeats the closes so the streams are also released when read
				// or write throws.
				if (is!=null) {
					is.close();
				}
				if (os!=null) {
					os.close();
				}
			}
			
		}
		return true;
	}

 
}
