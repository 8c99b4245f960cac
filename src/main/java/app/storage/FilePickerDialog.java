/*
 * Dialog fragment that shows storage roots as an expandable tree and lets the user pick files,
 * folders or entries inside zip archives. It reports the choice through a ResultReceiver passed in
 * its arguments. onCreate reads the arguments; onCreateView builds the roots and the TreeAdapter,
 * then pre-expands the tree down to the start directory. Tapping a folder lists its children on an
 * AsyncTask, and tapping an archive reads its entries on another task whose outcome goes to
 * ArchiveLoadCallback, which may ask for a password and reload. Checkbox changes arrive through
 * onCheckChanged and are kept in selectedNodes, which together with currentFile decides whether
 * the confirm button is enabled.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.documentfile.provider.CachedDocumentFile;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.filedialogs.ParcelableException;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.AbstractFileHeader;
import net.lingala.zip4j.model.LocalFileHeader;

import app.model.file.BasicItem;
import app.model.file.FileItem;
import app.model.file.FolderItem;
import app.model.file.SelectableItem;
import app.model.file.ZipEntryItem;
import app.ui.adapter.FileAdapter;
import app.ui.adapter.HeaderAdapter;
import app.ui.adapter.LoadingAdapter;
import app.ui.adapter.ZipEntryAdapter;
import backup.BackupFile;
import listener.CheckListener;
import app.ui.common.LoadCallback;
import tree.ItemType;
import tree.TreeAdapter;
import tree.TreeNode;
import resources.DocumentStorageHelper;
import app.document.DocumentFiles;
import syrinex.ZipEntryNameReader;

/**
 * Implements CheckListener so the row adapters report checkbox changes here, and
 * PickResultListener so a storage-access grant handled by DocumentStorageHelper adds a root or
 * expands the pending node.
 */
@SuppressWarnings("unused")
public class FilePickerDialog extends DialogFragment implements CheckListener, DocumentStorageHelper.PickResultListener {
    /**
     * Argument key read in onCreate for foldersOnly; showFilePicker does not set it, so dialogs
     * opened that way get the default of false.
     */
    private static String FOLDERS_ARG_KEY = "ARG_FOLDERS";
    private static String APP_FILES_DIR_ARG_KEY = "ARG_APP_FILES_DIR";
    /**
     * Package-visible so ArchiveLoadCallback can reveal a loaded archive node; created in
     * initRoots.
     */
    TreeAdapter adapter;
    protected List<String> extensions;
    protected boolean lockExtension;
    private int dialogType;
    private int requestCode;
    private boolean multiSelect;
    private ResultReceiver resultReceiver;
    private boolean foldersOnly = false;
    /**
     * Checked nodes, filled and emptied by onCheckChanged. Being a TreeSet, duplicate detection
     * and iteration order in getSelectedFiles come from how TreeNode compares.
     */
    private Set<TreeNode> selectedNodes = new TreeSet<>();
    private Button confirmButton;
    /**
     * Single-select choice set by a row tap, or the start directory in single-select folder mode;
     * createFolder also uses it to pick the parent directory.
     */
    private CachedDocumentFile currentFile;
    protected String fileName;
    protected CachedDocumentFile startDir;
    private Host host;
    private RecyclerView recyclerView;
    private List<TreeNode> rootNodes;
    /**
     * Node and holder expanded by onPicked when storage is not scoped.
     */
    private TreeNode pendingNode;
    private RecyclerView.ViewHolder pendingHolder;
    private boolean requireWritePermission = false;
    /**
     * Built from the app files directory argument; it is the first root under scoped storage and
     * the fallback start directory when none is given.
     */
    private CachedDocumentFile appFilesDir;
    /**
     * Problems gathered while building the tree, sent with the result under EXTRA_ERRORS; each is
     * wrapped in ParcelableException so the list fits in a Bundle.
     */
    private ArrayList<ParcelableException> errors = new ArrayList<>();

    private void addError(Exception e){
    	this.errors.add(new ParcelableException(e));
	}

    /**
     * The prompt only opens when something is current, because createFolder needs currentFile to
     * choose the parent directory; OK hands the text field to createFolder.
     */
    private void showNewFolderDialog() {
        if (currentFile != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(StringIds.newFolderTitle);

            final EditText input = new EditText(getContext());
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView(input);

            builder.setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    createFolder(input);
                }
            });
            builder.setNegativeButton(StringIds.cancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        }
    }

    /**
     * Pushes the file itself (if it is a directory) and then each ancestor onto a stack until an
     * ancestor matches a root's file by URI, so the stack top is the root and expandStack can walk
     * back down. Example: for a directory B in /storage/emulated/0/A with root
     * /storage/emulated/0, the stack holds B, A and the root from bottom to top. If no root
     * matches, the walk reaches the topmost parent and expandStack stops at once.
     */
    private void expandPathTo(List<TreeNode> roots, CachedDocumentFile file) {
        if (file == null) return;
    	Stack<CachedDocumentFile> parents = new Stack<>();
    	boolean found;
        if (file.isDirectory()) parents.push(file);
    	while(file.getParentFile()!=null){
    		file = file.getParentFile();
    		found = false;
    		parents.push(file);
			for(TreeNode root: roots) {
			    CachedDocumentFile rootFile = getNodeFile(root);
				if (rootFile != null && rootFile.getUri().equals(file.getUri())) {
					found = true;
					break;
				}
			}
			if (found) break;
		}
		expandStack(roots, parents);
	}

    /**
     * Packs the options into the argument keys that onCreate reads back and shows the dialog; the
     * receiver later gets the selection when the confirm button is pressed.
     */
    public static void showFilePicker(FragmentManager fm, int requestCode , String filesDirPath, String startDirPath, boolean multiSelect, ResultReceiver callback, String... extensions) {
        FilePickerDialog dialog = new FilePickerDialog();
        Bundle args = new Bundle();
        args.putString("ARG_START_DIR", startDirPath);
        args.putString(APP_FILES_DIR_ARG_KEY, filesDirPath);
        args.putStringArray("ARG_EXTENSIONS", extensions);
        args.putInt("ARG_DIALOG_TYPE", 2);
        args.putBoolean("ARG_ENABLE_MULTI", multiSelect);
        args.putInt("req_code", requestCode);
        args.putParcelable("callback", callback);
        dialog.setArguments(args);
        dialog.show(fm, FilePickerDialog.class.getName());
    }

    /**
     * Sorts children in place into three groups: FileItem rows first, then FolderItem (archive)
     * rows, each by name with case-sensitive String.compareTo, and all other rows last, newest
     * first by last-modified time. Example: folder "b", archive "a.zip" and entries modified at 5
     * and 9 sort as b, a.zip, 9, 5.
     */
    private void sortChildren(TreeNode node) {

        if(node==null || node.getChildren()==null) return;
        Collections.sort(node.getChildren(), new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                TreeNode a = (TreeNode) o1;
                TreeNode b = (TreeNode) o2;
                String aName = "";
                String bName = "";
                // Long.MAX_VALUE puts an item of an unrecognised type ahead of every dated one in
                // the newest-first group; its name stays empty.
                long aModified = Long.MAX_VALUE;
                long bModified = Long.MAX_VALUE;
                boolean aIsFile = false;
                boolean bIsFile = false;
                boolean aIsFolder = false;
                boolean bIsFolder = false;
                if(a.getItem() instanceof FileItem){
                    FileItem fileA = (FileItem) a.getItem();
                    aName = fileA.name;
                    aModified = fileA.getLastModified();
                    aIsFile = true;
                }
                if(a.getItem() instanceof FolderItem){
                    FolderItem zipA = (FolderItem) a.getItem();
                    aName = zipA.getName();
                    aModified = zipA.getLastModified();
                    aIsFolder = true;
                    aIsFile = false;
                }
                if(a.getItem() instanceof ZipEntryItem){
                    ZipEntryItem entryA = (ZipEntryItem) a.getItem();
                    aName = entryA.name;
                    aModified = entryA.getLastModified();
                    aIsFile = false;
                }
                if(b.getItem() instanceof FileItem){
                    FileItem fileB = (FileItem) b.getItem();
                    bName = fileB.name;
                    bModified = fileB.getLastModified();
                    bIsFile = true;
                }
                if(b.getItem() instanceof FolderItem){
                    FolderItem zipB = (FolderItem) b.getItem();
                    bName = zipB.getName();
                    bModified = zipB.getLastModified();
                    bIsFolder = true;
                    bIsFile = false;
                }
                if(b.getItem() instanceof ZipEntryItem){
                    ZipEntryItem entryB = (ZipEntryItem) b.getItem();
                    bName = entryB.name;
                    bModified = entryB.getLastModified();
                    bIsFile = false;
                }
                // The last branch passes the times in reverse order, which is what makes that
                // group descending.
                if (aIsFile && bIsFile) return aName.compareTo(bName);
                else if (aIsFile) return -1;
                else if (bIsFile) return 1;
                else if (aIsFolder && bIsFolder) return aName.compareTo(bName);
                else if (aIsFolder) return -1;
                else if (bIsFolder) return 1;
                else return compareLongs(bModified, aModified);
            }
        });
    }

    /**
     * Turns the row's arrow to 90 degrees when expanded and back to 0 when collapsed. Any holder
     * that is not a FileHolder is cast to LoadingHolder, so callers must pass one of those two.
     */
    public void rotateExpandArrow(boolean isExpanded, RecyclerView.ViewHolder holder) {
    	float rotation;
    	View arrow;
    	if(holder instanceof FileAdapter.FileHolder) arrow = ((FileAdapter.FileHolder)holder).getArrow();
    	else arrow = ((LoadingAdapter.LoadingHolder)holder).getArrow();
		if(isExpanded) rotation = 90;
		else rotation = 0;
		arrow.animate().rotation(rotation).start();
    }

    /**
     * Adds a root for a tree URI granted through the storage access framework, labelled with its
     * path shortened by toDisplayPath; onPicked calls it under scoped storage.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void addSafRoot(Uri treeUri) {
        CachedDocumentFile file = new CachedDocumentFile(DocumentFile.fromTreeUri(getContext(), treeUri));
        String path = DocumentFiles.getPathFromTreeUri(getContext(), treeUri);
        path = toDisplayPath(path);
        TreeNode node = new TreeNode<>(new FileItem(file, path, getString(StringIds.rootDescription)));
        adapter.addRoot(node);
    }

    /**
     * Scales by densityDpi / DENSITY_DEFAULT (160); for example, 20 dp on a 480 dpi screen gives
     * 20 * 3 = 60 px.
     */
    public static float dpToPx(float dp, Context context){
        return dp * ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Builds the node for one listed file and copies the parent's checked state, so children of a
     * checked folder start checked. Directories become FileItem, names ending in .zip in any case
     * become FolderItem, and every other file becomes a ZipEntryItem.
     */
    private TreeNode createNode(CachedDocumentFile file, FileItem parent) {
    	TreeNode treeNode;
        if (file.isDirectory()) {
            FileItem item = new FileItem(file);
            item.checked = parent.checked;
            CachedDocumentFile[] subDirs = listVisibleFiles(item.document);
            // A directory with no visible children is marked selected up front; expandNode stops
            // before loading when the item is selected.
            item.setSelected(!(subDirs != null && subDirs.length != 0));
            treeNode = new TreeNode<FileItem>(item);
        } else {
            // Without a dot, lastIndexOf gives -1 and the whole name is compared with "zip".
            String ext = file.getName();
            ext = ext.substring(ext.lastIndexOf(".") + 1);
            if (ext.equalsIgnoreCase("zip")) {
                FolderItem item = new FolderItem(file);
                item.checked = parent.checked;
                treeNode = new TreeNode<FolderItem>(item);
            } else {
                ZipEntryItem item = new ZipEntryItem(file);
                item.checked = parent.checked;
                treeNode = new TreeNode<ZipEntryItem>(item);
            }
        }
        return treeNode;
    }

    private CachedDocumentFile toDocumentFile(File file) {
    	if(file==null) return null;
        return new CachedDocumentFile(DocumentFile.fromFile(file));
    }

    private CachedDocumentFile fileFromPath(String path){
        if(path==null) return null;
        return toDocumentFile(new File(path));
    }

    /**
     * Loads a folder row's children in the background; if there are any, it reveals them and runs
     * doAfter. node.loading blocks a second load while one is running and is cleared in both
     * callbacks. An empty folder instead hides the arrow and checkbox, unchecks the node (removing
     * it from selectedNodes) and marks it selected.
     */
    public void expandNode(final TreeNode node, final FileAdapter.FileHolder holder, List<TreeNode> roots, final Runnable doAfter) {
    	if(node.loading) return;
        node.loading = true;
        final FileItem item = (FileItem) node.getItem();
        if(item.isSelected()) return;
        holder.progress.setVisibility(View.VISIBLE);
        loadChildrenAsync(item, node, new LoadCallback() {
            @Override
            public void onError(TreeNode node, Exception e) {
                holder.progress.setVisibility(View.GONE);
                holder.getArrow().setVisibility(View.INVISIBLE);
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                node.loading = false;
            }

            @Override
            public void onLoaded(TreeNode node) {
                holder.progress.setVisibility(View.GONE);
                if(node.isEmpty()){
                    holder.getArrow().setVisibility(View.INVISIBLE);
                    holder.checkBox.setVisibility(View.INVISIBLE);
                    ((FileItem)node.getItem()).checked = false;
                    onCheckChanged(node, false);
                    ((FileItem)node.getItem()).setSelected(true);
                }else{
                    adapter.reveal(node);
                    doAfter.run();
                }
                node.loading = false;
            }
        });
    }

    /**
     * Depth-first search by URI across the given nodes and, through findNodeIn, their children;
     * returns the first match, or null.
     */
    @SuppressWarnings("unchecked")
	private TreeNode findNode(List<TreeNode> roots, CachedDocumentFile file) {
    	for(TreeNode rootNode: roots) {
            TreeNode node = findNodeIn(rootNode, file);
            if(node!=null) return node;
    	}
    	return null;
    }
    
    @SuppressWarnings("unchecked")
	private TreeNode findNodeIn(TreeNode node, CachedDocumentFile file) {
        if(file==null) return null;
        CachedDocumentFile nodeFile = getNodeFile(node);
        // A node whose getNodeFile is null never matches itself, but its children are still
        // searched.
        if (nodeFile != null && nodeFile.getUri().equals(file.getUri())) return node;
        return findNode(node.getChildren(), file);
    }
    
    @SuppressWarnings("unchecked")
	private TreeNode findRoot(TreeNode node) {
    	while(!node.isRoot()) {
    		if(node.getParent()==null) break;
    		TreeNode parent = node.getParent();
    		node = parent;
    	}
    	return node;
    }

    /**
     * Shortens an absolute path for display. Primary external storage itself gets its own name,
     * and a path under it loses that prefix and the leading slash. Otherwise each secondary
     * storage directory found in the path is replaced with the external storage name. Example:
     * with primary /storage/emulated/0, /storage/emulated/0/Download becomes Download.
     */
    private String toDisplayPath(String path) {
    	if(path==null) return null;
        String[] extDirs = StorageVolumes.getExternalStorageDirs(getContext());
        File internalDir = Environment.getExternalStorageDirectory();
        if (path.equalsIgnoreCase(internalDir.getPath())) return getString(StringIds.internalStorageName);
        if (path.contains(internalDir.getPath())) {
            path = path.replace(internalDir.getPath(), "");
            if (path.startsWith("/")) path = path.substring(1);
        } else {
            for (String ext : extDirs) {
                if (path.contains(ext)) {
                    path = path.replace(ext, getString(StringIds.externalStorageName));
                }
            }
        }
        return path;
    }

    /**
     * Returns the document behind a node, used for URI matching. FileItem and ZipEntryItem items
     * carrying a cachedDocument, which getSelectedFiles treats as archive entries, give null, as
     * do BasicItem and any other type. findNode, expandPathTo and expandStack therefore never
     * match such nodes.
     */
    private CachedDocumentFile getNodeFile(TreeNode node) {
    	ItemType item = ((TreeNode)node).getItem();
    	if(item instanceof  FileItem){
    	    FileItem fileItem = (FileItem) item;
    	    if(fileItem.cachedDocument!=null){
    	        return null;
            }
            return fileItem.document;
        }
        if(item instanceof  ZipEntryItem){
            ZipEntryItem entryItem = (ZipEntryItem) item;
            if(entryItem.cachedDocument!=null){
                return null;
            }
            return entryItem.document;
        }
        if(item instanceof FolderItem){
            FolderItem folderItem = (FolderItem) item;
            return folderItem.document;
        }
    	return null;
    }

    /**
     * Filters a directory listing. In folder mode only directories pass. Otherwise directories
     * always pass, and files pass only if extensions is null or the text after their last dot is
     * in it, with matching case. Example: with extensions [zip], a.zip passes, while a.ZIP and
     * README do not.
     */
    private CachedDocumentFile[] listVisibleFiles(CachedDocumentFile file) {
		CachedDocumentFile[] files = file.listFiles();
		List<CachedDocumentFile> list = new ArrayList<>();
		for(CachedDocumentFile f: files) {
	        if (foldersOnly) {
	            if (f.isDirectory()) list.add(f);
            } else {
                if (extensions != null && !f.isDirectory()) {
                    String fileName = f.getName();
                    if(fileName!=null && fileName.contains(".")) {
                    	String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
	                    if (extensions.contains(ext)) list.add(f);
                    }
                } else list.add(f);
            }
		}
		return list.toArray(new CachedDocumentFile[0]);
    }

    /**
     * In single-select mode the result is just currentFile, or an empty list if nothing was
     * tapped. In multi-select mode each checked node whose parent is not checked yields one
     * BackupFile. Archive entries, the items with a cachedDocument, are merged per archive URI
     * (keyed by getUriString) into a BackupFile listing their names, and these are appended after
     * the plain results.
     */
    private ArrayList<BackupFile> getSelectedFiles() {
    	ArrayList<BackupFile> results = new ArrayList<>();
        if(multiSelect) {
        	// Entries inside the same archive are grouped into one result per archive
        	Map<String,BackupFile> zips = new HashMap<>();
            for(TreeNode node: selectedNodes) {
                if(isUnderRoot(node)) {
                	// The parent is already selected
                	continue;
                }
                BackupFile file = new BackupFile();
                ItemType item = node.getItem();
            	if(item instanceof FileItem) {
            		FileItem fileItem = (FileItem) item;
            		if(fileItem.cachedDocument!=null){
            			BackupFile zipFile = zips.get(fileItem.getUriString());
            			if(zipFile==null) {
			                zipFile = new BackupFile();
			                zipFile.uri = fileItem.cachedDocument.getUri();
			                zipFile.label = fileItem.extraPath;
			                zips.put(fileItem.getUriString(), zipFile);
            			}
			            zipFile.entries.add(fileItem.zipHeader.getFileName());
                        // Nulling file keeps an archive entry from also being added as a
                        // standalone result below.
                        file = null;
                    }else{
            			file.uri = fileItem.document.getUri();
                    }
            	}
            	if(item instanceof ZipEntryItem){
            		ZipEntryItem entryItem = (ZipEntryItem) item;
            		if(entryItem.cachedDocument!=null){
			            BackupFile zipFile = zips.get(entryItem.getUriString());
            			if(zipFile==null) {
			                zipFile = new BackupFile();
			                zipFile.uri = entryItem.cachedDocument.getUri();
			                zipFile.label = entryItem.label;
			                zips.put(entryItem.getUriString(), zipFile);
            			}
			            zipFile.entries.add(entryItem.name);
                        file = null;
                    }else{
            			file.uri = entryItem.document.getUri();
                    }
            	}
            	if(item instanceof FolderItem) {
            		FolderItem zipItem = (FolderItem) item;
            		file.uri = zipItem.document.getUri();
            		file.label = zipItem.title;
            	}
            	if(file!=null) results.add(file);
            }
            for(BackupFile f: zips.values()) {
            	results.add(f);
            }
        }else{
            if(currentFile!=null) {
            	BackupFile file = new BackupFile();
            	file.uri = currentFile.getUri();
                results.add(file);
            }
        }
        return results;
    }

    /**
     * True when the node's direct parent item is checked, so the parent's own result already
     * covers it; roots always give false. The parent's item must be a SelectableItem.
     */
    private boolean isUnderRoot(TreeNode node) {
        if(node.isRoot()) return false;
        SelectableItem nodeItem = (SelectableItem) node.getParent().getItem();
        return nodeItem.checked;
    }

    /**
     * True from API level Q when the app is not running with legacy external storage; initRoots
     * then builds roots from the app files directory and persisted tree grants instead of raw
     * storage paths.
     */
    private static boolean usesScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }

    /**
     * Pops the top file, finds the node at this level with the same URI, expands it, fills its
     * children from the visible listing, and recurses one level down with the rest of the stack.
     * It stops when the stack is empty, when no node matches, or when the matched node is not a
     * FileItem, so an archive on the path is not opened. This listing runs on the calling thread.
     */
    private void expandStack(List<TreeNode> roots, Stack<CachedDocumentFile> stack) {
		if(stack.empty()) return;
		CachedDocumentFile file = stack.pop();
    	TreeNode toExpand = null;
    	for(TreeNode root: roots) {
    	    CachedDocumentFile rootFile = getNodeFile(root);
			if (rootFile != null && rootFile.getUri().equals(file.getUri())) {
				toExpand = root;
				break;
			}
		}
		if(toExpand==null) return;
        toExpand.expand();
        ItemType item = toExpand.getItem();
        if(item instanceof FileItem) {
        	FileItem fileItem = (FileItem) item;
            CachedDocumentFile[] subFiles = listVisibleFiles(file);
            if (subFiles != null) {
                for (CachedDocumentFile f : subFiles) {
                    toExpand.addChild(createNode(f, fileItem));
                }
            }
            sortChildren(toExpand);
            expandStack(toExpand.getChildren(), stack);
        }
	}

    /**
     * Lists and sorts the children on a background thread, adding them straight to the node, then
     * calls onLoaded on the main thread; onPostExecute reports only onLoaded.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadChildrenAsync(final FileItem item, final TreeNode node, final LoadCallback callback) {
        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>() {

            @Override
            protected Exception doInBackground(Void... voids) {
                if(item.document!=null) {
                    for (CachedDocumentFile file : listVisibleFiles(item.document)) {
                        TreeNode treeNode = createNode(file, item);
                        node.addChild(treeNode);
                    }
                    sortChildren(node);
                } else{
                    for (CachedDocumentFile file : listVisibleFiles(item.document)) {
                        TreeNode childNode = createNode(file, item);
                        node.addChild(childNode);
                    }
                    sortChildren(node);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                callback.onLoaded(node);
            }
        };
        task.execute();
    }

    /**
     * Reads an archive's entry names in the background and adds one ZipEntryItem child for each
     * entry whose extension is in extensions, then reports onLoaded, or onError with the exception
     * from the stream path. ZipEntryNameReader is tried first. If it throws or finds nothing,
     * zip4j's ZipInputStream walks the local headers, using the password when one is given.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadZipEntriesAsync(final FolderItem item, final TreeNode node, final String password, final LoadCallback callback) {
        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>() {
            // Splits a header's path into last segment, parent path and parent folder name.
            // Example: "docs/a/b.txt" gives extension txt, parentPath docs/a, folderName a and
            // name b.txt. A top-level "dir/" gives name dir, an empty extension, null parentPath
            // and folderName "/".
            class EntryInfo {
                String name;
                String extension;
                String parentPath;
                String folderName;
                boolean directory;
                AbstractFileHeader header;

                EntryInfo(AbstractFileHeader header) {
                    name = header.getFileName();
                    extension = name.contains(".") ? name.substring(name.lastIndexOf(".") + 1) : "";
                    if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
                    parentPath = null;
                    folderName = "/";
                    if (name.contains("/")) {
                        parentPath = name.substring(0, name.lastIndexOf("/"));
                        folderName = parentPath.contains("/") ? parentPath.substring(parentPath.lastIndexOf("/") + 1) : parentPath;
                        name = name.substring(name.lastIndexOf("/") + 1);
                    }

                    directory = header.isDirectory();
                    this.header = header;
                }
            }

            // Only the header and the last name segment are used, so the entries sit flat under
            // the archive node. zipLabel becomes each item's label, which getSelectedFiles copies
            // into the grouped result.
            private void addZipEntries(CachedDocumentFile file, boolean checked, TreeNode node, List<EntryInfo> list, String zipLabel, String currentPath) {
                for (EntryInfo info : list) {
                    ZipEntryItem item = new ZipEntryItem(file, info.header, info.name);
                    item.checked = checked;
                    item.label = zipLabel;
                    TreeNode treeNode = new TreeNode<>(item);
                    node.addChild(treeNode);
                }
				sortChildren(node);
            }

            // Same as addZipEntries but for plain name strings, and without sorting, so the
            // children keep the reader's order.
            private void addFiles(CachedDocumentFile file, boolean checked, TreeNode node, String[] entryNames, String zipLabel) {
                for (String name : entryNames) {
                    ZipEntryItem item = new ZipEntryItem(file, name);
                    item.checked = checked;
                    item.label = zipLabel;
                    TreeNode treeNode = new TreeNode<>(item);
                    node.addChild(treeNode);
                }
            }

            @Override
            protected Exception doInBackground(Void... voids) {
                // Exceptions from the name reader are swallowed so the stream-based reading below
                // is tried instead.
                String[] names = null;
                try {
                    names = new ZipEntryNameReader(item.document, getContext()).readEntryNames();
                } catch (Exception ignored) {
                }
                if (names == null || names.length <= 0) {
                    try {
                        ZipInputStream zipStream;
                        final InputStream input = getContext().getContentResolver().openInputStream(item.document.getUri());

                        // A null or empty password opens the stream without one; any exception in
                        // this block, such as zip4j's ZipException, is returned and passed to
                        // onError.
                        if (TextUtils.isEmpty(password)) {
                            zipStream = new ZipInputStream(input);
                        } else {
                            zipStream = new ZipInputStream(input, password.toCharArray());
                        }
                        List<EntryInfo> foundEntries = new ArrayList<>();

                        // Stops when no further header is found.
                        // skip moves past the entry data to the next local header.
                        while (true) {
                            LocalFileHeader header = zipStream.getNextEntry();
                            if (header == null) break;
                            EntryInfo info = new EntryInfo(header);
                            // extensions must be non-null here. Only matching entries are kept,
                            // but every entry's data is skipped so the stream reaches the next
                            // header.
                            if (extensions.contains(info.extension)) foundEntries.add(info);
                            zipStream.skip(Long.MAX_VALUE);
                        }
                        zipStream.close();
                        addZipEntries(item.document, item.checked, node, foundEntries, password, "/");
                    } catch (Exception e) {
                        return e;
                    }
                } else {
                    // Names are filtered by the text after their last dot, with matching case.
                    List<String> files = new ArrayList<>();
                    for (String n : names) {
                        String ext = getExtension(n);
                        if (extensions.contains(ext)) files.add(n);
                    }
                    addFiles(item.document, item.checked, node, files.toArray(new String[0]), password);
                }
                return null;
            }

            private String getExtension(String name) {
                return !name.contains(".") ? "" : name.substring(name.lastIndexOf(".") + 1);
            }

            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                if (e == null) callback.onLoaded(node);
                else callback.onError(node, e);
            }

        };
        task.execute();
    }

	/**
	 * Creates a directory named by the input inside currentFile, or inside its parent when
	 * currentFile is a file. On success it adds the folder as a child of the adapter's selected
	 * node. The new item is marked selected, as createNode marks folders with no visible children,
	 * and the parent, which now has a child, loses that mark; the parent row is then refreshed. An
	 * empty name does nothing, and a failed creation shows a toast.
	 */
	public void createFolder(EditText input) {
		if(currentFile==null) return;
		if(TextUtils.isEmpty(input.getText())) return;
		CachedDocumentFile parent = currentFile.isDirectory()? currentFile: currentFile.getParentFile();
		CachedDocumentFile newFolder = new CachedDocumentFile(parent.createDirectory(input.getText().toString()));
		if(newFolder.exists() && newFolder.isDirectory()){
			FileItem item = new FileItem(newFolder);
			item.setSelected(true);
			TreeNode node = new TreeNode<>(item);
			adapter.getSelected().addChild(node);
			((FileItem)node.getParent().getItem()).setSelected(false);
			adapter.refresh(adapter.getSelected());
		}else{
			Toast.makeText(getContext(), StringIds.folderCreateFailed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The first attempt opens the archive without a password.
	 */
	private void loadArchive(final TreeNode node, final LoadingAdapter.LoadingHolder holder, final List<TreeNode> roots, final Runnable done) {
	    loadArchiveWithPassword(node, holder, roots, done, null);
    }


	/**
	 * Shows progress, hides the arrow and starts reading the entries. ArchiveLoadCallback restores
	 * the views and, after a wrong password, PasswordRetryListener calls back here with the typed
	 * text, which is why this is package-visible.
	 */
	final void loadArchiveWithPassword(final TreeNode node, final LoadingAdapter.LoadingHolder holder, final List<TreeNode> roots, final Runnable done, final String password) {
	    final FolderItem item = (FolderItem) node.getItem();
        holder.progress.setVisibility(View.VISIBLE);
        holder.getArrow().setVisibility(View.GONE);
        loadZipEntriesAsync(item, node, password, new ArchiveLoadCallback(this, holder, item, password, done, roots));
    }

	private void setupLayout(View inView) {

 	}

	/**
	 * Builds the root list, the four row adapters and the TreeAdapter, then expands and scrolls to
	 * the start directory. Under scoped storage the roots are the app files directory, each
	 * persisted tree URI whose path resolves, and a trailing BasicItem row that asks for more
	 * access. Otherwise they are primary external storage and each secondary storage directory. It
	 * must run after recyclerView is found and before setupConfirmButton, which reads currentFile.
	 */
	private void initRoots() {
		rootNodes = new ArrayList<>();
		String[] extDirs = StorageVolumes.getExternalStorageDirs(getContext());
		File intDir = Environment.getExternalStorageDirectory();

		if(usesScopedStorage()) {
            TreeNode item = new TreeNode<>(new FileItem(appFilesDir, getString(StringIds.appFilesName), getString(StringIds.rootDescription)));
            rootNodes.add(item);
            for(UriPermission p: getContext().getContentResolver().getPersistedUriPermissions()){
                if(p!=null){
                    CachedDocumentFile file = new CachedDocumentFile(DocumentFile.fromTreeUri(getContext(), p.getUri()));
                    String path = DocumentFiles.getPathFromTreeUri(getContext(), p.getUri());
                    // Grants whose path cannot be resolved are left out.
                    if(path !=null) {
                        String name = toDisplayPath(path);
                        item = new TreeNode<>(new FileItem(file, name, getString(StringIds.rootDescription)));
                        rootNodes.add(item);
                    }
                }
            }
            // This BasicItem row acts as the add-storage button; handleClick sends a tap on it to
            // DocumentStorageHelper.requestAccess.
            TreeNode btn = new TreeNode<>(new BasicItem());
            rootNodes.add(btn);
		}else {
            TreeNode item = new TreeNode<>(new FileItem(toDocumentFile(intDir), getString(StringIds.internalStorageName), getString(StringIds.internalStorageDescription)));
            rootNodes.add(item);
            for (String dir : extDirs) {
                item = new TreeNode<>(new FileItem(toDocumentFile(new File(dir)), getString(StringIds.externalStorageName), getString(StringIds.externalStorageDescription), true));
                rootNodes.add(item);
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		ZipEntryAdapter zipAdapter = new ZipEntryAdapter();
		FileAdapter fileAdapter = new FileAdapter();
		LoadingAdapter loadingAdapter = new LoadingAdapter();
		HeaderAdapter headerAdapter = new HeaderAdapter();

		// Each row adapter gets the TreeAdapter as its listener, and all but the header adapter
		// get this dialog as check listener, which routes every checkbox change into
		// selectedNodes.
		adapter = new TreeAdapter(rootNodes, Arrays.asList(zipAdapter, fileAdapter, loadingAdapter, headerAdapter), multiSelect);
        zipAdapter.setListener(adapter);
		fileAdapter.setListener(adapter);
        loadingAdapter.setListener(adapter);
		headerAdapter.setListener(adapter);
		loadingAdapter.setCheckListener(this);
		fileAdapter.setCheckListener(this);
		zipAdapter.setCheckListener(this);
		adapter.setClickCallback(new TreeAdapter.ClickCallback() {
			@Override
			public boolean onItemClick(TreeNode node, RecyclerView.ViewHolder holder) {
			    return handleClick(node, holder);
			}

            // In single-select mode a tap makes the row's document current, enables confirm and
            // selects the row. A row that already has children only turns its arrow. An empty
            // folder is listed, an empty archive is read, and any other row toggles its checkbox.
            // Returns true only for the access row.
            public boolean handleClick(TreeNode treeNode, final RecyclerView.ViewHolder holder) {
		        if(treeNode.getItem() instanceof BasicItem){
		            DocumentStorageHelper.requestAccess(FilePickerDialog.this, null,false);
		            return true;
                }
			    if(!multiSelect){
                    if(treeNode.getItem() instanceof FileItem) {
                        currentFile = ((FileItem)treeNode.getItem()).document;
                    }
                    if(treeNode.getItem() instanceof FolderItem){
                        currentFile = ((FolderItem)treeNode.getItem()).document;
                    }
                    if(treeNode.getItem() instanceof ZipEntryItem){
                        currentFile = ((ZipEntryItem)treeNode.getItem()).document;
                    }
                    confirmButton.setEnabled(true);
                    adapter.select(treeNode);
                }

			    if(!treeNode.isEmpty()) {
			        onExpandChanged(!treeNode.isExpanded(), holder);
                }else {
			        // expand subtree
                    if(treeNode.getItem() instanceof FileItem){
                        expandNode(treeNode, (FileAdapter.FileHolder) holder, rootNodes, new Runnable() {
                            @Override
                            public void run() {
                                onExpandChanged(true, holder);
                            }
                        });
                    }else if (treeNode.getItem() instanceof FolderItem){
                        loadArchive(treeNode, (LoadingAdapter.LoadingHolder) holder, rootNodes, new Runnable() {
                            @Override
                            public void run() {
                                onExpandChanged(true, holder);
                            }
                        });
                    }else{
                        ((ZipEntryAdapter.ZipHolder) holder).checkBox.toggle();
                    }
                }
                return false;
            }

            @Override
			public void onExpandChanged(boolean isExpanding, RecyclerView.ViewHolder holder) {
				rotateExpandArrow(isExpanding, holder);
			}
		});
		recyclerView.setAdapter(adapter);
		// Pre-expands the path to startDir, then reveals from the root that holds it. If startDir
		// has no node, an error naming it and the root URIs is recorded and sent with the result.
		expandPathTo(rootNodes, startDir);
		TreeNode startItem = findNode(rootNodes, startDir);
		if(startItem!=null) adapter.reveal(findRoot(startItem));
		else {
            // Sized for every root, but only roots that have a file fill a slot.
            String str[] = new String[rootNodes.size()];
            int i=0;
		    for(TreeNode node: rootNodes){
                CachedDocumentFile nodeFile = getNodeFile(node);
                if(nodeFile !=null) {
                    str[i] = nodeFile.getUri().toString();
                    i++;
                }
            }
			addError(new Exception("could not find start node "+startDir+", roots: "+TextUtils.join(",", str)));
        }
		// In single-select folder mode the start directory is preselected as the current choice.
		if(!multiSelect && foldersOnly) {
			currentFile = startDir;
			adapter.select(startItem);
		}
        recyclerView.scrollToPosition(adapter.positionOf(startItem));
    }

    /**
     * Only called in folder mode; shows the button and makes it open the folder name prompt.
     */
    private void setupNewFolderButton(View view) {
        Button newFolderButton = (Button) view.findViewById(ViewIds.newFolderButtonId);
        newFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewFolderDialog();
            }
        });
        newFolderButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a popup menu; choosing the listed item sends the receiver a result code with no data,
     * and the dialog stays open.
     */
    private void setupMenuButton(View view) {
        final View menuButton = view.findViewById(ViewIds.menuButtonId);
        view.findViewById(ViewIds.menuButtonId).setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				PopupMenu popup = new PopupMenu(getContext(), menuButton);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(ResourceIds.themeRes, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == ViewIds.menuItemId) {
                            resultReceiver.send(2345, null);
                        }
                        return true;
                    }
                });
                popup.show();
            }

        });
    }

    /**
     * Enabled once something is current or checked. A click dismisses the dialog, then sends the
     * selected files, plus any recorded errors, to the receiver. The state-loss-tolerant dismiss
     * lets this run even after the host's state has been saved.
     */
    private void setupConfirmButton(View view) {
        confirmButton = (Button) view.findViewById(ViewIds.confirmButtonId);
        confirmButton.setEnabled(currentFile != null || (selectedNodes != null && selectedNodes.size() > 0));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                Bundle b = new Bundle();
                b.putParcelableArrayList("EXTRA_SELECTED_FILES", getSelectedFiles());
                if(errors.size()>0) b.putParcelableArrayList("EXTRA_ERRORS", errors);
                resultReceiver.send(101, b);
            }
        });
    }
    
    /**
     * Under scoped storage a granted tree becomes a new root; otherwise the pending node is listed
     * and its arrow turned.
     */
    @Override
    public void onPicked(Uri uri) {
        if(usesScopedStorage()) addSafRoot(uri);
        else expandNode(pendingNode, (FileAdapter.FileHolder) pendingHolder, rootNodes, new Runnable() {
            @Override
            public void run() {
                rotateExpandArrow(true, pendingHolder);
            }
        });
    }

    /**
     * DocumentStorageHelper interprets the access-request result with this dialog as its listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DocumentStorageHelper.handleActivityResult(getContext(), requestCode, resultCode, data, this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Host is taken from the parent fragment, the target fragment, then the context; each later
     * match overwrites the earlier one, so the context wins.
     */
    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof Host) {
            host = (Host) parent;
        }
        Fragment target = getTargetFragment();
        if (target != null && target instanceof Host) {
            host = (Host) target;
        }
        if (c instanceof Host) {
            host = (Host) c;
        }
    }

    /**
     * Reads every setting from the arguments. A missing start directory falls back to the app
     * files directory, and extensions stays null unless given, which makes listVisibleFiles pass
     * every file.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            startDir = fileFromPath(getArguments().getString("ARG_START_DIR"));
            appFilesDir = fileFromPath(getArguments().getString(APP_FILES_DIR_ARG_KEY));
            if(startDir ==null) startDir = appFilesDir;
            fileName = getArguments().getString("ARG_FILENAME");
            if (getArguments().containsKey("ARG_EXTENSIONS")) {
                extensions = Arrays.asList(getArguments().getStringArray("ARG_EXTENSIONS"));
            }
            lockExtension = getArguments().getBoolean("ARG_LOCK_EXT");
            dialogType = getArguments().getInt("ARG_DIALOG_TYPE");
            requestCode = getArguments().getInt("req_code");
            multiSelect = getArguments().getBoolean("ARG_ENABLE_MULTI", false);
            resultReceiver = (ResultReceiver) getArguments().getParcelable("callback");
            foldersOnly = getArguments().getBoolean(FOLDERS_ARG_KEY, false);
            requireWritePermission = getArguments().getBoolean("ARA_REQUIRE_WRITE_PERMISSION", false);
        }
    }

    /**
     * Clears the window background and title, inflates the layout, then builds the tree before the
     * confirm button so its enabled state sees any preselected start directory. Folder mode
     * retitles the dialog and adds the new-folder button; otherwise the menu button is wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(ViewTypes.dialogLayout, container, false);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerViewId);
        setupLayout(view);
        initRoots();
        setupConfirmButton(view);
        if (foldersOnly) {
			((TextView) view.findViewById(ViewIds.titleId)).setText(StringIds.selectFolderTitle);
			((Button) view.findViewById(ViewIds.confirmButtonId)).setText(StringIds.selectFolderButton);
			setupNewFolderButton(view);
		}else {
			setupMenuButton(view);
		}
        view.findViewById(ViewIds.closeButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Sizes the dialog to the visible display height minus 20 dp at top and bottom. Example: a
     * 2000 px frame at 480 dpi gives 2000 - 2 * 60 = 1880 px.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Rect visibleRect = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = (visibleRect.height() - (int) (dpToPx(20, getContext()) * 2));
            getDialog().getWindow().setAttributes(lp);
        }
    }

    /**
     * ArchiveLoadCallback and expandNode also call this to uncheck empty rows; confirmButton must
     * already exist, so it runs only after onCreateView.
     */
    @Override
    public void onCheckChanged(TreeNode node, boolean isChecked) {
        if(isChecked) selectedNodes.add(node);
        else selectedNodes.remove(node);
        confirmButton.setEnabled(selectedNodes.size()>0 || currentFile!=null);
    }

    /**
     * A three-way compare that avoids subtraction, so values such as Long.MAX_VALUE cannot
     * overflow the sign.
     */
    public int compareLongs(long a, long b){
        if(a==b) return 0;
        if(a<b) return -1;
        return 1;
    }

    @Override
    public void onCancelled() {

    }

    /**
     * onAttach records whichever parent fragment, target fragment or context implements this.
     */
    public interface Host {
    }
}
