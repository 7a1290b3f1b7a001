package milator.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * File helpers on plain paths, and the build's static switches. Text is UTF-8.
 */
public class FileUtil
{
	/** Shows the debug menus and the server field of the options panel. */
	public static boolean debugMode = false;
	/** Uploads tracks to the user's account, signing the file parts. */
	public static boolean overwriteAllowed = false;
	/** Exports a track right after tracking ends. */
	public static boolean autoExportEnabled = false;
	/** Hands a saved, changed route on to the track view for export. */
	public static boolean createParentDirs = false;

	public static boolean exists2(String path)
	{
		return path != null && new File(path).exists();
	}

	/**
	 * Creates the directory and its parents if absent. True when the directory exists afterwards.
	 */
	public static boolean createDir(String path)
	{
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs() || dir.isDirectory();
	}

	/**
	 * Creates base/parts[0]/parts[1]/...; empty parts are skipped.
	 */
	public static boolean createDirs(String base, String[] parts)
	{
		File dir = new File(base);
		if (parts != null)
		{
			for (int i = 0; i < parts.length; i++)
			{
				if (parts[i] != null && parts[i].length() > 0)
					dir = new File(dir, parts[i]);
			}
		}
		return createDir(dir.getPath());
	}

	public static void deleteFile(String path)
	{
		new File(path).delete();
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static void deleteRecursive(String path)
	{
		deleteTree(new File(path));
	}

	private static boolean deleteTree(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
				deleteTree(children[i]);
		}
		return f.delete() || !f.exists();
	}

	/**
	 * Deletes everything inside the directory and keeps the directory itself.
	 */
	public static void clearDirectory(String path) throws IOException
	{
		File[] children = new File(path).listFiles();
		if (children == null)
			return;
		for (int i = 0; i < children.length; i++)
		{
			if (!deleteTree(children[i]))
				throw new IOException("Error deleting " + children[i].getPath());
		}
	}

	public static void copyFile(String src, String dst) throws IOException
	{
		Vector one = new Vector();
		one.addElement(src);
		writeLines(dst, one);
	}

	public static boolean renameFile(String from, String to)
	{
		return new File(from).renameTo(new File(to));
	}

	/**
	 * Creates the file, or truncates it if it exists.
	 */
	public static FileOutputStream openTruncated(String path) throws IOException
	{
		return new FileOutputStream(path, false);
	}

	/**
	 * Opens dir/name+ext, created or truncated.
	 */
	public static FileOutputStream openForWrite(String dir, String name, String ext) throws IOException
	{
		return openTruncated(new File(dir, name + ext).getPath());
	}

	/**
	 * Wraps out in a gzip stream; if the header cannot be written, out is closed and the error
	 * thrown.
	 */
	public static GZIPOutputStream gzipOutput(OutputStream out) throws IOException
	{
		try
		{
			return new GZIPOutputStream(out);
		}
		catch (IOException e)
		{
			out.close();
			throw e;
		}
	}

	/**
	 * Wraps in in a gzip stream; if the header cannot be read, in is closed and the error thrown.
	 */
	public static GZIPInputStream gzipInput(InputStream in) throws IOException
	{
		try
		{
			return new GZIPInputStream(in);
		}
		catch (IOException e)
		{
			in.close();
			throw e;
		}
	}

	/**
	 * Whole file as UTF-8 text, or null when it cannot be read.
	 */
	public static String readText(String path)
	{
		try
		{
			return new String(readBytes(path), "UTF-8");
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static byte[] readBytes(String path) throws IOException
	{
		InputStream in = new FileInputStream(path);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	public static void writeText(String path, String text) throws IOException
	{
		writeBytes(path, text.getBytes("UTF-8"));
	}

	public static void writeBytes(String path, byte[] data) throws IOException
	{
		OutputStream out = openTruncated(path);
		try
		{
			out.write(data);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Joins the files named in parts, in order, into dest.
	 */
	public static void writeLines(String dest, Vector parts) throws IOException
	{
		OutputStream out = openTruncated(dest);
		try
		{
			for (Enumeration e = parts.elements(); e.hasMoreElements();)
			{
				InputStream in = new FileInputStream((String) e.nextElement());
				try
				{
					copy(in, out);
				}
				finally
				{
					in.close();
				}
			}
		}
		finally
		{
			out.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
	}

	public static void writeUtf8(String text, OutputStream os) throws IOException
	{
		os.write(text.getBytes("UTF-8"));
	}

	/**
	 * Last component of a path or URL; trailing slashes are ignored.
	 */
	public static String fileNameOf(String path)
	{
		String p = path;
		while (p.length() > 1 && p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/**
	 * Extension from the last dot of the file name, with the dot; "" when there is none.
	 */
	public static String getExtension(String name)
	{
		String n = fileNameOf(name);
		int dot = n.lastIndexOf('.');
		return dot > 0 ? n.substring(dot) : "";
	}

	/**
	 * The name without its extension, each character other than a letter, digit, space, '-' or
	 * '_' replaced by '_'. May be "".
	 */
	public static String sanitizeFileName(String name)
	{
		if (name == null)
			return "";
		String base = name.substring(0, name.length() - getExtension(name).length());
		StringBuffer sb = new StringBuffer(base.length());
		for (int i = 0; i < base.length(); i++)
		{
			char c = base.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == '_' ? c : '_');
		}
		return sb.toString().trim();
	}
}
