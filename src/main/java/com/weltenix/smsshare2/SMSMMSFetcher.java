/*
 * Reads the device's SMS, MMS and RCS stores through content providers and turns them into
 * ContactGroup threads and Message objects for the ConversationFetcher interface.
 * loadConversations builds the thread list from the combined conversations provider and merges
 * rows that match. It then appends threads from the com.android.message-rcs provider and threads
 * known only to the ObjectBox Conversation store. getMessages gathers one thread's messages from
 * every source, optionally drops duplicates and sorts them by date. Contacts come through a shared
 * LRU cache, and each message carries a JSON snapshot of its source row built by writeMessageData.
 */
package com.weltenix.smsshare2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.LruCache;

import com.weltenix.smsshare2.messagesweb.db.BoxStoreHolder;
import com.weltenix.smsshare2.messagesweb.db.Conversation;
import com.weltenix.smsshare2.messagesweb.db.Participant;
import com.weltenix.smsshare2.sharer.service.ExportFilter;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.PermissionHelper;
import com.weltenix.smsshare2.util.SmsShareUtils;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.AppLog;

import app.backup.MessageBatchCallback;
import app.conversations.ConversationFetcher;
import app.conversations.FetcherConfig;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mms.CharsetLookup;
import mms.RecipientResolver;
import mms.SmsUris;
import mms.StringCodec;
import mms.TextDecoder;

public class SMSMMSFetcher implements ConversationFetcher {

	/**
	 * Static, so the 100 most recently used address-to-contact resolutions are shared by every
	 * instance. getContact fills it and nothing here removes entries, so a changed contact is seen
	 * only after its entry ages out.
	 */
	private static LruCache<String,Contact2> contactCache= new LruCache<String,Contact2>(100);
	/**
	 * Cleared and rebuilt on each syncConversations call and read by loadConversationMessages,
	 * keyed by the ContactGroup objects that loadConversations returns.
	 */
	private Map<ContactGroup,Conversation> conversationsByThread = new HashMap<ContactGroup,Conversation>();
	private final Context context;
	/**
	 * Both stay null until ensureBox sets them on first use.
	 */
	private BoxStore boxStore;
	private Box<Conversation> conversationBox;

	public SMSMMSFetcher(Context context) {
		super();
		this.context = context;
		// Set up here because loadConversations relies on RecipientResolver's needsReload, reload
		// and getRecipients.
		RecipientResolver.init(context);
	}

	/**
	 * Finds the other party of an MMS. Address rows are decoded with their charset, and the first
	 * non-empty row of type 137 is returned at once. Otherwise every decoded address goes into a
	 * set, and the group's contacts are checked for phones missing from it. Exactly one such phone
	 * is returned; any other count gives an empty string. Example: addresses {A, B} with contacts
	 * A, B, C gives C, while contacts A, B gives an empty string.
	 */
	public String getMmsAddress(String mmsID,List<Contact2> contacts) {
		AppLog.logInfoForced("getMMSAddress id="+mmsID,false);
		String lookupStr = "msg_id=" + mmsID;
			Uri uri = Uri.parse(MessageFormat.format("content://mms/{0}/addr",new Object[]{mmsID}));
			
			String[] projection = new String[] { "*" };
			Cursor pCur = context.getContentResolver().query(uri, projection,lookupStr, null, null);
			Set<String> lookup=new HashSet<String>();
			String out = "";
			if (pCur.moveToFirst()) {
				do {
					// Every column of every row is logged, for diagnosis.
					for(int i=0;i<pCur.getColumnCount();i++) {
						AppLog.logInfoForced(pCur.getColumnName(i)+"="+pCur.getString(i),false);
					}
					String snumber = pCur.getString(pCur.getColumnIndex("address"));
					int charset = pCur.getInt(pCur.getColumnIndex("charset"));
					
					if (!TextUtils.isEmpty(snumber)) {
						out = decodeAddressPart(charset, snumber);
						if (pCur.getInt(pCur.getColumnIndex("type")) == 137) {
							// Closed here because the early return skips the close further down.
							pCur.close();
							AppLog.logInfoForced("getMMSAddress found 137: "+out,false);
							return out;
						}
						lookup.add(out);
					}
				} while (pCur.moveToNext());
			}
			pCur.close();
			
			// totalCount counts contacts whose phone is not among the decoded addresses; out ends
			// up holding the last such phone.
			int totalCount=0;
			for(Contact2 c : contacts) {
				AppLog.logInfoForced("getMMSAddress lookup="+lookup+","+c.phone,false);
				if(!TextUtils.isEmpty(c.phone) && !lookup.contains(c.phone)) {
					out = c.phone;
					totalCount++;
				}
			}

			AppLog.logInfoForced("getMMSAddress totalFound="+totalCount,false);
			
			if (totalCount == 1) {
				AppLog.logInfoForced("getMMSAddress end address="+out,false);
				return out;
			}
			
			return "";
	}
	/**
	 * Returns every address row of the MMS as JSON objects in cursor order. It returns null when
	 * there is no cursor or no rows, or when anything throws. writeMessageData stores the array
	 * under the addresses key.
	 */
	public JSONArray getMmsAddresses(String mmsID) {
		try {
			String lookupStr = "msg_id=" + mmsID;
			Uri uri = Uri.parse(MessageFormat.format("content://mms/{0}/addr",new Object[]{mmsID}));
			
			String[] projection = new String[] { "*" };
			Cursor pCur = context.getContentResolver().query(uri, projection,lookupStr, null, null);
			if (pCur == null)
				return null;
			if (pCur.moveToFirst()) {
				JSONArray arr = new JSONArray();
				do {
					arr.put(cursorToJson(pCur));
				} while (pCur.moveToNext());
				pCur.close();
				
				return arr;
			}
			pCur.close();
		}catch (Exception e) {}
		return null;
	}
	/**
	 * Collects an MMS's parts in three passes: the mms part table, then the com.lge file_info
	 * table, then the vzm-mms part table. Failures in the later passes are logged and do not undo
	 * the first pass. A failure in the first pass propagates to extractMmsMessages, which then
	 * drops the message. addMmsParts resets message.text when it finds rows, so a vzm-mms pass
	 * that has rows replaces the text built by the first pass.
	 */
	private void addMmsAttachments(Message m,String ct_t) {
		addMmsParts(m,false);
		
		try {
			
			boolean isMMS = !TextUtils.isEmpty(ct_t) && SMSMMSFetcher.isMmsContentType(ct_t);
			addLgAttachments(m,isMMS);
		} catch(Exception e) {
			AppLog.logException(e);
		}
		try {
			addMmsParts(m,true);
		}catch (Exception e) {
			AppLog.logException(e);
		}
	}
	/**
	 * Returns a clone whose bounds are converted from milliseconds to seconds by rounded division,
	 * for the MMS table whose date column is read as seconds. The caller's filter is left
	 * untouched. Example: startTime 2500 gives 2.5, which rounds to 3.
	 */
	private static ExportFilter toSecondsFilter(ExportFilter f) {
		if(f==null)return null;
		f=f.clone();
		
		f.endTime= Math.round((float)f.endTime/1000f);
		f.startTime=Math.round((float) f.startTime/1000f);
		return f;
	}
	/**
	 * Date-only selection with no base clause; it is null when the filter is null.
	 */
	private String buildSelection(ExportFilter filter) {
		return buildDateSelection(null, filter);
	}
	private String buildDateSelection(String selection, ExportFilter filter) {
		return buildSelectionWithColumn(selection, filter, "date");
	}
	/**
	 * ANDs the optional base clause, wrapped in parentheses, with the filter bounds on dateColumn.
	 * Each bound covers two units: values above 9999999 compare against the bound as given, and
	 * smaller values compare against the bound divided by 1000. Example: startTime 1600000000000
	 * yields (date>9999999 AND date>=1600000000000) OR (date<=9999999 AND date>=1600000000).
	 * Bounds of zero or less are left out. With no filter the base selection comes back unchanged;
	 * with no clauses at all the result is an empty string.
	 */
	private String buildSelectionWithColumn(String selection, ExportFilter filter, String dateColumn) {
		if(filter==null)return selection;
		List<String> selections=new ArrayList<>();
		if(selection!=null)
			selections.add("("+selection+")");
		if(filter.startTime>0) {
			selections.add("((" + dateColumn+">9999999 AND "+ dateColumn + ">=" + filter.startTime+") OR ("+dateColumn +
					"<=9999999 AND " + dateColumn + ">=" + (long)(filter.startTime/1000f) + "))");
		}
		if(filter.endTime>0) {
			selections.add("((" + dateColumn+">9999999 AND "+ dateColumn + "<=" + filter.endTime+") OR ("+dateColumn +
					"<=9999999 AND " + dateColumn + "<=" + (long)(filter.endTime/1000f) + "))");
		}
		return TextUtils.join(" AND ", selections);
	}
	
	/**
	 * Folds a duplicate thread row into the kept one. The newer date and its title win, kind is
	 * summed, and contacts with a phone not already present are added. Contacts without a phone
	 * are skipped. Example: counts 3 and 2 with dates t1 < t2 give count 5, date t2 and the second
	 * row's title.
	 */
	private void mergeThreads(ContactGroup mainThread, ContactGroup errorThread) {
		if (errorThread.date.getTime() > mainThread.date.getTime()) {
			mainThread.date = errorThread.date;
			mainThread.title = errorThread.title;
		}
		mainThread.kind = mainThread.kind + errorThread.kind;
		for(Contact2 c : errorThread.contacts) {
			if(TextUtils.isEmpty(c.phone))
				continue;
			if (!mainThread.hasMember(c.phone)) {
				mainThread.contacts.add(c);
			}
		}
	}
	/**
	 * Returns the first thread that has the same id, or that contains all of the new thread's
	 * contacts while its autoName differs from the new one's. It returns null when none matches,
	 * and loadConversations then adds the thread as new.
	 */
	private ContactGroup findMatchingThread(List<ContactGroup> currentThreads,ContactGroup newThread) {
			for(ContactGroup g : currentThreads) {
				if(g.id.equals(newThread.id) || (g.containsAllContacts(newThread.contacts) && !equalsNullable(newThread.autoName,g.autoName))) {
					return g;
				}
			}
	
			return null;
	}
	/**
	 * Null-tolerant string equality: two nulls are equal, a single null is not.
	 */
	private boolean equalsNullable(String a,String b) {
		if(a==null) {
			return b==null;
		}
		if(b==null)
			return false;
		return a.equals(b);
	}
	
	private String readMmsText(String mmsTextAttachmentId) {
		Uri partURI = Uri.parse("content://mms/part/" + mmsTextAttachmentId);

	    InputStream is = null;
	    StringBuilder sb = new StringBuilder();
	    try {
	        is = context.getContentResolver().openInputStream(partURI);
	        if (is != null) {
	            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
	            BufferedReader reader = new BufferedReader(isr);
	            String temp = reader.readLine();
	            while (temp != null) {
	                sb.append(temp);
	                temp = reader.readLine();
	            }
	        }
	    } catch (IOException e) {
	        
	    } finally {
	        if (is != null) {
	            try {
	                is.close();
	            } catch (IOException e) {
	               
	            }
	        }
	    }
	    return sb.toString();
	
	}
	/**
	 * Walks one MMS's parts in seq order from the mms or vzm-mms provider. text/plain parts are
	 * appended to message.text and saved as JSON in extraData under textAttachments. An
	 * application/smil part is kept only to order the attachments. Every other part becomes an
	 * Attachment whose Bundle holds the part row as JSON. With no rows the message is left
	 * untouched.
	 */
	private void addMmsParts(Message message,boolean verizonMMS) {
		String selectionPart = "mid=" + message.id;
		String subPath = !verizonMMS?"mms":"vzm-mms";
		Uri uri = Uri.parse("content://"+subPath+"/part");
		Cursor pCur = this.context.getContentResolver().query(uri, null,selectionPart, null, "seq");
		if (pCur == null)
			return;
		
		
		if (pCur.moveToFirst()) {
			if(verizonMMS) {
				AppLog.logInfoForced("found verizon mms", false);
			}
			// Reset only once rows exist, so each pass that has rows rebuilds the text from
			// scratch.
			message.text = "";
			String smilFile = null;
			// Starts from any list an earlier pass stored, so text parts from several passes
			// accumulate.
			ArrayList<String> textAttachments = message.extraData.getStringArrayList("textAttachments");
			JSONArray dataArr = new JSONArray();
			do {
					String partId = pCur.getString(pCur.getColumnIndex("_id"));
					String contentType = pCur.getString(pCur.getColumnIndex("ct"));
					String fileName = pCur.getString(pCur.getColumnIndex("cl"));
					
					Uri partURI = Uri.parse("content://"+subPath+"/part/" + partId);
					// Lower-cased so the MIME checks below ignore case; a null type stays null and
					// falls through to the attachment branch.
					contentType = contentType!=null?contentType.toLowerCase():contentType;
					if ("text/plain".equals(contentType)) {
						dataArr.put(cursorToJson(pCur));
						
						
						 String mmsTextAtt = pCur.getString(pCur.getColumnIndex("_data"));
						 String text = null;
						 
						 // A non-null _data column means the text lives in a file, read through
						 // the part stream; otherwise the text column holds it inline.
						 if(mmsTextAtt != null) {
							 text = readMmsText(partId);
						 }else {
							 text = pCur.getString(pCur.getColumnIndex("text"));
						 }
						 
						if (!TextUtils.isEmpty(text)) {
							message.text += text;
							if(textAttachments==null) {
								textAttachments = new ArrayList<String>();
							}
							JSONObject obj = new JSONObject();
							try {
								obj.put("data", cursorToJson(pCur));
								// The text is copied into the JSON only when it came from the
								// file, since inline text is already in the row data.
								if(mmsTextAtt != null) {
									obj.put("text", text);
								}
								textAttachments.add(obj.toString());
								message.extraData.putStringArrayList("textAttachments", textAttachments);
							} catch (JSONException e) {
								AppLog.logException(e);
							}
							
						} 
					}else if(contentType!=null && contentType.equals("application/smil")) {
						smilFile = pCur.getString(pCur.getColumnIndex("text"));
					} else {
						// Name fallbacks run in order: cl, fn, name, the last segment of the _data
						// path, the URI's display name, and finally five random characters from
						// SmsShareUtils.randomAlphanumeric.
						if(TextUtils.isEmpty(fileName) && pCur.getColumnIndex("fn")>0) {
							fileName = pCur.getString(pCur.getColumnIndex("fn"));
						}

						if(TextUtils.isEmpty(fileName) && pCur.getColumnIndex("name")>0) {
							fileName = pCur.getString(pCur.getColumnIndex("name"));
						}
						// The logging runs before the later fallbacks, so it records every part
						// lacking the three name columns, even when a later fallback finds a name.
						if(TextUtils.isEmpty(fileName)) {
							List<String> values=new ArrayList<String>();
							for (int i=0;i<pCur.getColumnCount();i++) {
								try {
									values.add(pCur.getColumnName(i)+"="+pCur.getString(i));
								}catch (Exception e) {
									values.add(pCur.getColumnName(i)+"="+e.getMessage());
								}
							}
							AppLog.logWarning("MMS - No FileName - " + TextUtils.join(",",values));
						}
						if (TextUtils.isEmpty(contentType)) {
							contentType = FileUtils2.getMimeType(this.context, partURI);
						}
						if(TextUtils.isEmpty(fileName) && pCur.getColumnIndex("_data")!=-1) {
							String path = pCur.getString(pCur.getColumnIndex("_data"));
							// Requires a slash after the first character and no trailing slash, so
							// the extracted segment is never empty.
							if (!TextUtils.isEmpty(path) && path.lastIndexOf("/") > 0 && !path.endsWith("/")) {
								fileName = path.substring(path.lastIndexOf("/") + 1);
							}
						}
						if (TextUtils.isEmpty(fileName)) {
							fileName = FileUtils2.getUriDisplayName(this.context,partURI);
						}
						if (TextUtils.isEmpty(fileName)) {
							fileName = SmsShareUtils.randomAlphanumeric(5);
						}
						// A name with no dot gets an extension, taken first from the URI and
						// otherwise from FileUtils2.getNameFromPath applied to the MIME type. If
						// that yields jpg, abc12 becomes abc12.jpg.
						if (!TextUtils.isEmpty(fileName) && !fileName.contains(".")) {
							//need to add extension
							String extenstion = FileUtils2.getUriExtension(this.context, partURI);
							if (TextUtils.isEmpty(extenstion)) {
								extenstion = FileUtils2.getNameFromPath(contentType);
							}
							if (!TextUtils.isEmpty(extenstion)) {
								fileName+="."+extenstion;
							}
						}

						try {

								// A failure building one attachment is logged, and the loop moves
								// on to the next part.
								Attachment a = new Attachment(this.context, fileName, contentType, partURI);
								Bundle b = new Bundle();
								b.putString("json",SmsShareUtils.cursorToJson(pCur).toString());
								a.data = b;
								message.attachments.add(a);



						} catch (Exception e) {
							AppLog.logException(e);
						}
					}
			} while (pCur.moveToNext());
			if(!TextUtils.isEmpty(smilFile)) {
				final String fsmil=smilFile;
				// order attachments by where their file names appear in the SMIL layout
				Collections.sort(message.attachments, new Comparator<Attachment>() {

					@Override
					public int compare(Attachment lhs, Attachment rhs) {
						
						if(TextUtils.isEmpty(lhs.fileName)||TextUtils.isEmpty(rhs.fileName)) {
							return 0;
						}
						// Each index is the file name's position in the SMIL text. A name absent
						// from it gives -1 and sorts ahead of every located one. Attachments with
						// an empty name compare equal to everything.
						int f1 = fsmil.indexOf(lhs.fileName);
						int f2 = fsmil.indexOf(rhs.fileName);
						return Integer.valueOf(f1).compareTo(f2);
					}
				});
				
				
			}
			
		}
		pCur.close();
	}
	/**
	 * Reads an int column, or returns def when the provider lacks that column; used for the
	 * optional MMS report columns.
	 */
	private int getIntOrDefault(Cursor c,String column,int def) {
		int index = c.getColumnIndex(column);
		if(index==-1)return def;
		return c.getInt(index);
	}
	/**
	 * Asks the provider for count(what) under the where clause and returns that single value. It
	 * returns 0 when the cursor is null or empty, or when the query throws.
	 */
	private int countRows(Uri smsUri,String what,String where) {
		 try {
			  final Cursor smsCur = context.getContentResolver().query(
			          smsUri, new String[] {"count("+what+")"}, where, null, null);
			  if(smsCur!=null) {
				  if (smsCur.moveToFirst()) {
				    int countExist = smsCur.getInt(0);
				    smsCur.close();
				    return countExist;
				  }
			  }
			 } catch (Exception e) {
			  
			  
			 }
		 return 0;
	}
	/**
	 * Counts rows by fetching only the what column under the date-filtered selection and reading
	 * getCount. Query failures are logged and count as 0.
	 */
	private int countMessages(String uri,ExportFilter filter,String where,String what) {
		Cursor c;
		try {
			c= context.getContentResolver().query(
					Uri.parse(uri), new String[] { what}, buildDateSelection(where, filter), null, null);
		} catch (Exception e) {
			AppLog.logException(e);
			c = null;
		}
		if(c==null) {
			return 0;
		}
		int count = c.getCount();
		c.close();
		return count;
	}
	/**
	 * Adds the rows of the two SmsUris RCS tables for the thread. This lets loadConversations keep
	 * threads whose only messages live in those tables.
	 */
	private int countThreadMessages(String conversationID) {
		int count=0;
		
		count+=countRows(Uri.parse(SmsUris.rcsMediaUri()), "_id", "thread_id="+conversationID);
		count+=countRows(Uri.parse(SmsUris.rcsMessagesUri()), "_id", "thread_id="+conversationID);
		return count;
	}
	/**
	 * True only when the URI yields a cursor with at least one row; addRcsAttachments uses it to
	 * probe which URI serves a file.
	 */
	private boolean hasRows(Uri data) {
		Cursor cur = this.context.getContentResolver().query(data, null,null, null, null); 
        boolean has = cur!=null && cur.moveToFirst();
        if (cur != null) {
            cur.close();
        }
        return has;
	}
	/**
	 * Re-decodes an address using the MMS charset number. 0 keeps the platform default. Any other
	 * value is mapped by CharsetLookup, falling back to ISO-8859-1 and then the default when the
	 * name is unsupported. The input is first turned into bytes with the platform default charset.
	 */
	private String decodeAddressPart(int encoding ,String part) {
		byte[] bytes = part.getBytes();
		if(encoding==0) {
			return new String(bytes);
		}
		try {
			String charEnc = CharsetLookup.getCharsetName(encoding);
			return new String(bytes,charEnc);
		}catch (UnsupportedEncodingException e) {
			try {
				return new String(bytes,"iso-8859-1");
			} catch (UnsupportedEncodingException e1) {
				return new String(bytes);
			}
		}
		
	}
	/**
	 * Adds one attachment from the first file_info row matching this message id; any further rows
	 * are ignored. Name and extension use the same fallbacks as addMmsParts. The row's JSON and
	 * the isLG flag go into the attachment data, which writeMessageData copies into the
	 * attachments array.
	 */
	private void addLgAttachments(Message m,boolean isMMS) {
		String selectionPart = "message_id=" + m.id;
		Uri uri = Uri.parse("content://"+"com.lge.ims.rcsim.database.provider.message"+"/file_info");
		Cursor pCur = this.context.getContentResolver().query(uri, null,selectionPart, null, null);
		if (pCur == null)
			return;
		
		if (pCur.moveToFirst()) {
			AppLog.logInfoForced("found LG mms (isMMS="+isMMS+")", false);
			AppLog.logInfoForced("LG attachment: " + cursorToJson(pCur).toString(),false);
			
			String mimeType = pCur.getString(pCur.getColumnIndex("file_content_type"));
			String fileName = pCur.getString(pCur.getColumnIndex("file_name"));
			Uri dataUri = Uri.parse(pCur.getString(pCur.getColumnIndex("file_content_uri")));

			
			if(TextUtils.isEmpty(mimeType))
				mimeType = FileUtils2.getMimeType(this.context, dataUri);
			if(TextUtils.isEmpty(fileName))
				 fileName = FileUtils2.getUriDisplayName(this.context, dataUri);
			if (TextUtils.isEmpty(fileName)) {
				fileName = SmsShareUtils.randomAlphanumeric(5);
			}
			if (!TextUtils.isEmpty(fileName) && !fileName.contains(".")) {
				//need to add extension
				String extenstion = FileUtils2.getUriExtension(this.context, dataUri);
				if (TextUtils.isEmpty(extenstion)) {
					extenstion = FileUtils2.getNameFromPath(mimeType);
				}
				if (!TextUtils.isEmpty(extenstion)) {
					fileName+="."+extenstion;
				}
			}
			try {
				Attachment a = new Attachment(this.context,fileName,mimeType,dataUri);
				a.data.putString("json", cursorToJson(pCur).toString());
				a.data.putBoolean("isLG", true);
				m.attachments.add(a);
			}catch (Exception e) {
				AppLog.logException(e);
			}
		}
		pCur.close();
	}
	/**
	 * Diagnostic only. It probes the com.android.message-rcs message and conversation providers,
	 * and for each query that returns rows it passes an exception holding the first row as JSON to
	 * App.crashlytics. Nothing is returned or stored. Each query has its own catch, so one failing
	 * provider does not stop the rest. The nested queries look up messages by threads1_id and by
	 * msg_table_id, trying both the thread's _id and its conversation_id.
	 */
	private void logUnparsedData() {
		//alcatael
		 {
			 Cursor cur=null;
				 try {
					 // The first query uses a fixed column list and the next one asks for all
					 // columns. If the fixed list names a column the provider lacks, that query
					 // throws and is recorded on its own.
					 String[] projection = { "flag", "threads1_id", "mute", "has_attachment", "body", "type", "error", "message_count", "chat_id", "unknown", "unread_count", "notification", "stick_on_top", "conversation_id", "recipients", "mimetype", "block","_id", "favorite","timestamp" };

					 Uri tmsg3 = Uri.parse("content://com.android.message-rcs.message/message");
					 cur = context.getContentResolver().query(tmsg3,projection, null, null, null);
					 if (cur != null && cur.moveToFirst()) {
						 App.crashlytics.recordException(new Exception("Unparsed alcatel messages1 "+cursorToJson(cur)));
					 	}

					 if(cur!=null)cur.close();
				 } catch (Exception e) {
					 closeQuietly(cur);
					 App.crashlytics.recordException(e);
				 }
			 try {


				 Uri tmsg4 = Uri.parse("content://com.android.message-rcs.message/message");

				 cur = context.getContentResolver().query(tmsg4, null, null, null, null);
				 if (cur != null && cur.moveToFirst()) {
					 App.crashlytics.recordException(new Exception("Unparsed alcatel messages2 "+cursorToJson(cur)));
				 }

				 if(cur!=null)cur.close();
			 } catch (Exception e) {
				 closeQuietly(cur);
				 App.crashlytics.recordException(e);
			 }

			 try {
				 Uri tmsg = Uri.parse("content://com.android.message-rcs.conversation/threads1");
				 cur = context.getContentResolver().query(tmsg, null, null, null, null);

				 if (cur != null && cur.moveToFirst()) {
					 int myId = cur.getInt(cur.getColumnIndex("_id"));
					 int convId = cur.getInt(cur.getColumnIndex("conversation_id"));
					 App.crashlytics.recordException(new Exception("Unparsed alcatel conversation3 "+cursorToJson(cur)));
					 try {
						 Uri tmsg2 = Uri.parse("content://com.android.message-rcs.message/message");

						 cur = context.getContentResolver().query(tmsg2, null, "threads1_id=" + myId, null, null);
						 if (cur != null && cur.moveToFirst()) {
							 App.crashlytics.recordException(new Exception("Unparsed alcatel messages4 "+cursorToJson(cur)));
						 }

						 if(cur!=null)cur.close();
					 } catch (Exception e) {
						 closeQuietly(cur);
						 App.crashlytics.recordException(e);
					 }

					 try {
						 Uri tmsg2 = Uri.parse("content://com.android.message-rcs.message/message");

						 cur = context.getContentResolver().query(tmsg2, null, "threads1_id=" + convId, null, null);
						 if (cur != null && cur.moveToFirst()) {
							 App.crashlytics.recordException(new Exception("Unparsed alcatel messages5 "+cursorToJson(cur)));
						 }

						 if(cur!=null)cur.close();
					 } catch (Exception e) {
						 closeQuietly(cur);
						 App.crashlytics.recordException(e);
					 }
					 try {
						 Uri tmsg2 = Uri.parse("content://com.android.message-rcs.message/message");

						 cur = context.getContentResolver().query(tmsg2, null, "msg_table_id=" + myId, null, null);


						 if (cur != null && cur.moveToFirst()) {
							 App.crashlytics.recordException(new Exception("Unparsed alcatel messages6 "+cursorToJson(cur)));
						 }

						 if(cur!=null)cur.close();
					 } catch (Exception e) {
						 closeQuietly(cur);
						 App.crashlytics.recordException(e);
					 }
					 try {
						 Uri tmsg2 = Uri.parse("content://com.android.message-rcs.message/message");

						 cur = context.getContentResolver().query(tmsg2, null, "msg_table_id=" + convId, null, null);
						 if (cur != null && cur.moveToFirst()) {
							 App.crashlytics.recordException(new Exception("Unparsed alcatel messages7 "+cursorToJson(cur)));
						 }

						 if(cur!=null)cur.close();
					 } catch (Exception e) {
						 closeQuietly(cur);
						 App.crashlytics.recordException(e);
					 }

				 }
				 if(cur!=null)cur.close();
			 } catch (Exception e) {
				 closeQuietly(cur);
				 App.crashlytics.recordException(e);
			 }
		 }
	}
	/**
	 * Turns each threads1 row into a ContactGroup. id comes from _id, date from timestamp, kind
	 * from message_count and title from body. Contacts come from the comma-separated recipients
	 * through getContact, and the whole row is kept as JSON in extra for writeMessageData type 5.
	 * An exception on any row ends the scan but keeps the groups already added.
	 */
	private List<ContactGroup> loadRcsThreads() {
		List<ContactGroup> list = new ArrayList<ContactGroup>();
		Cursor cur=null;
		try {
			
			Uri tmsg = Uri.parse("content://com.android.message-rcs.conversation/threads1");
			cur = context.getContentResolver().query(tmsg, null,null, null, null);
			if (cur != null && cur.moveToFirst()) {
				do {
					ContactGroup g = new ContactGroup();
					g.id=""+cur.getInt(cur.getColumnIndex("_id"));
					g.loadCustomName();
					g.date = new Date(cur.getLong(cur.getColumnIndex("timestamp")));
					g.kind = cur.getInt(cur.getColumnIndex("message_count"));
					g.title = cur.getString(cur.getColumnIndex("body"));
					String recipients = cur.getString(cur.getColumnIndex("recipients"));
					
					for(String id : recipients.split(",")) {
						if(TextUtils.isEmpty(id))
							continue;
						Contact2 c = getContact(id);
						if(c!=null) {
							g.contacts.add(c);
						}
					}
					JSONObject data = cursorToJson(cur);
					
					g.extra =data.toString();
					
					
					// This marker makes getMessages route the group to loadRcsMessages instead of
					// the telephony providers.
					g.position = 0x2c;
					list.add(g);
				}while (cur.moveToNext());
			}
		}catch (Exception e) {
			App.crashlytics.recordException(e);
		}
		if(cur!=null && !cur.isClosed())
			cur.close();
		return list;
	}
	/**
	 * Reads the thread's messages from the com.android.message-rcs message table, filtering on its
	 * timestamp column with the two-unit rule of buildSelectionWithColumn. direction 1 means
	 * outgoing, and contact_number is resolved to a contact. Each row's JSON is stored as data
	 * type 5.
	 */
	private List<Message> loadRcsMessages(ContactGroup g,ExportFilter filter,MessageBatchCallback callback) {
		String threadID = g.id;
		List<Message> messages = new ArrayList<Message>();
		Cursor cur=null;
		try {
			Uri tmsg = Uri.parse("content://com.android.message-rcs.message/message");
			cur = context.getContentResolver().query(tmsg, null,buildSelectionWithColumn("threads1_id=" + threadID, filter,"timestamp"), null, "date"+ " ASC");
			if (cur != null) {
				if(cur.moveToFirst()) {
					do {
						Message m = new Message();
						m.id = cur.getString(cur.getColumnIndex("_id"));
						m.text = cur.getString(cur.getColumnIndex("body"));
						m.date = new Date(cur.getLong(cur.getColumnIndex("timestamp")));
						m.isOut = cur.getInt(cur.getColumnIndex("direction"))==1;
						m.deliveryReport= cur.getInt(cur.getColumnIndex("message_status"));
						m.number = cur.getString(cur.getColumnIndex("contact_number"));
						if(!TextUtils.isEmpty(m.number)) {
							m.number=m.number.trim();
							m.recipient = getContact(m.number);
						}
						writeMessageData(5, m, cur, g);
						messages.add(m);
					// The callback is consulted after each row. When it is inactive, every message
					// built so far is destroyed and an empty list is returned. Otherwise it
					// receives the running count for this source only.
					if(callback!=null) {
						if(!callback.isActive()) {
							for(Message msg : messages) {
								msg.destroy();
							}
							messages.clear();
							return messages;
						}else {
							callback.onBatchReady(messages.size(), null);
						}
					}
					}while(cur.moveToNext());
				}
				cur.close();
			}
		}catch (Exception e) {
			closeQuietly(cur);
			App.crashlytics.recordException(e);
		}
		return messages;
	}
	/**
	 * Keeps the first message of each content description and removes later ones in place, so list
	 * order decides which copy survives; getMessages sorts only afterwards. If the string set runs
	 * out of memory, the pass restarts on the partly reduced list keeping only hash codes. In that
	 * pass, different descriptions with the same hash also count as duplicates.
	 */
	private void removeDuplicateMessages(List<Message> list) {
		try {
			Set<String> descs=new HashSet<String>();
			for(Iterator<Message> it = list.iterator();it.hasNext();) {
				Message msg = it.next();
				String desc = msg.getContentDescription();
				boolean add = descs.add(desc);
				if(!add)
					it.remove();
			}
			descs.clear();
		} catch(OutOfMemoryError e) {
			Set<Integer> descs=new HashSet<Integer>();
			for(Iterator<Message> it = list.iterator();it.hasNext();) {
				Message msg = it.next();
				String desc = msg.getContentDescription();
				boolean add = descs.add(desc.hashCode());
				if(!add)
					it.remove();
			}
			descs.clear();
		}
	}
	/**
	 * Copies the current row into JSON by column type: integers as long, floats as double, strings
	 * unchanged, BLOBs as the string form of the byte array. Putting null into an org.json object
	 * removes the key, so null columns are absent rather than JSON null. Columns with no name, or
	 * that raise JSONException, are skipped.
	 */
	public static JSONObject cursorToJson(Cursor c) {
		int colCount=c.getColumnCount();
		JSONObject data=new JSONObject();
		for(int i=0;i<colCount;i++) {
			String colNAme=c.getColumnName(i);
			if(colNAme==null)
				continue;
			try {
			int type = c.getType(i);
			switch(type) {
			case Cursor.FIELD_TYPE_BLOB:
				data.put(colNAme, c.getBlob(i).toString());
				break;
				
			case Cursor.FIELD_TYPE_FLOAT:
				data.put(colNAme, c.getDouble(i));
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				data.put(colNAme, c.getLong(i));
				break;
			case Cursor.FIELD_TYPE_NULL:
				data.put(colNAme, null);
				break;
			case Cursor.FIELD_TYPE_STRING:
				data.put(colNAme, c.getString(i));
				break;
						
			}
			}catch (JSONException e) {}
		}
		return data;
	}
	/**
	 * Maps every stored Conversation to a thread in dbg whose contacts match its participants, or
	 * appends a new thread built from it. This way the list loadConversations returns includes
	 * conversations known only to the store. The map is cleared first, so it reflects only the
	 * latest load.
	 */
	private void syncConversations(List<ContactGroup> dbg) {
		ensureBox();
		List<Conversation> convs = conversationBox.getAll();
		conversationsByThread.clear();
		for (Conversation c : convs) {
			ContactGroup g = findThreadForConversation(dbg,c);
			if(g==null) {
				 g = threadFromConversation(c);
				 dbg.add(g);
			}
			conversationsByThread.put(g,c);
		}
	}

	/**
	 * Turns the stored conversation mapped to this group into Messages carrying only date,
	 * direction, phone and body. No id, data or contact is set, and the callback is not consulted.
	 * A group absent from the last syncConversations gives an empty list.
	 */
	private List<Message> loadConversationMessages(ContactGroup g,MessageBatchCallback callback) {
		List<Message> list=new ArrayList<Message>();
		Conversation c = conversationsByThread.get(g);
		if (c != null) {
			for (com.weltenix.smsshare2.messagesweb.db.Message m : c.messages) {
				Message msg = new Message();
				msg.date = m.date;
				msg.isOut = m.isOut;
				msg.number = m.phone;
				msg.text = m.body;
				list.add(msg);
			}
		}
		return list;
	}
	/**
	 * Builds a thread from a stored conversation. id comes from link, kind from the number of
	 * stored messages and title from snippet. autoName is set only when there is more than one
	 * participant and a non-empty title. Each participant becomes a fresh Contact2 that bypasses
	 * the cache, and position 6 marks where the thread came from.
	 */
	private ContactGroup threadFromConversation(Conversation c) {
		ContactGroup g = new ContactGroup();
		g.id = c.link;
		g.loadCustomName();
		g.kind = c.messages.size();
		g.title = c.snippet;
		g.date = c.date;
		if (c.participants.size() > 1 && !TextUtils.isEmpty(c.title)) {
			g.autoName = c.title;
		}
		for (Participant p : c.participants) {
			Contact2 con = new Contact2();
			con.phone = p.phone;
			con.name = p.name;
			con.loadCustomValues();
			g.contacts.add(con);
			
		}
		g.position = 6;
		return g;
	}
	/**
	 * Returns the first thread with as many contacts as the conversation has participants, where
	 * each contact's phone equals some participant's phone, ignoring case. Participants are not
	 * used up, so repeated phones can match the same participant. Returns null when none matches.
	 */
	private ContactGroup findThreadForConversation(List<ContactGroup> dbg,Conversation conv) {
		for (ContactGroup thread : dbg) {
			if (thread.contacts.size() != conv.participants.size()) continue;
			boolean allAccounted = true;

			for (Contact2 id : thread.contacts) {
				boolean found = false;
				for (Participant p : conv.participants) {
					if (p.phone.equalsIgnoreCase(id.phone)) {
						found = true;
						break;
					}
				}
				// allAccounted is still true at this point inside the loop, so only found decides.
				if (!found || !allAccounted) {
					allAccounted = false;
					break;
				}
			}
			if (allAccounted) {
				return thread;
			}
		}
		return null;
	}
	/**
	 * Takes the shared BoxStore from BoxStoreHolder on the first call; later calls reuse the same
	 * box.
	 */
	private void ensureBox() {
		if (this.boxStore ==null) {
			this.boxStore = BoxStoreHolder.getBoxStore();
			this.conversationBox = this.boxStore.boxFor(Conversation.class);
			}
	}
	/**
	 * Same as getMessages with no date filter.
	 */
	@Override
	public List<Message> fetchMessages(ContactGroup group,
			MessageBatchCallback callback) {
		return getMessages(group,null,callback);
	}

	/**
	 * The whole thread comes back in one list rather than in pages.
	 */
	@Override
	public boolean isPaged() {
		return false;
	}

	@Override
	public List<ContactGroup> loadConversations(boolean forceRefresh) {
		// Any failure, including a missing READ_SMS or READ_CONTACTS permission, is rethrown
		// unchecked through sneakyThrow, so callers see the original exception type. Provider rows
		// arrive newest first, their contacts come from RecipientResolver, and a row matching an
		// earlier thread is merged into it. RCS threads are appended without merging, and then
		// syncConversations adds stored conversations.
		try {

			AppLog.logInfo("loadConversations");
			if (!PermissionHelper.hasPermissions(this.context,"android.permission.READ_SMS","android.permission.READ_CONTACTS")) {
				throw new Exception("no Permissions");
			}
			if (forceRefresh || RecipientResolver.needsReload()) {
				RecipientResolver.reload();
			}
			logUnparsedData();


			List<ContactGroup> conversationList = new ArrayList<>();

			ContentResolver cr = this.context.getContentResolver();
			String[] projection = new String[]{"*"};
			// The mms-sms-rcs provider is tried first; when it returns no cursor, the standard
			// mms-sms provider is used instead.
			Cursor cur = cr.query(Uri.parse("content://mms-sms-rcs/conversations/?simple=true"), projection, null, null, "date DESC");
			if(cur==null) {
				cur = cr.query(Uri.parse("content://mms-sms/conversations/?simple=true"), projection, null, null, "date DESC");

			}
			if(cur!=null) {

				if (cur.moveToFirst()) {
					do {
							ContactGroup g = new ContactGroup();
							int columnIndex = cur.getColumnIndexOrThrow("_id");
							String id = cur.getString(columnIndex);
							g.id = id;

							g.date = new Date(cur.getLong(cur.getColumnIndex("date")));
							// kind holds the message count, including rows from the RCS tables,
							// and threads with a count of zero are skipped. continue inside a
							// do-while still runs moveToNext, so skipping a row does not stall the
							// loop.
							g.kind = cur.getInt(cur.getColumnIndex("message_count")) + this.countThreadMessages(id);
							if (g.kind == 0) {
								continue;
							}
							g.title = cur.getString(cur.getColumnIndex("snippet"));
							g.loadCustomName();
							String recipients = cur.getString(cur.getColumnIndex("recipient_ids"));
							List<RecipientResolver.RecipientId> contactIDS = RecipientResolver.getRecipients(recipients);
							for (RecipientResolver.RecipientId contactID : contactIDS) {
								if (TextUtils.isEmpty(contactID.address)) continue;
								Contact2 c = getContact(contactID.address);
								if (c != null) {
									g.contacts.add(c);
								}
							}
							// A non-numeric id makes parseLong throw, which ends the whole load
							// through the catch below; negative ids are only logged.
							if (Long.parseLong(g.id) < 0) {
								//just log errors
								List<String> l = new ArrayList<String>();
								for (int i = 0; i < cur.getColumnCount(); i++) {
									try {
										l.add(cur.getColumnName(i) + "=" + cur.getString(i));
									} catch (Exception e) {
										l.add(cur.getColumnName(i) + "=" + e.getMessage());
									}
								}
								AppLog.logWarning("Conversation ID ERROR  - " + TextUtils.join(",", l));
							}

							ContactGroup fg = findMatchingThread(conversationList, g);
							if (fg == null) {
								conversationList.add(g);
							} else {
								mergeThreads(fg, g);
							}
					} while (cur.moveToNext());
				}
				cur.close();
			}
			List<ContactGroup> rcs = loadRcsThreads();
			conversationList.addAll(rcs);
			syncConversations(conversationList);
			AppLog.logInfo("loadConversations done. count="+conversationList.size());
			return conversationList;

		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, so the original throwable
		// propagates unwrapped; the RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
	/**
	 * Reads the thread's rows from the SmsUris RCS media table in date order, with no date
	 * filtering. Each non-draft row becomes a message with empty text and one attachment from
	 * addRcsAttachments, stored as data type 4.
	 */
	private Collection<? extends Message> loadSmsMessages(ContactGroup group, MessageBatchCallback callback) {
		String id = group.id;

		List<Message> messages = new ArrayList<Message>();
		Uri sms = Uri.parse(SmsUris.rcsMediaUri());
		Cursor smsCursor = context.getContentResolver().query(sms, null, "thread_id=" + id, null, "date ASC");
		if (smsCursor != null) {
			if (smsCursor.moveToFirst()) {
				do {
					Message m = new Message();
					m.id = smsCursor.getString(smsCursor.getColumnIndex("_id"));
					Message.MessageType msgType = Message.MessageType.ALL;
					if(smsCursor.getColumnIndex("type")>=0) {
					int msgTypeInt = smsCursor.getInt(smsCursor.getColumnIndex("type"));
					// The type column is used as a MessageType ordinal. An out-of-range value or a
					// missing column leaves ALL, and draft rows are logged and left out.
					if(msgTypeInt>=0 && msgTypeInt<Message.MessageType.values().length) {
						msgType = Message.MessageType.values()[msgTypeInt];
					}
					}else {
						AppLog.logWarning("getRCSMedia no type column");
					}
					if (msgType != Message.MessageType.DRAFT) {
						m.messageType = msgType;
						m.date = new Date(smsCursor.getLong(smsCursor.getColumnIndex("date")));
						// Any type other than INBOX counts as outgoing. When the type column is
						// missing or null and an address exists, direction depends instead on
						// whether the sender belongs to the thread.
						m.isOut = msgType != Message.MessageType.INBOX;
						if(smsCursor.getColumnIndex("address")>=0 && !smsCursor.isNull(smsCursor.getColumnIndex("address"))) {
							m.number = smsCursor.getString(smsCursor.getColumnIndex("address"));
							if(!TextUtils.isEmpty(m.number)) {
								m.number=m.number.trim();
							m.recipient = getContact(m.number);
							if(smsCursor.getColumnIndex("type")<0 || smsCursor.isNull(smsCursor.getColumnIndex("type")))
								m.isOut = !group.hasMember(m.number);
							}
						}
						m.text = "";
						addRcsAttachments(m, smsCursor);

						writeMessageData(4, m, smsCursor, group);

						messages.add(m);
					} else {
						AppLog.logWarning("getRCSMedia wrong type");
					}
					if(callback!=null) {
						if(!callback.isActive()) {
							for (Message mf : messages) {
								mf.destroy();
							}
							messages.clear();
							return messages;
						}else {
							callback.onBatchReady(messages.size(), null);
						}
					}
				} while (smsCursor.moveToNext());
			}
			smsCursor.close();
		}

		return messages;
	}

	/**
	 * Reads the thread's rows from the SmsUris RCS messages table under the date filter, in date
	 * order. It follows the same type, direction and cancellation rules as loadSmsMessages. body
	 * becomes the text, and the row is stored as data type 3.
	 */
	private Collection<? extends Message> loadMessagesByThread(ContactGroup group,ExportFilter queryByDate,MessageBatchCallback callback) {
		String id = group.id;

		List<Message> messages = new ArrayList<Message>();

		Uri smsUri = Uri.parse(SmsUris.rcsMessagesUri());
		Cursor cur = context.getContentResolver().query(smsUri, null, buildDateSelection("thread_id=" + id,queryByDate), null, "date ASC");
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					Message m = new Message();
					m.id = cur.getString(cur.getColumnIndex("_id"));
					Message.MessageType msgType = Message.MessageType.ALL;
					if(cur.getColumnIndex("type")>=0) {
						int typeInt = cur.getInt(cur.getColumnIndex("type"));
						if(typeInt>=0 && typeInt<Message.MessageType.values().length) {
							msgType = Message.MessageType.values()[cur.getInt(cur.getColumnIndex("type"))];
						}
					}else {
						AppLog.logWarning("getRCSMessages no type column");
					}
					if(msgType!=Message.MessageType.DRAFT) {
						m.messageType=msgType;
						m.text = cur.getString(cur.getColumnIndex("body"));
						m.messageType = msgType;
						m.date = new Date(cur.getLong(cur.getColumnIndex("date")));
						m.isOut = msgType != Message.MessageType.INBOX;
						m.number = cur.getString(cur.getColumnIndex("address"));
						if(!TextUtils.isEmpty(m.number)) {
							m.number=m.number.trim();
						m.recipient = getContact(m.number);
						if(cur.getColumnIndex("type")<0 || cur.isNull(cur.getColumnIndex("type")))
							m.isOut = !group.hasMember(m.number);
						}
						writeMessageData(3, m, cur, group);
						messages.add(m);
					} else {
						AppLog.logWarning("extractMessagesFromCursor wrong type");
					}
					if(callback!=null) {
						if(!callback.isActive()) {
							for (Message mf : messages) {
								mf.destroy();
							}
							messages.clear();
							return messages;
						}else {
							callback.onBatchReady(messages.size(), null);
						}
					}
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return messages;
	}

	/**
	 * Resolves an address to a cached Contact2. An id containing any ASCII letter is kept as a
	 * name with no lookup. Otherwise PhoneLookup supplies the display name, contact id and photo
	 * from the first match; for 12345 a lookup runs. A lookup failure is logged and leaves only
	 * the phone. Results, including ones with no match, are cached under the raw id.
	 */
	private Contact2 getContact(String id) {
		if(contactCache.get(id)!=null) {
			return contactCache.get(id);
		}
		Contact2 result = new Contact2();
		if(!TextUtils.isEmpty(id) && id.matches(".*[a-zA-Z].*")) {
			result.name=id;
		}else {
			result.phone=id;
			Cursor phones = null;
			try {
				Uri phoneNumberUri = Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(id));
				phones = this.context.getContentResolver().query(
						phoneNumberUri,
						new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, null,
						null, null);
				if (phones != null) {
					if (phones.moveToFirst()) {
						result.name = phones.getString(phones.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
						result.id=phones.getString(phones.getColumnIndex(ContactsContract.PhoneLookup._ID));

						final Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(result.id));

						InputStream is = ContactsContract.Contacts
								.openContactPhotoInputStream(this.context.getContentResolver(), contactUri
								);
						if (is != null) {
							result.photo = BitmapFactory.decodeStream(is);
						}
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
					}
					phones.close();
				}
			} catch (Exception e) {
				closeQuietly(phones);

				AppLog.logException(e);
				e.printStackTrace();
			}
		}

		result.loadCustomValues();

		contactCache.put(id, result);
		return result;
	}
	private void closeQuietly(Cursor c) {
		if(c!=null) {
			try {
				c.close();
			} catch (Exception e) {}
		}
	}
	/**
	 * Turns each MMS row into a message. msg_box 2 or 4 marks it outgoing. Incoming messages in
	 * single-contact threads take that contact's phone; all others use getMmsAddress. rr or d_rpt
	 * equal to 128 sets deliveryReport to 3 or 2, with rr checked first. A row that throws is
	 * logged and skipped, and the callback is still consulted afterwards.
	 */
	private List<Message> extractMmsMessages(Cursor cursor, ContactGroup g,MessageBatchCallback callback) {
		List<Message> messages = new LinkedList<Message>();
		if(cursor==null) {
			AppLog.logErrorDetails("extractMessagesFromCursor (empty cursor)",null);
			return messages;
		}
		AppLog.logInfoForced("extractMessagesFromCursor " + cursor.getCount(),false);
		if (cursor.moveToFirst()) {

        int count=cursor.getCount();
		do {
			try {
				Message message = new Message();
				message.id = cursor.getString(cursor.getColumnIndex("_id"));
                String ctt = "";
				int indexMsgType = cursor.getColumnIndex("ct_t");
				if (indexMsgType != -1) {
					ctt = cursor.getString(indexMsgType);
				}
				if(cursor.getColumnIndex("msg_box")!=-1) {
					cursor.getType(cursor.getColumnIndex("msg_box"));
				}

				AppLog.logInfoForced("extractMessagesFromCursor isMMS",false);
				int msgBox = cursor.getInt(cursor.getColumnIndex("msg_box"));

				message.isOut = msgBox == 2 || msgBox == 4;
				if (!message.isOut && g.contacts.size() == 1 && !TextUtils.isEmpty(g.contacts.get(0).phone)) {
                    message.number = g.contacts.get(0).phone;
                } else {
                    message.number = getMmsAddress(message.id, g.contacts);
                }
                if ((this.getIntOrDefault(cursor,"rr",0) == 128)) {
                    message.deliveryReport = 3;
                } else if((this.getIntOrDefault(cursor,"d_rpt",0) == 128)){
                    message.deliveryReport = 2;
                }
				int type = cursor.getColumnIndex("ct_t");
				if (!TextUtils.isEmpty(message.number)) {
					message.number=message.number.trim();
				message.recipient = getContact(message.number);
				}

				message.subject = cursor.getString(cursor.getColumnIndex("sub"));
				if(message.subject!=null) {
					int subCharset = cursor.getInt(cursor.getColumnIndex("sub_cs"));
					// The subject is turned back into bytes by StringCodec and decoded by
					// TextDecoder with the row's sub_cs charset number.
					message.subject = new TextDecoder(subCharset,StringCodec.encode(message.subject)).getString();
				}
				message.link = cursor.getString(cursor.getColumnIndex("ct_l"));
				// The MMS date is read as seconds and converted to milliseconds, matching the
				// toSecondsFilter used for this query.
				message.date = new Date(cursor.getLong(cursor.getColumnIndex("date"))*1000L);
				this.addMmsAttachments(message,ctt);
				
				writeMessageData(2, message, cursor, g);
				
				messages.add(message);
			} catch (Exception e) {
				e.printStackTrace();

				AppLog.logException(e);
				AppLog.logException(e);
			}
			if(callback!=null) {
				if(!callback.isActive()) {
					for (Message mf : messages) {
						mf.destroy();
					}
					messages.clear();
					return messages;
				}else {
					callback.onBatchReady(messages.size(), null);
				}
			}
		} while (cursor.moveToNext());
		}
		
		AppLog.logInfoForced("extractMessagesFromCursor finish " + messages.size(),false);
		return messages;
	}
	
	/**
	 * Turns each SMS row into a message, skipping drafts. Direction follows the type ordinal, or
	 * thread membership when the type column is missing or null. deliveryReport is 3 when read is
	 * 1. Otherwise status 0 gives 1, status 64 gives 5, and any other status leaves the default.
	 */
	private List<Message> extractSmsMessages(Cursor cursor,ContactGroup g,MessageBatchCallback callback) {
		

		List<Message> messages = new LinkedList<Message>();
		if(cursor==null) {
			AppLog.logErrorDetails("extractMessagesFromCursor (empty cursor)",null);
			return messages;
		}
		AppLog.logInfoForced("extractMessagesFromCursor " + cursor.getCount(),false);
		if (cursor.moveToFirst()) {

        int count=cursor.getCount();
		
		do {
			try {
				Message message = new Message();
				message.id = cursor.getString(cursor.getColumnIndex("_id"));
				
				Message.MessageType msgType = Message.MessageType.ALL;
				if(cursor.getColumnIndex("type")>=0) {
				
				int typeInt = cursor.getInt(cursor.getColumnIndex("type"));
				if(typeInt>=0 && typeInt<Message.MessageType.values().length) {
					msgType = Message.MessageType.values()[cursor.getInt(cursor.getColumnIndex("type"))];
				}
				AppLog.logInfoForced("type="+typeInt+","+msgType.name(),false);
				}else {
					AppLog.logWarning("extractMessagesFromCursor no type column");
				}
				if(msgType!=Message.MessageType.DRAFT) {
				message.messageType=msgType;
				message.date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
				message.isOut = msgType != Message.MessageType.INBOX;
				message.number = cursor.getString(cursor.getColumnIndex("address"));
				message.text = cursor.getString(cursor.getColumnIndex("body"));
				if(!TextUtils.isEmpty(message.number)){
					message.number=message.number.trim();
					message.recipient = getContact(message.number);
					if(cursor.getColumnIndex("type")<0 || cursor.isNull(cursor.getColumnIndex("type")))
				message.isOut = !g.hasMember(message.number);
				}

				boolean read=cursor.getInt(cursor.getColumnIndex("read"))==1;
				if(read) {
					message.deliveryReport = 3;
				}else {
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					switch(status) {
					case 0:
						message.deliveryReport = 1;
						break;
					case 64:
						message.deliveryReport = 5;
					}
				}

				writeMessageData(1, message, cursor, g);
				messages.add(message);
				} else {
					AppLog.logWarning("extractMessagesFromCursor wrong type");
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppLog.logException(e);
				AppLog.logException(e);
			}
			if(callback!=null) {
				if(!callback.isActive()) {
					for (Message mf : messages) {
						mf.destroy();
					}
					messages.clear();
					return messages;
				}else {
					callback.onBatchReady(messages.size(), null);
				}
			}
		} while (cursor.moveToNext());
		}
		
		AppLog.logInfoForced("extractMessagesFromCursor finish " + messages.size(),false);
		return messages;
	}
	/**
	 * Serialises the message's source into message.data as JSON with type and data keys, and
	 * records the type in dataType. Callers pass 1 for SMS rows, 2 for MMS, 3 and 4 for the two
	 * SmsUris RCS tables, and 5 for the com.android.message-rcs provider. data is always the raw
	 * row, and the other keys depend on the type. A JSONException leaves message.data and dataType
	 * unchanged.
	 */
	private void writeMessageData(int type,Message message,Cursor c,ContactGroup g) {
		JSONObject root = new JSONObject();
		try {
			root.put("type", type);

			JSONObject data = cursorToJson(c);
			
			
			switch(type) {
			case 1:
				// SMS rows without a type column get one: 2 for outgoing, 1 otherwise.
				if(!data.has("type"))
					data.put("type", message.isOut?2:1);
				break;
			case 2: {
				int attsize = message.attachments.size();
				// The attachments array is written whenever extraData exists, even with no file
				// attachments. It combines file attachments with the text parts saved by
				// addMmsParts.
				if(attsize>0 || message.extraData!=null){
					JSONArray attsData = new JSONArray();
					for(Attachment a : message.attachments) {
						JSONObject tmp=new JSONObject();
						tmp.put("data",a.data.getString("json"));
						tmp.put("filename",a.fileName);
						if(a.data.containsKey("isLG") &&a.data.getBoolean("isLG")) {
							tmp.put("isLG", true);
						}
						attsData.put(tmp);
					}
					if(message.extraData!=null) {
						 ArrayList<String> textAttachments = message.extraData.getStringArrayList("textAttachments");
						 if(textAttachments!=null) {
							 for(String smstextAtt : textAttachments) {
								 attsData.put(new JSONObject(smstextAtt));
							 }
						 }
					}
					root.put("attachments", attsData);
					
				}
				// Every address row of the MMS is added as well, at the cost of one extra provider
				// query per message.
				JSONArray addresses = getMmsAddresses(message.id);
				if(addresses!=null)
					root.put("addresses", addresses);
			}
			// falls through: MMS data also gets address and recipients
			case 3:
			case 4:
				root.put("address", message.number);
				// recipients lists each thread contact's phone, or its name when it has no phone,
				// joined by commas.
				List<String> recipientsList = new ArrayList<String>(g.contacts.size());
				for (Contact2 rId : g.contacts) {
					recipientsList.add(TextUtils.isEmpty(rId.phone)?rId.name:rId.phone);
				}
				root.put("recipients", TextUtils.join(",", recipientsList));
				break;
			case 5:
				// Type 5 keeps the thread row stored by loadRcsThreads in place of address data.
				root.put("converstaionData", g.extra);
				break;
			}
			root.put("data", data);
			
			
			message.data = root.toString();
			message.dataType= type;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Builds one attachment for an RCS media row. After the URI is chosen, a missing MIME type and
	 * name are filled from the URI, with file_path's last segment as a further name fallback. A
	 * row still without a name is logged and given a random name plus the URI's extension.
	 */
	private void addRcsAttachments(Message m,Cursor next) {
		String type = next.getString(next.getColumnIndex("content_type"));
		String correctPath = next.getString(next.getColumnIndex("file_path"));
		String name = next.getString(next.getColumnIndex("file_name"));
		String _id = next.getString(next.getColumnIndex("_id"));
		Uri correctPathUri = Uri.parse("content://im/ft_original/" + _id);

		// The attachment URI is probed in order: ft_original, ft_file, ft_thumbnail, and finally
		// the raw file_path, when the row has one. Each probe is a query for at least one row.
		if (!hasRows(correctPathUri))
			correctPathUri = Uri.parse("content://im/ft_file/" + _id);
		if (!hasRows(correctPathUri))
			correctPathUri = Uri.parse("content://im/ft_thumbnail/" + _id);

		// When no im URI has rows and file_path is null, the ft_thumbnail URI is kept anyway.
		if (!hasRows(correctPathUri) && correctPath != null)
			correctPathUri = Uri.fromFile(new File(correctPath));
		
		if(TextUtils.isEmpty(type))
			type = FileUtils2.getMimeType(this.context, correctPathUri);
		if(TextUtils.isEmpty(name))
			name = FileUtils2.getUriDisplayName(this.context, correctPathUri);
		if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(correctPath) && correctPath.contains("/") && !correctPath.endsWith("/")) {
			name = correctPath.substring(correctPath.lastIndexOf("/")+1);
		}
		if(TextUtils.isEmpty(name)) {
			//just log errors
			List<String> l=new ArrayList<String>();
			for(int i=0;i<next.getColumnCount();i++) {
				try {

					l.add(next.getColumnName(i) + "=" + next.getString(i));
				}catch (Exception e) {
					l.add(next.getColumnName(i) + "=" + e.getMessage());
				}
			}
			AppLog.logWarning("RCS - No FileName - "+ TextUtils.join(",",l));
		}
		if(TextUtils.isEmpty(name)) {
			name = SmsShareUtils.randomAlphanumeric(5);
			String extenstion = FileUtils2.getUriExtension(this.context, correctPathUri);
			if (!TextUtils.isEmpty(extenstion)) {
				name+="."+extenstion;
			}
		}
		try {
			Attachment a = new Attachment(this.context,name,type,correctPathUri);
			m.attachments.add(a);
		}catch (Exception e) {
			App.crashlytics.recordException(e);
		}

	}
	
	
	/**
	 * Collects one thread's messages from every source. Threads marked 0x2c come only from the
	 * com.android.message-rcs provider, and id -1 yields nothing. Otherwise SMS uses the filter in
	 * milliseconds, and MMS uses it converted to seconds. The two SmsUris RCS tables and any
	 * stored conversation follow, each guarded so a failing source is only logged. Duplicates are
	 * removed when the preference is on, and the result is sorted by date ascending.
	 */
	@Override
	public List<Message> getMessages(ContactGroup g, ExportFilter filter,MessageBatchCallback callback) {
		
		if (g. position == 0x2c) {
			return loadRcsMessages(g, filter,callback);
		}
		
		String iD = g.id;
		if(iD.equals("-1"))return new ArrayList<Message>();
		AppLog.logInfoForced("getMessages "+iD,false);
		List<Message> list = new ArrayList<Message>();


			AppLog.logInfo("Could not get mms-sms, getting them separately");
            String[] projection = new String[] { "*" };
            // A null cursor here reaches extractSmsMessages, which logs it and returns an empty
            // list.
            Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/conversations/" + iD),  projection,buildSelection(filter), null, "date ASC");
            list.addAll(extractSmsMessages(cursor,g,callback));
		closeQuietly(cursor);
		String[] mmsProjection = new String[] { "*" };
            String mmsWhere = "thread_id=" + iD;
        Cursor cursor2 = context.getContentResolver().query(Uri.parse("content://mms/"), mmsProjection, buildDateSelection(mmsWhere, toSecondsFilter(filter)), null, "date ASC");
        list.addAll(extractMmsMessages(cursor2,g,callback));
		closeQuietly(cursor2);

		try {
			list.addAll(loadMessagesByThread(g,filter,callback));
		} catch (Exception e) {
			AppLog.logInfoForced(e.getMessage(), false);
		}
		try {
			list.addAll(loadSmsMessages(g,callback));
		} catch (Exception e) {
			AppLog.logInfoForced(e.getMessage(), false);
		}
		try {
			list.addAll(loadConversationMessages(g,callback));
		}catch (Exception e) {
			AppLog.logInfoForced(e.getMessage(), false);
		}
		
		if(PreferencesHelper.getInstance().removeDuplicates){
			removeDuplicateMessages(list);
		}
		
		// Runs after duplicate removal. Collections.sort is stable, so equal dates keep source
		// order: SMS, MMS, RCS messages, RCS media, then stored messages.
		Collections.sort(list,new Comparator<Message>() {
			
			@Override
			public int compare(Message lhs, Message rhs) {
				
				return lhs.date.compareTo(rhs.date);
			}
		});
		
		
		return list;
		
	}

	/**
	 * This and the following interface methods return constants and keep no state; login and clear
	 * do nothing, while search and getAllConversations return null.
	 */
	@Override
	public boolean isLocal() {
		return false;
	}

	@Override
	public void login(FetcherConfig config) {
		
	}

	@Override
	public boolean isSyncing() {
		return false;
	}

	@Override
	public boolean isLoggedIn() {
		return true;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public Class getActivityClass() {
		return null;
	}

	@Override
	public Contact2 getCurrentUser() {
		return null;
	}

	@Override
	public List<ContactGroup> searchConversations(String string) {
		return null;
	}
	@Override
	public void clear() {

	}

	@Override
	public List<ContactGroup> getAllConversations() {
		return null;
	}

	/**
	 * Counts the thread's rows in the mms-sms-rcs conversation, falling back to mms-sms when that
	 * gives 0, then adds the SmsUris RCS messages table. The filter is passed in milliseconds to
	 * every table, relying on the two-unit rule in buildSelectionWithColumn.
	 */
	@Override
	public int countMessages(String threadId, ExportFilter filter) {
		int count = countMessages("content://mms-sms-rcs/conversations/"+threadId,filter,null,"_id");
		if(count==0){
			count = countMessages("content://mms-sms/conversations/"+threadId,filter,null,"_id");
		}
		count+=countMessages(Uri.parse(SmsUris.rcsMessagesUri()).toString(),filter,"thread_id="+threadId,"_id");
		
		return count;
	}

	/**
	 * True only for the five listed WAP multipart and MMS content types. A null argument would
	 * throw in the string switch, so addMmsAttachments checks for emptiness first.
	 */
	public static boolean isMmsContentType(String ct_t) {
        switch(ct_t) {
            case "application/vnd.wap.multipart.alternative":
            case "application/vnd.wap.mms-generic":
            case "application/vnd.wap.multipart.mixed":
            case "application/vnd.wap.mms-message":
            case "application/vnd.wap.multipart.related":
                return true;
            default:
                return false;
        }
    }
}
