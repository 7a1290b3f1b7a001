/*
 * Builds and patches map tile bitmaps. patchAndSave loads a tile from a path, copies overlay
 * pixels into the spots where the tile is fully transparent, and writes it back as PNG only if
 * something changed. extractHalfScaled and drawOverlay build new bitmaps from existing ones. The
 * Matrix and Paint are made on first use and then shared by all calls.
 */
package milator.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import milator.overlay.TileLoader;

public class BitmapUtils
{
	private static Matrix scaleMatrix = null;
	private static Paint paint = null;
	
	/**
	 * Takes a region half the source's width and height starting at (x, y) and scales it by 2, so
	 * a 256 by 256 source yields a 256 by 256 image of one quarter; any failure, such as a region
	 * past the edge, returns null.
	 */
	public static Bitmap extractHalfScaled(Bitmap orig, int x, int y)
	{
		Bitmap bm = null;
		try
		{
			bm = Bitmap.createBitmap(orig, x, y, orig.getWidth() >> 1, 
					orig.getHeight() >> 1, getScaleMatrix(), true /*filter*/);
		}
		catch(Exception e)
		{
			
		}
		return bm;
	}
	
	public static Bitmap drawOverlay(Bitmap base, Bitmap overlay)
	{
		// Copied as mutable so the Canvas can draw into it while the caller's base bitmap stays
		// unchanged.
		Bitmap baseCopy = base.copy(base.getConfig(), true);
		Canvas canvas = new Canvas(baseCopy);
		canvas.drawBitmap(overlay, 0, 0, getPaint());
		return baseCopy;
	}
	
	private static Matrix getScaleMatrix()
	{
		if (scaleMatrix == null)
		{
			scaleMatrix = new Matrix();
			scaleMatrix.setScale(2.0f, 2.0f);
		}
		return scaleMatrix;
	}
	
	public static void patchAndSave(String path, Bitmap overlayTile)
	throws IOException
	{
		// Now get the bitmap
		Bitmap bmpBuffer = null;
		try
		{
			// Load the cache
			bmpBuffer = TileLoader.loadBitmap(path);
			// The loaded bitmap is copied as mutable ARGB_8888 so that setPixels can write into it
			// and every pixel carries an alpha byte.
			bmpBuffer = bmpBuffer.copy(Bitmap.Config.ARGB_8888, true);
			if (fillTransparentPixels(bmpBuffer, overlayTile))
			{
				// Save the patched tile as PNG.
				if (!saveAsPng(bmpBuffer, path))
				{
					throw new IOException("Could not save tile: " + path);
				}
			}
		}
		catch(IOException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			throw new IOException(e.toString());
		}
 	}
	
	private static boolean saveAsPng(Bitmap bmp, String targetFull)
	{
		boolean success = false;
		FileOutputStream oStream = null;
		try
		{
			File f = new File(targetFull);
			oStream = new FileOutputStream(f);
			// compress reports whether encoding succeeded; for PNG the quality argument has no
			// effect because the format is lossless.
			success = bmp.compress(Bitmap.CompressFormat.PNG, 50, oStream);
		}
		catch(Exception e)
		{
		}
		finally
		{
			if (oStream != null)
			{
				try 
				{
					oStream.close();
				}
				catch (IOException e2)
				{
				}
			}
		}
		return success;
	}

	private static Paint getPaint()
	{
		if (paint == null)
		{
			paint = new Paint();
			paint.setFilterBitmap(true);
		}
		return paint;
	}
	
	private static boolean fillTransparentPixels(Bitmap tile, Bitmap overlayTile)
	throws IOException
	{
		boolean changed = false;
		try
		{
			int tileHeight = tile.getHeight();
			int tileWidth = tile.getWidth();
			int overlayHeight = overlayTile.getHeight();
			int overlayWidth = overlayTile.getWidth();
			
			// Tiles whose size differs from the overlay are left untouched and reported as
			// unchanged.
			if (tileHeight != overlayHeight ||
			    tileWidth != overlayWidth)
			{
				return changed;
			}
			
			int[] pixels = new int[tileWidth];
			int[] overlayPixels = new int[overlayWidth];
			for (int i = 0; i < tileHeight; i++)
			{
				tile.getPixels(pixels, 0, tileWidth, 0, i, tileWidth, 1);
				overlayTile.getPixels(overlayPixels, 0, overlayWidth, 0, i, overlayWidth, 1);
				boolean mod = false;
				for (int j = 0; j < tileWidth; j++)
				{
					int val = pixels[j];
					int alpha = (val >> 24) & 0xFF;	
					int overlayAlpha = (overlayPixels[j] >> 24) & 0xFF;
	
					// A pixel takes the overlay's value only when it is fully transparent in the
					// tile and not fully transparent in the overlay, so existing tile content is
					// never overwritten; only rows with a replaced pixel are written back.
					if (alpha == 0 && overlayAlpha != 0)
					{
						pixels[j] = overlayPixels[j];
						mod = true;
					}
					
				}
				if (mod)
				{
					tile.setPixels(pixels, 0, tileWidth, 0, i, tileWidth, 1);
					changed = true;
				}
			}
		}
		catch(Exception e)
		{
			throw new IOException(e.toString());
		}

		return changed;
	}
}
