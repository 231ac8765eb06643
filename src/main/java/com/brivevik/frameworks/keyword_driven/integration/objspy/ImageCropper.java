/*
 * Crops a rectangle out of an image file and writes it as a JPEG. The requested box is first
 * clipped to the image bounds.
 */
package com.brivevik.frameworks.keyword_driven.integration.objspy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImageCropper {
	private static Logger logger = LogManager.getLogger(ImageCropper.class);
	public String cropImage(String imageFile, int x, int y, int width, int height, String cropFName)
	{
		logger.traceEntry();
		BufferedImage originalImgage;
		try {
			originalImgage = ImageIO.read(new File(imageFile));
			
			int oWidth = originalImgage.getWidth();
			int oHeight = originalImgage.getHeight();
			logger.debug("Original Image Dimension: "+oWidth+"x"+oHeight);
			// keep the crop area inside the image on the left and top edges
			if(x < 0)
			{
				// A negative x moves the left edge to 0 and shrinks the width by the overhang:
				// x=-10 with width=50 becomes x=0 with width=40.
				width=width+x;
				x=0;
			}
			if(y < 0)
			{
				height=height+y;
				y=0;
			}
			// Trims the box at the right and bottom edges: x=90 with width=40 on a 100-pixel-wide
			// image leaves width=10.
			if(x+width > oWidth)
			{
				width=oWidth-x;
			}
			if(y+height>oHeight)
			{
				height=oHeight-y;
			}
			BufferedImage SubImgage = originalImgage.getSubimage(x, y, width, height);
			logger.debug("Cropped Image Dimension: "+SubImgage.getWidth()+"x"+SubImgage.getHeight());
			
			File outputfile = new File(cropFName);
            ImageIO.write(SubImgage, "jpg", outputfile);
            logger.debug("Image cropped successfully: "+outputfile.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
		logger.exit();
		// The output name is returned even when reading or writing failed, because the IOException
		// is only printed and logged.
		return cropFName;
	}
}
