package com.garbeno.applets.toolbar;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

public class CSSBlinkFilter extends RGBImageFilter {

/**
 * Returns a new image built from the source's pixels passed through a fresh filter; the image
 * given in is left as it is.
 */
public static Image createImage (Image i) {
		CSSBlinkFilter filter = new CSSBlinkFilter ();
		ImageProducer prod = new FilteredImageSource (i.getSource (), filter);
		return Toolkit.getDefaultToolkit().createImage (prod);
	}

	public CSSBlinkFilter () {
		// the filter does not depend on pixel position, so index color models can be filtered directly
		canFilterIndexColorModel = true;
	}

	public int filterRGB (int x, int y, int rgb) {
		// mask = unchanged alpha + nominal color
		return (rgb & (0xff000000 | 0xccccff));
	}
}
