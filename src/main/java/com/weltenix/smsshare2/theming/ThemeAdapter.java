/*
 * Lists themes by key in a RecyclerView. On first bind each Theme2 is loaded asynchronously
 * through ThemeManager and kept in an LruCache whose budget is one eighth of the maximum heap,
 * counted in kilobytes. Each row's item view and menu button are tagged with the key, and the
 * click handlers and the load callback read that tag, so they act on whatever the row shows at
 * that moment. Row clicks and, for deletable lists, popup menu choices go to the ThemeMenuListener
 * given to setListener.
 */
package com.weltenix.smsshare2.theming;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.IdRes;
import app.ids.LayoutRes;
import app.ids.MenuRes;
import ids.StringRes;

import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.AsyncTasks;

import java.util.List;
import java.util.concurrent.Callable;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

  private final       Context              context;
  /**
   * Field initializers run in order, so maxCacheKb and cacheSize must stay above themeCache, which
   * uses cacheSize. With a 256 MB heap limit this gives 262144 KB and a cache of 32768 KB.
   */
  private final       int maxCacheKb  = (int) (Runtime.getRuntime().maxMemory() / 1024);
  private final       int cacheSize   = maxCacheKb / 8;
  private final List<String> themeKeys;
  private final       boolean              deletable;
  private ThemeMenuListener listener;
  final private LruCache<String, Theme2> themeCache = new LruCache<String, Theme2>(cacheSize) {
    @Override
    protected int sizeOf(String key, Theme2 theme) {
      // cachedSize and getByteCount are in bytes, and dividing by 1024 gives kilobytes. A
      // 1080x1920 preview at 4 bytes per pixel (8294400 bytes) weighs 8100, and anything under
      // 1024 bytes weighs 0.
      long size = theme.cachedSize;
      if (size <= 0) {
        size = theme.preview != null ? theme.preview.getByteCount() : 0;
      }

      // The cache size will be measured in kilobytes rather than
      // number of items.
      return (int) (size / 1024);
    }
  };
  private             View.OnClickListener menuClickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View v) {

      // The theme comes from the cache by the button's tag, so the menu acts on the row the button
      // belongs to now.
      final String themeId = (String) v.getTag();
      final Theme2 theme = themeCache.get(themeId);
      final String title = theme.describe(context);

      final PopupMenu menu = new PopupMenu(context, v);
      menu.getMenuInflater().inflate(MenuRes.menu_theme_item, menu.getMenu());

      menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          // Each item id is checked on its own. Without a listener nothing happens, yet the click
          // is still reported as handled.
          if (item.getItemId() == IdRes.show_preview) {
            if (listener != null) {
              listener.onPreview(themeId, theme);
            }
          }
          if (item.getItemId() == IdRes.share) {
            if (listener != null) {
              listener.onShare(themeId, title);
            }
          }
          if (item.getItemId() == IdRes.upload) {
            if (listener != null) {
              listener.onExport(themeId, title);
            }
          }
          if (item.getItemId() == IdRes.delete) {
            if (listener != null) {
              listener.onDelete(themeId, title);
            }
          }
          return true;
        }
      });

      menu.show();
    }
  };

  ThemeAdapter(Context context, List<String> themeKeys, boolean isDeletable) {
    // The key list is kept as given, so removeTheme and failed loads also change the caller's
    // list.
    this.context = context;
    this.themeKeys = themeKeys;
    this.deletable = isDeletable;
  }

  public void clearCache() {
    // snapshot returns a copy of the entries. Bitmaps are recycled before eviction, so Theme2
    // objects obtained earlier must not be drawn afterwards.
    for (final Theme2 theme : themeCache.snapshot().values()) {
      theme.recycleImages();
    }
    themeCache.evictAll();
  }

  @Override
  public int getItemCount() {
    return themeKeys.size();
  }

  @Override
  public void onBindViewHolder(@NonNull final ThemeViewHolder holder, final int position) {
    final String themeId = themeKeys.get(position);
    // Both tags must be set before loadTheme, whose callback compares the item tag against the key
    // it loaded.
    holder.itemView.setTag(themeId);
    holder.menuButton.setTag(themeId);
    loadTheme(themeId, holder, position);
  }

  private void bindThemeView(String themeId, Theme2 theme, ThemeViewHolder holder) {
    holder.nameView.setText(theme.themeName);
    holder.authorView.setText(context.getString(StringRes.theme_author_format,
                                                theme.themeAuthor));
    if (theme.preview != null) {
      holder.preview.setImageBitmap(theme.preview);
    } else {
      // Cleared explicitly so a reused holder does not keep showing the previous theme's image.
      holder.preview.setImageBitmap(null);
    }
    holder.preview.setVisibility(View.VISIBLE);
    holder.progressBar.setVisibility(View.GONE);
    // The bottom bar shows only in deletable lists and only for keys containing a slash: "a/b"
    // shows it, "ab" hides it.
    holder.bottomView.setVisibility(deletable && themeId.contains("/") ? View.VISIBLE : View.GONE);
  }

  @NonNull
  @Override
  public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(parent.getContext())
        .inflate(LayoutRes.item_theme, parent, false);
    final ThemeViewHolder holder = new ThemeViewHolder(view);

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          // Reads the tag at click time instead of capturing a position, so the click follows
          // later rebinding.
          listener.onItemClick((String) holder.itemView.getTag());
        }
      }
    });

    if (deletable) {
      holder.menuButton.setOnClickListener(menuClickListener);
    }

    return holder;
  }

  public void removeTheme(String themeId) {
    // The key must be in the list, since its index is used both for removal and for
    // notifyItemRemoved.
    int pos = themeKeys.indexOf(themeId);
    themeKeys.remove(pos);
    notifyItemRemoved(pos);
  }

  public void setListener(ThemeMenuListener listener) {
    this.listener = listener;
  }

  public void updateTheme(Theme2 theme, String themeKey) {
    int pos = themeKeys.indexOf(themeKey);
    if (pos != -1) {
      // update cache if exists
      Theme2 cachedTheme = themeCache.get(themeKey);
      // Only an entry that is already cached is replaced. Otherwise the rebind triggered below
      // loads the theme through ThemeManager.
      if (cachedTheme != null) {
        themeCache.put(themeKey, theme);
      }
      notifyItemChanged(pos);
    }
  }

  private void loadTheme(final String themeKey,
                         final ThemeViewHolder holder,
                         final int pos) {
    Theme2 theme = themeCache.get(themeKey);

    if (theme != null) {
      bindThemeView(themeKey, theme, holder);
    } else {
      // INVISIBLE keeps the preview's space in the layout while the spinner shows.
      holder.preview.setVisibility(View.INVISIBLE);
      holder.progressBar.setVisibility(View.VISIBLE);
      holder.bottomView.setVisibility(View.GONE);

      ThemeManager.loadThemeAsync(context,
                                  themeKey,
                                  new AsyncTasks.ResultCallback<Theme2>() {
                                    @Override
                                    public void onResult(
                                        Theme2 result,
                                        Callable callable,
                                        Throwable e) {
                                      String viewThemeKey = (String) holder.itemView.getTag();
                                      if (e == null) {
                                        // A successful result is cached even when the row now
                                        // shows another key, so a later bind finds it.
                                        themeCache.put(themeKey, result);
                                      }
                                      // the holder may have been rebound to another theme meanwhile
                                      if (viewThemeKey
                                          .equals(themeKey)) {
                                        if (e == null) {
                                          bindThemeView(themeKey, result,
                                                        holder);
                                        } else {

                                          // A key that fails to load is dropped from the list and
                                          // the whole list is refreshed.
                                          themeKeys.remove(themeKey);
                                          notifyDataSetChanged();

                                          AppLog.logException(e);

                                          Log.e("test", Log.getStackTraceString(e));
                                        }
                                      }
                                    }
                                  });
    }
  }

  public class ThemeViewHolder extends RecyclerView.ViewHolder {

    private final ImageView   preview;
    private final TextView    nameView;
    private final TextView    authorView;
    private final ProgressBar progressBar;
    private final View        menuButton;
    private final View        bottomView;

    public ThemeViewHolder(View itemView) {
      super(itemView);
      preview = itemView.findViewById(IdRes.preview);
      nameView = itemView.findViewById(IdRes.theme_name);
      authorView = itemView.findViewById(IdRes.theme_author);
      progressBar = itemView.findViewById(IdRes.progress);
      menuButton = itemView.findViewById(IdRes.menu_button);
      bottomView = itemView.findViewById(IdRes.bottom);
    }
  }
}
