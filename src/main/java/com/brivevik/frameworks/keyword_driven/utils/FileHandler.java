package com.brivevik.frameworks.keyword_driven.utils;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class FileHandler {

	private static Logger logger = LogManager.getLogger(FileHandler.class);
	public static final void exportImageFromJarToLocal(String srcDirPath, String destDirPath, String fileName, String extn) {
		fileName = fileName + "." + extn;
		String srcFilePath = srcDirPath + "/" + fileName;
		String destFilePath = destDirPath + "/" + fileName;
		try {
			final File destFile = new File(destFilePath);
			// An existing destination is never overwritten, so a file already there is kept as it
			// is.
			if (destFile.exists()) {
				return;
			} else {
				try {
					// The parent folders must exist before the file is written; a failure here is
					// only logged, and the write below then fails instead.
					destFile.getParentFile().mkdirs();
				} catch (final Exception ex) {
					logger.debug(ex.getMessage());
				}
				final URL imageURL = FileHandler.class.getResource(srcFilePath);
				// The image is decoded and re-encoded in the format named by extn, so the result
				// is not a byte copy, and extn must be a format ImageIO can write, such as "png".
				ImageIO.write(ImageIO.read(imageURL), extn, destFile);
			}
		} catch (final Exception ex) {
			logger.debug(
					"Error Occured while exporting file:" + fileName + " to Directory:" + destFilePath + "Exception:" + ex.getMessage());
		}
	}

	public static final void exportFileFromJarToLocal(final String srcDir, final String destDir, final String fileName) {
		InputStream in = null;
		OutputStream out = null;
		boolean copied = false;
		try {
			// The destination uses the platform separator, while classpath resource names always
			// use "/".
			final File rec = new File(destDir + IAFProperties.FILE_SEPARATOR + fileName);
			if (rec.exists()) {
				return;
			} else {
				try {
					rec.getParentFile().mkdirs();
				} catch (final Exception ex) {
				}
				in = FileHandler.class.getResourceAsStream(srcDir + "/" + fileName);
				out = new FileOutputStream(rec);
				final byte[] buf = new byte[1024];
				int len;
				// Copies in 1 KB chunks until read returns -1 at end of stream.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				copied = true;
			}
		} catch (final Exception ex) {
			logger.debug(
					"Error Occured while exporting file:" + fileName + " to Directory:" + destDir + "Exception:" + ex.getMessage());
		} finally {
			// Each stream is closed in its own try, so a failure closing the input still lets the
			// output be closed.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
				logger.error("Error Occured while closing the InputStream object" + ex.getMessage());
			}
			try {

				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
				logger.error("Error Occured while closing the OutputStream object" + ex.getMessage());
			}
			if (!copied && out != null) {
				new File(destDir + IAFProperties.FILE_SEPARATOR + fileName).delete();
			}
		}

	}

	/**
	 * Handle used to check if a given file is open in another application.
	 */

	static RandomAccessFile fos = null;



	/**
	 * The following {@code isFileOpen} method checks whether or not
	 * the given file/folder is open in another application
	 *
	 * @param filePath The absolute path of the file.
	 * @return true if the file could not be opened for writing
	 */
	public static boolean isFileOpen(final String filePath) {
		return isFileOpen(new File(filePath));
	}

	/**
	 * The following {@code isFileOpen} method checks whether or not
	 * the given file/folder is open in another application
	 *
	 * @param filePath The {@code File} object that describes the given file/folder.
	 * @return true if the file could not be opened for writing
	 */
	public static boolean isFileOpen(final File filePath) {
		logger.entry(filePath);
		if (!filePath.exists()) {
			logger.traceExit();
			return false;
		}
		try {
			/*
			 * Open the file with the "rw" mode
			 *
			 * And obtain the file channel
			 */
			fos = new RandomAccessFile(filePath, "rw");
			fos.getChannel();
		} catch (Exception e) {
			return true;
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					logger.error("Exception occured while closing the RandomAccessFile instance" + e.getMessage());
				}
			}


		}

		logger.traceExit();
		return false;
	}


	/**
	 * Checks whether a file in the given folder is open in another application.
	 *
	 * @param filePath The absolute path of the folder.
	 * @return true if any file in the folder could not be opened for writing
	 */
	public static boolean isDirFileOpen(final String filePath) {
		return isDirFileOpen(new File(filePath));
	}

	/**
	 * The following {@code isDirFileOpen} method checks the files in the directory whether it
	 * is open or not in another application.
	 *
	 * @param f The {@code File} object that describes the given folder.
	 * @return true if any file in the folder could not be opened for writing
	 */
	public static boolean isDirFileOpen(final File f) {
		logger.entry(f);
		final File[] fileList = f.listFiles();
		if (fileList == null) {
			logger.traceExit();
			return false;
		}

		// Only files directly in the folder are checked; subfolders are skipped, and the first
		// file that fails stops the scan.
		for (final File file : fileList) {
			if (!file.isDirectory()) {
				try {
					/*
					 * Open the file with the "rw" mode
					 *
					 * And obtain the file channel
					 */
					fos = new RandomAccessFile(file, "rw");
					fos.getChannel();
				} catch (Exception e) {
					return true;
				} finally {
					if(fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							logger.error("Exception occured while closing the RandomAccessFile instance" + e.getMessage());
						}
					}
				}
			}
		}

		logger.traceExit();
		return false;

	}
	/**
	 * Utility to open a specific sheet in an excel file
	 *
	 * Sets the given sheet as active, saves the workbook and opens the file.
	 *
	 */
	public static void openExcelSheet(String xlFilePath, String sheetName) {
		File xlFile = new File(xlFilePath);
		try {
			Workbook workbook;
			// Read the workbook fully before the file is truncated for writing
			try (FileInputStream fis = new FileInputStream(xlFile)) {
				workbook = WorkbookFactory.create(fis);
			}
			// POI returns -1 when no sheet has this name.
			int index = workbook.getSheetIndex(sheetName);
			workbook.setActiveSheet(index);
			try (FileOutputStream fout = new FileOutputStream(xlFile)) {
				workbook.write(fout);
			}
		} catch (InvalidFormatException | IOException ie) {
			// On a read or write failure the file is not opened.
			ie.printStackTrace();
			return;
		}

		openExcelFile(xlFile);
		return;
	}

	/**
	 * Utility to open an excel file
	 */
	public static void openExcelFile(String xlFilePath) {
		File xlFile = new File(xlFilePath);
		openExcelFile(xlFile);
	}

	/**
	 * Utility to open a File in its associated application
	 * Internally uses Desktop's open() method
	 *
	 */
	public static void openExcelFile(File file) {
		try {
			Desktop desktop = Desktop.getDesktop();
			desktop.open(file);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}
