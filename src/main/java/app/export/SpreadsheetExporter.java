/*
 * Exports SMS conversations to an Excel workbook with Apache POI, as XLS when the format
 * preference is 1 and XLSX otherwise. The caller must supply preferences through setPreferences
 * and then call exportMessages once per conversation. A call counter, compared with
 * conversationCount, decides whether a call starts a new workbook or sheet, appends to the current
 * one, or finishes the sheet and writes the file. Each call writes a header, then one row per
 * message with alternating odd and even styles, tracking text lengths to size columns; footer,
 * count and title rows are added when the sheet is finished. Attachments can be saved to a folder
 * beside the workbook and linked from their cells, and every created file is recorded so that
 * cancelling deletes them.
 */
package app.export;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import app.ids.StringIds;
import app.sharing.Exporter;
import app.sharing.ProgressListener;
import app.sharing.ShareTask;
import app.document.DocumentFiles;

import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.ContactGroup;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.theming.TableStyle;
import com.weltenix.smsshare2.util.FileUtils2;
import com.weltenix.smsshare2.util.PaletteColors;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.PreferencesHelper.DataSheetColumn;
import com.weltenix.smsshare2.util.SmsShareUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import lombok.SneakyThrows;

public class SpreadsheetExporter implements ShareTask
{

	private Workbook workbook;
	private Sheet sheet;
	private CreationHelper creationHelper;
	/**
	 * Index of the next row to create; it carries over between calls while several conversations
	 * share one sheet.
	 */
	private int rowIndex;
	/**
	 * One style per data-sheet column, indexed like the columns; POI styles belong to one
	 * workbook, so these are rebuilt whenever a new workbook is made.
	 */
	private CellStyle[] oddStyles;
	private CellStyle[] evenStyles;
	private ProgressListener progressListener;
	private StringBuilder conversationNames;
	private PreferencesHelper preferences;
	private List<DocumentFile> files = new ArrayList<>();
	private int totalMessages = 0;
	private int outgoingCount = 0;
	private int incomingCount = 0;
	/**
	 * Flips after each message row to pick the odd or even style; it is reset to true on each new
	 * sheet.
	 */
	private boolean oddRow = true;
	/**
	 * Longest single line of text seen per column, used for auto width; it is static, so all
	 * instances share it, and writeHeader replaces it on each new sheet.
	 */
	private static int[] columnMaxWidths;
	private boolean cancelled = false;
	private final boolean saveAttachments;
	private int conversationCount;
	/**
	 * Number of exportMessages calls so far; call 1 is the first conversation and the call equal
	 * to conversationCount is the last.
	 */
	private int callCount;

	public SpreadsheetExporter(boolean saveAttachments, int conversationCount)
	{
		super();
		this.saveAttachments = saveAttachments;
		this.conversationCount = conversationCount;
		callCount = 0;
	}

	/**
	 * Auto-width columns take the smaller of the configured width and the longest text seen;
	 * others take the configured width. The loop runs over columnMaxWidths, so it reads one
	 * dataSheetCols entry per header label.
	 */
	private void setColumnWidths()
	{
		List<DataSheetColumn> cols = preferences.dataSheetCols;
		for (int i = 0; i < columnMaxWidths.length && !cancelled; i++)
		{
			DataSheetColumn col = cols.get(i);
			int size = col.autoWidth ? Math.min(col.width, columnMaxWidths[i]) : col.width;
			// characters to 1/256 character width units
			int width = (int)Math.floor(((Math.min(255, size) * 7.0017f + 5) / 7.0017f)*256);
			width = Math.min(width, 65280);
			sheet.setColumnWidth(i, width);
		}
	}

	/**
	 * Writes the label row at rowIndex and seeds columnMaxWidths with the label lengths, so a
	 * column is never narrower than its label when auto-sized.
	 */
	private void writeHeader(Context context)
	{
		PreferencesHelper pref = this.preferences;
		TableStyle style = pref.spreadsheetStyle;
		String[] labels = preferences.getDataSheetHeaderNames(context);
		columnMaxWidths = new int[labels.length];
		Row row = sheet.createRow(rowIndex);
		for (int i = 0; i < labels.length && !cancelled; i++)
		{
			Cell cell = row.createCell(i);
			String upper = labels[i];
			if (style.headerUp)
				upper = upper.toUpperCase();
			cell.setCellValue(upper);
			columnMaxWidths[i] = Math.max(columnMaxWidths[i], upper.length());
			DataSheetColumn dsc = preferences.dataSheetCols.get(i);
			// A new style is made for every header cell because the overflow settings differ per
			// column.
			CellStyle cs = createStyle(style.headerBold, style.headerItalic, style.headerUnderline, style.headerTextColor, style.headerFillColor);
			// overflow 1: shrink to fit, 2: wrap text
			cs.setShrinkToFit(dsc.overflow == 1);
			cs.setWrapText(dsc.overflow == 2);
			cs.setVerticalAlignment(VerticalAlignment.TOP);
			cell.setCellStyle(cs);
		}
		rowIndex++;
	}

	/**
	 * Writes one row per message with the configured columns. Progress is reported before each
	 * message as the share already done, so 4 messages report 0, 0.25, 0.5 and 0.75.
	 */
	private void writeMessages(ContactGroup group, List<Message> messages, Context context, DocumentFile baseDir)
	{
		Integer[] cols = preferences.getDataSheetHeaders();
		TableStyle style = preferences.spreadsheetStyle;
		float max = messages.size();
		float count = 0;
		DocumentFile folder = null;
		for (Message message : messages)
		{
			if (cancelled)
				break;
			if (progressListener != null && !cancelled)
				progressListener.onProgress(count / max);
			count++;
			String[] attachmentFiles = null;
			if (message.attachments != null && message.attachments.size() > 0)
			{
				if (saveAttachments)
				{
					// The attachments folder is created lazily, once per call, on the first
					// message that has attachments, so each conversation gets its own folder.
					if (folder == null)
					{
						String folderName = Exporter.getAttachmentsName(context, group, messages, baseDir);
						folder = baseDir.createDirectory(folderName);
						files.add(folder);
					}
					List<DocumentFile> created = (List<DocumentFile>) message.saveAttachments(folder, preferences);
					files.addAll(created);
					attachmentFiles = new String[created.size()];
					int i = 0;
					for (DocumentFile dst : created)
					{
						attachmentFiles[i] = dst.getName();
						i++;
					}
				}
				else
				{
					attachmentFiles = getAttachmentNames(message.attachments);
				}
			}
			Row row = sheet.createRow(rowIndex++);
			// cols holds the column ids from the preferences; the same index c selects the cell,
			// the width slot and the style.
			for (int c = 0; c < cols.length && !cancelled; c++)
			{
				Cell cell = row.createCell(c);
				String value = message.getDataColValue(context, cols[c], group, attachmentFiles);
				boolean uppercase = oddRow && style.oddUp || !oddRow && style.evenUp;
				if (uppercase)
					value = value.toUpperCase();
				cell.setCellValue(value);
				if (!TextUtils.isEmpty(value))
				{
					// Width counts the longest line rather than the whole value, so "ab\ncdef"
					// counts as 4.
					String[] parts = value.split("\n");
					for (String part : parts)
					{
						columnMaxWidths[c] = Math.max(columnMaxWidths[c], part.length());
					}
				}
				cell.setCellStyle(oddRow ? this.oddStyles[c] : this.evenStyles[c]);
				// column 14 lists the attachments; link it to the saved files
				if (cols[c] == 14 && saveAttachments && attachmentFiles != null && attachmentFiles.length > 0)
				{
					Hyperlink link = creationHelper.createHyperlink(HyperlinkType.FILE);
					// Several attachments link to the folder; a single one links straight to its
					// file. folder is set here because attachmentFiles is only filled while saving
					// when saveAttachments is true.
					if (attachmentFiles.length > 1)
					{
						link.setAddress(linkAddress(folder.getName()));
					}
					else
					{
						link.setAddress(linkAddress(folder.getName() + "/" + attachmentFiles[0]));
					}
					cell.setHyperlink(link);
				}
			}
			oddRow = !oddRow;
		}
	}

	// An XLSX link's address is a URI, so its path is percent-encoded; XLS keeps the plain path.
	private String linkAddress(String path)
	{
		return workbook instanceof XSSFWorkbook ? Uri.encode(path, "/") : path;
	}

	/**
	 * Writes at the current rowIndex and advances it, so later rows go below.
	 */
	private void appendTextRow(String str, boolean bold)
	{
		writeTextRow(str, bold, rowIndex++);
	}

	/**
	 * Writes one text cell at a given row; every call creates its own style and font.
	 */
	private void writeTextRow(String str, boolean bold, int rowNumber)
	{
		Row row = sheet.createRow(rowNumber);
		Cell cell = row.createCell(0);
		cell.setCellValue(str);
		CellStyle style = workbook.createCellStyle();
		final Font font = workbook.createFont();
		font.setBold(bold);
		style.setFont(font);
		cell.setCellStyle(style);
	}

	/**
	 * Totals accumulate across calls until exportMessages writes the count row and clears them.
	 */
	private void countMessages(List<Message> messages)
	{
		totalMessages += messages.size();
		for (Message message : messages)
		{
			if (message.isOut)
				outgoingCount++;
			else
				incomingCount++;
		}
	}

	/**
	 * Removes every recorded file and folder, including attachment folders and the written
	 * workbook.
	 */
	private void deleteFiles()
	{
		for (DocumentFile file : files)
		{
			if (file != null && file.exists())
				file.delete();
		}
	}

	private String[] getAttachmentNames(List<Attachment> attachments)
	{
		String[] files = new String[attachments.size()];
		int i = 0;
		for (Attachment attachment : attachments)
		{
			files[i] = attachment.fileName;
			i++;
		}
		return files;
	}

	/**
	 * XLSX takes the colour as RGB through XSSFColor, while XLS maps it to an index in the
	 * workbook's palette. The solid fill pattern is set even when no background colour is given.
	 */
	private CellStyle createStyle(boolean bold, boolean italic, boolean underline, String textColor, String backgroundColor)
	{
		CellStyle st;
		if (this.workbook instanceof XSSFWorkbook)
		{
			XSSFWorkbook book = (XSSFWorkbook)workbook;
			XSSFCellStyle xssfStyle = book.createCellStyle();
			XSSFFont font = book.createFont();
			font.setBold(bold);
			font.setItalic(italic);
			if (underline)
				font.setUnderline(Font.U_SINGLE);
			if (!TextUtils.isEmpty(textColor))
				font.setColor(toXssfColor(textColor));
			if (!TextUtils.isEmpty(backgroundColor))
				xssfStyle.setFillForegroundColor(toXssfColor(backgroundColor));
			xssfStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			xssfStyle.setFont(font);
			st = xssfStyle;
		}
		else
		{
			HSSFWorkbook book = (HSSFWorkbook) workbook;
			st = book.createCellStyle();
			final Font font = workbook.createFont();
			font.setBold(bold);
			font.setItalic(italic);
			if (underline)
				font.setUnderline(Font.U_SINGLE);
			if (!TextUtils.isEmpty(textColor))
				font.setColor(getPaletteColor(textColor, book));
			if (!TextUtils.isEmpty(backgroundColor))
				st.setFillForegroundColor(getPaletteColor(backgroundColor, book));
			st.setFillPattern(FillPatternType.SOLID_FOREGROUND);
			st.setFont(font);
		}
		return st;
	}

	/**
	 * Appends a counter until the name is unused: if "Work" exists, "Work(1)" is tried next, then
	 * "Work(2)".
	 */
	private String uniqueSheetName(Workbook book, String base)
	{
		String name = base;
		int i = 1;
		while (book.getSheet(name) != null)
		{
			name = base + "(" + i + ")";
			i++;
		}
		return name;
	}

	/**
	 * Parses the colour string with Android's Color.parseColor and lets PaletteColors pick an
	 * index in the workbook's custom palette.
	 */
	private short getPaletteColor(String c, HSSFWorkbook book)
	{
		HSSFPalette palette = book.getCustomPalette();
		int color = Color.parseColor(c);
		color = PaletteColors.getColorIndex(color, palette);
		return (short)color;
	}

	private XSSFColor toXssfColor(String c)
	{
		return new XSSFColor(java.awt.Color.decode(c), null);
	}

	/**
	 * Builds the odd and even style arrays only when they are null; exportMessages clears them on
	 * each new workbook so styles from a closed workbook are never reused.
	 */
	private void initStyles()
	{
		if (oddStyles == null)
		{
			PreferencesHelper pref = preferences;
			TableStyle style = pref.spreadsheetStyle;
			List<DataSheetColumn> cols = pref.dataSheetCols;
			oddStyles = new CellStyle[cols.size()];
			evenStyles = new CellStyle[cols.size()];
			int i = 0;
			for (DataSheetColumn col : cols)
			{
				CellStyle st = createStyle(style.oddBold, style.oddItalic, style.oddUnderline, style.oddTextColor, style.oddFillColor);
				st.setShrinkToFit(col.overflow == 1);
				st.setWrapText(col.overflow == 2);
				st.setVerticalAlignment(VerticalAlignment.TOP);
				oddStyles[i] = st;
				st = createStyle(style.evenBold, style.evenItalic, style.evenUnderline, style.evenTextColor, style.evenFillColor);
				st.setShrinkToFit(col.overflow == 1);
				st.setWrapText(col.overflow == 2);
				st.setVerticalAlignment(VerticalAlignment.TOP);
				evenStyles[i] = st;
				i++;
			}
		}
	}

	@Override
	public boolean setProgressListener(ProgressListener l)
	{
		progressListener = l;
		return true;
	}

	@Override
	public void cancel()
	{
		cancelled = true;
	}

	/**
	 * Exports one conversation. With method 1 and three conversations, call 1 creates the workbook
	 * and sheet, call 2 appends rows, and call 3 finishes the sheet, writes counts and title, and
	 * saves the file. SneakyThrows lets checked exceptions from the output stream and the workbook
	 * escape undeclared.
	 */
	@SneakyThrows
	@Override
	public boolean exportMessages(ContactGroup group, List<Message> messages, Context context, DocumentFile baseDir)
	{
		callCount = callCount + 1;
		if (progressListener != null && !cancelled)
		{
			progressListener.onMessage(context.getString(StringIds.exportingMessages));
		}
		PreferencesHelper pref = this.preferences;
		// format 1: xls, otherwise xlsx
		boolean xls = pref.spreadsheetFormat == 1;
		// method 0: a workbook per conversation, 1: all conversations on one sheet
		final boolean singleConversation = pref.spreadsheetMultiConversationMethod == 0;
		final boolean multipleConversation = pref.spreadsheetMultiConversationMethod == 1;
		final boolean isFirst = callCount == 1;
		final boolean isLast = callCount == conversationCount;
		final boolean newWorkbook = singleConversation || isFirst;
		final boolean newSheet = !multipleConversation || isFirst;
		final boolean writeFile = singleConversation || isLast;
		final boolean finishSheet = !multipleConversation || isLast;
		final boolean showCount = pref.showMessagesCount & (!multipleConversation || isLast);
		String filename;
		// For a shared workbook the name comes from the current date and time; it is computed on
		// every call but only used on the call that writes the file.
		if (singleConversation || conversationCount == 1)
		{
			filename = Exporter.buildFileName(context, group, messages, baseDir, xls ? "xls" : "xlsx");
		}
		else
		{
			String nowName = SmsShareUtils.formatDateTimeDefault(new Date());
			String baseName = context.getString(StringIds.fileNameWithDate, FileUtils2.sanitizeFileName(nowName));
			filename = Exporter.makeUniqueName(baseName, baseDir, xls ? "xls" : "xlsx",  null);
		}
		String shortTitle;
		if (multipleConversation && conversationCount > 1)
		{
			if (conversationNames == null)
			{
				conversationNames = new StringBuilder();
			}
			conversationNames.append(group.joinNumbers(true));
			// Non-last calls write an empty title; the last call overwrites row 0 with every
			// collected conversation name.
			if (!isLast)
			{
				conversationNames.append(", ");
				shortTitle = "";
			}
			else
			{
				shortTitle = context.getString(StringIds.multiConversationTitle, pref.myDisplayName(), conversationNames.toString());
			}
		}
		else
		{
			shortTitle = context.getString(StringIds.conversationTitle, pref.myDisplayName(), group.joinNumbers(true));
		}
		if (pref.showMessagesCount)
		{
			countMessages(messages);
		}
		if (newWorkbook)
		{
			// Old style arrays are cleared here so initStyles builds new ones for this workbook.
			workbook = xls ? new HSSFWorkbook() : new XSSFWorkbook();
			creationHelper = workbook.getCreationHelper();
			oddStyles = null;
			evenStyles = null;
		}
		initStyles();
		if (newSheet)
		{
			String sheetName = uniqueSheetName(workbook, group.getDisplayName(context));
			sheet = workbook.createSheet(sheetName);
			// Row 0 is kept for the title and the next row for the count; with both shown the
			// header lands on row 2 and messages start on row 3.
			rowIndex = (pref.hideHeader ? 0 : 1);
			oddRow = true;
			if (pref.showMessagesCount)
				rowIndex++;
			writeHeader(context);
		}
		writeMessages(group, messages, context, baseDir);
		if (finishSheet)
		{
			setColumnWidths();
			if (pref.shouldShowFooter())
			{
				appendTextRow(context.getString(StringIds.footer), true);
			}
		}
		if (showCount)
		{
			// The totals accumulate over every conversation on the sheet and are cleared once
			// written. Without a title row they take row 0, above the header row.
			String countHeader = context.getString(StringIds.messagesCount, totalMessages, outgoingCount, incomingCount);
			// Row 0 when the title is hidden, else row 1, matching the row skipped when rowIndex
			// was set.
			writeTextRow(countHeader, false, pref.hideHeader ? 0 : 1);
			totalMessages = 0;
			outgoingCount = 0;
			incomingCount = 0;
		}
		if (!pref.hideHeader)
		{
			writeTextRow(shortTitle, true, 0);
		}
		if (writeFile)
		{
			if (progressListener != null && !cancelled)
			{
				progressListener.onMessage(context.getString(StringIds.savingFile));
				progressListener.onFinished(true);
			}
			OutputStream out = DocumentFiles.openOutputStreamForName(context, baseDir, filename);
			// The stream and the workbook are closed even if writing fails.
			try
			{
				workbook.write(out);
			}
			finally
			{
				out.close();
				workbook.close();
			}
			// The written file is looked up again so it can be returned by getFiles and deleted on
			// cancel; the contains check keeps it from being recorded twice.
			DocumentFile file = baseDir.findFile(filename);
			if (file != null && !files.contains(file))
			{
				files.add(file);
			}
		}
		// A cancelled export removes everything it created and reports failure, including files
		// from earlier calls.
		if (cancelled)
		{
			deleteFiles();
			return false;
		}
		return true;
	}

	@Override
	public List<DocumentFile> getFiles()
	{
		return files;
	}

	@Override
	public boolean isResumable()
	{
		return true;
	}

	@Override
	public boolean isSplitOutput()
	{
		return false;
	}

	@Override
	public float getProgressWeight()
	{
		return 0.5f;
	}

	@Override
	public boolean isConfirmationRequired()
	{
		return false;
	}

	@Override
	public void setConversationCount(int count)
	{
		this.conversationCount = count;
	}

	@Override
	public void setPreferences(PreferencesHelper pref)
	{
		this.preferences = pref;
	}

	@Override
	public ShareOptions prepareOptions(Context context, String category, ShareOptions options)
	{
		return null;
	}

	/**
	 * Asks for the storage write permission only when neither helper check returns true; null
	 * means no permission is requested.
	 */
	@Override
	public String[] getRequiredPermissions()
	{
		if (!SmsShareUtils.isStoragePermissionNeeded() && !SmsShareUtils.hasAllFilesAccess())
		{
			return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
		}
		return null;
	}

	@Override
	public boolean isEncrypted()
	{
		return false;
	}

	@Override
	public int getOutputType()
	{
		return 0;
	}

	@Override
	public boolean isSharable()
	{
		return false;
	}

	@Override
	public void setContext(Context context)
	{
	}

	@Override
	public boolean isCancellable()
	{
		return true;
	}

	@Override
	public boolean isTextBased()
	{
		return true;
	}
}
