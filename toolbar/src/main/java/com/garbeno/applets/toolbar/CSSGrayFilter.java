package com.garbeno.applets.toolbar;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

/**
 * A utility class that provides static methods to create "grayed out" Images
 * It uses an ImageFilter that averages the RGB values of an image pixel and 
 * brightens it.  
 */

public class CSSGrayFilter extends RGBImageFilter
{

public static Image createImage(Image image)
{
	CSSGrayFilter filter = new CSSGrayFilter();
	ImageProducer producer =
		new FilteredImageSource( image.getSource(), filter );
	return( Toolkit.getDefaultToolkit().createImage( producer ) );
}

public CSSGrayFilter()
{
        // filterRGB ignores the coordinates, so a palette can be filtered entry by entry.
        canFilterIndexColorModel=true;
}

public int filterRGB( int xCoord, int yCoord, int RGBColor )
{
        int r = (RGBColor >> 16 & 255);  
        int g = (RGBColor >> 8  & 255); 
        int b = (RGBColor >> 0  & 255);
        // Weighted grey divided by 3, then halfway toward white. White gives 85 and then 170;
        // black gives 0 and then 128.
        int grey = (int)(r * .3 + g * .59 + b * .11) / 3;		
	grey = 255 - (((255 - grey) * 50) / 100);
	if(grey<0) grey = 0; 
	if( grey > 255 ) grey = 255;
	// The alpha byte is kept as it was.
	return ((RGBColor & 0XFF000000)  | ((grey & 255) << 16) | ((grey & 255) << 8 | (grey & 255) << 0));      
}
}
