/*
 * Builds send intents and starts them through a system chooser. Plain text sharing uses
 * ACTION_SEND, and mail uses ACTION_SEND_MULTIPLE with optional recipients, subject, body and file
 * attachments. Both public entry points swallow any exception thrown while starting the chooser,
 * so a missing handler fails silently.
 */
package milator.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

class ShareHelper {
	/**
	 * FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET keeps the chosen sharing activity from staying in this
	 * task once the task is reset from the launcher.
	 */
	private static Intent createTextIntent(String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		
		return intent;
	}
	
	/**
	 * Only non-null arguments become extras. Each attachment must be a String path, which is
	 * turned into a file URI for EXTRA_STREAM; a null or empty vector adds no stream.
	 */
	private static Intent createMailIntent(String[] tos, String subject, 
	                                        String text, 
	                                        Vector attachmentFiles) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("application/octet-stream");
		
		if (tos != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, tos);
		}
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		
		if (attachmentFiles != null && attachmentFiles.size() > 0) {
			ArrayList uris = new ArrayList();
			Enumeration e = attachmentFiles.elements();
			while (e.hasMoreElements()) {
				String file = (String)e.nextElement();
				File f = new File(file);
				Uri u = Uri.fromFile(f);
				uris.add(u);
			}
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		return intent;
	}
	
 	/**
 	 * Shares a fixed subject and message as plain text.
 	 */
 	public static void shareApp(Activity owner) {
	 	String subject = "Sea Navigator";
	 	String text = "I an using marine navigation app. Please like seanavigator.example on facebook at http://www.facebook.com/pages/Sea-Navigator/100000000000001";
	 	startShare(owner, subject, text);
	}
 	
 	private static void startShare(Activity owner, 
                                    String subject, String text) {
		String chooserTitle = "Share via:";
		try {
			Intent intent = createTextIntent(subject, text);
			owner.startActivity(Intent.createChooser(intent, chooserTitle));
		}
		catch (Exception ex) {
		}
	}
	
	/**
	 * Any exception while building or starting the intent is swallowed, including a
	 * ClassCastException from a non-String attachment.
	 */
	public static void sendMail(Activity owner,
	                            String[] tos, String subject, 
	                            String text, Vector attachmentFiles) {
		try {
			String chooserTitle = "Send Mail";
			Intent intent = createMailIntent(tos, subject, text, attachmentFiles);
			owner.startActivity(Intent.createChooser(intent, chooserTitle));
		}
		catch (Exception ex) {
		}
	}
}
