/*
 * Shows text style templates as thumbnail rows in a RecyclerView and renders each thumbnail off
 * the main thread. On bind, a row looks up a bitmap cached under its cookie id. If there is none,
 * the row shows a placeholder and queues a render task, unless that id is already pending. Each
 * task borrows a TextEditorComponent from a pool, applies a copy of the cookie and draws it into a
 * bitmap, which it caches under a lock. It then posts the id to a main-thread handler that
 * refreshes whichever row holds it. Detaching shuts the executor and recycles every cached bitmap;
 * the next bind builds a new executor.
 */
package com.ixlevia.photostudio.visual.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.lib.R;
import app.core.Lib;
import com.ixlevia.photostudio.data.TextCookie;
import com.ixlevia.photostudio.utils.DrawFigureBgHelper;
import com.ixlevia.photostudio.utils.ListDiffCallback;
import com.ixlevia.photostudio.utils.Logger;
import com.ixlevia.photostudio.utils.BlockingPool;
import com.ixlevia.photostudio.utils.TextCookieManager;
import com.ixlevia.photostudio.utils.TextEllipsizer;
import com.ixlevia.photostudio.visual.components.TextEditorComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TextTemplateAdapter extends BaseSelectionAdapter<TextTemplateAdapter.TemplateViewHolder> {
    /**
     * Private copy of the caller's list; adapter positions and item ids are read from it, and
     * removal changes only this copy.
     */
    private Vector<TextCookie> cookies;
    private boolean removable;
    private int groupId;
    private String sampleText;
    private boolean multiline;

    private FrameLayout.LayoutParams itemParams;
    private AbsListView.LayoutParams gridParams;
    private OnTemplateRemovedListener listener2;

    /**
     * Item size comes from the constructor: width 400 with padding 20 gives 380 by 190, since the
     * height is half the width.
     */
    private int itemWidth;
    private int itemHeight;
    private Paint textPaint;
    /**
     * Height of the translucent id band drawn along the bottom of each thumbnail.
     */
    private int labelHeight;

    /**
     * Null after onDetachedFromRecyclerView; bindMiniature creates a new one on demand.
     */
    private ThreadPoolExecutor executor;
    /**
     * Thumbnails keyed by cookie id. Render threads write and the main thread reads, so every
     * access holds the map's own monitor.
     */
    private HashMap<Long, Bitmap> bitmaps;
    /**
     * Ids queued or being rendered, so a row that rebinds before its task finishes does not queue
     * a second task for the same id.
     */
    private List<Long> pendingIds;
    /**
     * Offscreen editors shared by the render tasks; a task holds one from acquire until release in
     * its finally block.
     */
    private BlockingPool<TextEditorComponent> viewPool;

    /**
     * Sizes both the executor and the view pool, so there is one editor per worker thread.
     */
    private int poolSize = 2;
    private Handler mainHandler;


    /**
     * isSelected tells whether the removed row was the selected one; position is the row to select
     * next, or -1 when the list is now empty.
     */
    public interface OnTemplateRemovedListener {
        void onItemRemoved(boolean isSelected, int position);
    }

    static class TemplateViewHolder extends RecyclerView.ViewHolder {
        ImageView preview;
        ImageView placeholder;
        View removeButton;
        View selector;

        TemplateViewHolder(View view) {
            super(view);
            preview = view.findViewById(R.id.image_view);
            placeholder = view.findViewById(R.id.placeholder);
            removeButton = view.findViewById(R.id.remove_template);
            selector = view.findViewById(R.id.selector_view);
        }
    }


    /**
     * The caller's vector is copied, but the copy holds the same TextCookie objects, so the font
     * change below also reaches the caller's cookies.
     */
    @SuppressLint("UseSparseArrays")
    public TextTemplateAdapter(Context context, String sampleText, Vector<TextCookie> cookies, int groupId, int padding, int width, boolean multiline, boolean removable) {
        super(context);
        this.cookies = new Vector<>(cookies);
        this.removable = removable;
        this.groupId = groupId;
        this.multiline = multiline;
        // Example: width 400 and padding 20 give items 380 wide and 190 high.
        final int computedWidth = width - padding;
        itemWidth = computedWidth;
        itemHeight = computedWidth / 2;
        // An empty or null sample text falls back to the string resource, so tasks always have
        // text to draw.
        this.sampleText = TextUtils.isEmpty(sampleText) ? context.getResources().getString(R.string.sample_text_temlate) : sampleText;

        executor = createExecutor();
        viewPool = createViewPool();
        pendingIds = Collections.synchronizedList(new ArrayList<>());
        bitmaps = new HashMap<>(cookies.size());

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Fixed factor, independent of the device, that scales the id label's text size and band
        // height.
        final float screenDensity = 1.5F;
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.miniature_text_size) * screenDensity);
        labelHeight = (int) (context.getResources().getDimensionPixelSize(R.dimen.miniature_name_background_height) * screenDensity);

        // The font of every template is set to groupId only when the font manager returns a
        // non-null photo for that group.
        if (groupId > -1) {
            if (Lib.getFontManager().getPhoto(groupId) != null) {
                for (TextCookie cookie : cookies)
                    cookie.setFontId(groupId);
            }
        }

        itemParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        gridParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
        itemParams.gravity = Gravity.CENTER;

        // A context that implements the listener is used by default; setListener can replace it
        // later.
        if (context instanceof OnTemplateRemovedListener)
            listener2 = (OnTemplateRemovedListener) context;

        // Looks up the row by cookie id rather than by the task's position, because removals may
        // shift rows while rendering runs. If the id is gone, nothing is refreshed.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                long id = (Long) msg.obj;
                for (int i = 0; i < TextTemplateAdapter.this.cookies.size(); i++) {
                    if (TextTemplateAdapter.this.cookies.get(i).getId() == id) {
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Each editor is set up for offscreen drawing only: bounds match the item size, and touch,
     * frame and controls are off.
     */
    private BlockingPool<TextEditorComponent> createViewPool() {
        BlockingPool<TextEditorComponent> viewPool = new BlockingPool<>(poolSize);

        for (int i = 0; i < poolSize; i++) {
            TextEditorComponent textEditorComponent = new TextEditorComponent(context, 0);
            textEditorComponent.setViewBounds(new Rect(0, 0, itemWidth, itemHeight));
            textEditorComponent.setTouchEnabled(false);
            textEditorComponent.setFrameVisible(false);
            textEditorComponent.setControlsVisible(false);
            viewPool.add(textEditorComponent);
        }

        return viewPool;
    }

    private ThreadPoolExecutor createExecutor() {
        // Fixed thread count with an unbounded queue, so extra tasks wait in line instead of being
        // rejected.
        return new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    }

    @Override
    public int mapPosition(int position) {
        return position;
    }

    public TextCookie getCookie(int positon) {
        // Returns a copy, so callers can edit it without changing the list or the next render.
        return new TextCookie(cookies.get(positon));
    }

    @Override
    public int getItemCount() {
        return cookies.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the cookies, which lets the refresh handler and DiffUtil match rows by
        // cookie.
        return cookies.get(position).getId();
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder holder, int position) {
        // Row clicks come back to onClick below, which passes anything other than the remove
        // button to super.onClick.
        holder.itemView.setId(position);
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

        holder.preview.setLayoutParams(itemParams);
        bindMiniature(holder, position);

        if (removable) {
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.removeButton.setOnClickListener(this);
            // The tag holds the holder itself, so onClick reads the row's current position instead
            // of a position fixed at bind time.
            holder.removeButton.setTag(R.id.custom_tag, holder);
        }

        holder.selector.setLayoutParams(itemParams);
        holder.selector.setBackgroundResource(R.drawable.bg_selector);
        // Compared against the base class's selectedPosition, which bindSelection updates without
        // a full rebind.
        holder.selector.setSelected(position == selectedPosition);
    }


    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the grid layout params are set here explicitly.
        View convertView = View.inflate(context, R.layout.text_template_item, null);
        convertView.setLayoutParams(gridParams);
        return new TemplateViewHolder(convertView);
    }

    @Override
    public void bindSelection(TemplateViewHolder holder, int position) {
        holder.selector.setSelected(position == selectedPosition);
    }

    /**
     * Shows the cached thumbnail, or shows the placeholder and starts a render; the handler's
     * notifyItemChanged brings the row back here once the bitmap is cached.
     */
    private void bindMiniature(TemplateViewHolder holder, int position) {
        TextCookie cookie = cookies.elementAt(position);
        Bitmap bitmap;
        synchronized (bitmaps) {
            bitmap = bitmaps.get(cookie.getId());
        }

        if (bitmap == null) {
            holder.placeholder.setVisibility(View.VISIBLE);
            holder.preview.setVisibility(View.INVISIBLE);
            // Needed after a detach, which shuts down the executor and sets it to null.
            if (executor == null) {
                executor = createExecutor();
            }
            // The id leaves pendingIds in the task's finally block, so a failed render is queued
            // again on a later bind.
            if (!pendingIds.contains(cookie.getId())) {
                pendingIds.add(cookie.getId());
                executor.execute(new TemplateRenderTask(cookie, position));
            }
        } else {
            holder.preview.setVisibility(View.VISIBLE);
            holder.preview.setImageBitmap(bitmap);
            holder.placeholder.setVisibility(View.GONE);
        }
    }

    public void setListener(OnTemplateRemovedListener listener) {
        this.listener2 = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.remove_template) {
            // The tag holds the row's view holder, so the index is its current adapter position;
            // the bounds check ignores a row that has no valid position.
            int i = ((TemplateViewHolder) view.getTag(R.id.custom_tag)).getAdapterPosition();
            if (i < 0 || i >= cookies.size())
                return;
            // Snapshot taken before the removal so DiffUtil can send a single removal notice.
            Vector<TextCookie> oldList = new Vector<>(cookies);
            TextCookie cookie = cookies.remove(i);
            DiffUtil.calculateDiff(new ListDiffCallback<>(oldList, cookies)).dispatchUpdatesTo(this);
            // Also deletes the template from TextCookieManager, not just from this list.
            TextCookieManager.getInstance().deleteCookie(cookie.getId());

            if (listener2 != null) {
                // The index that now sits where the removed row was. With 3 rows, removing index 2
                // leaves 2 rows and reports 1; removing index 0 reports 0; removing the only row
                // reports -1.
                if (getItemCount() > 0) {
                    listener2.onItemRemoved(i == this.selectedPosition, (i >= getItemCount()) ? getItemCount() - 1 : i);
                } else {
                    listener2.onItemRemoved(i == this.selectedPosition, -1);
                }
            }

        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        if (executor != null) {
            // shutdownNow interrupts running tasks and drops queued ones; running tasks check the
            // interrupt before caching their bitmap.
            executor.shutdownNow();
            executor = null;
        }

        // Holding the lock keeps a render thread from caching a bitmap between the recycle loop
        // and clear.
        synchronized (bitmaps) {
            for (Bitmap bitmap : bitmaps.values()) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            for (TextEditorComponent editor : viewPool.getItems()) {
                editor.clearTextures();
            }

            bitmaps.clear();
            // Clearing pending ids lets every row queue a render again after reattaching.
            pendingIds.clear();
        }
    }

    /**
     * Works on its own copy of the cookie, so the size and text changes made while rendering never
     * reach the adapter's list.
     */
    private class TemplateRenderTask implements Runnable {
        private TextCookie cookie;
        private int position;

        TemplateRenderTask(TextCookie cookie, int position) {
            this.cookie = new TextCookie(cookie);
            this.position = position;
        }

        // Wraps the text into at most three lines of about 30 characters, ending with "..." when cut
        private String wrapText(String str) {
            String[] strArr = str.split(" ");
            StringBuilder tempStr = new StringBuilder();

            // Lines end once 30 characters are reached. Nine 10-letter words give three lines of
            // three words each, then "..." after the ninth word.
            int linesLeft = 3;
            int lineLength = 0;
            for (String s : strArr) {
                boolean lineFull;
                // Words over 10 characters are copied one character at a time. A break follows the
                // character that arrives when the line already holds 30, or any newline, which is
                // not copied.
                if (s.length() > 10) {
                    for (char ch : s.toCharArray()) {
                        if (ch != '\n') tempStr.append(ch);
                        if (ch != '\n' && lineLength < 30) {
                            lineLength++;
                            continue;
                        }
                        linesLeft--;
                        if (linesLeft < 1) {
                            tempStr.append("...");
                            return tempStr.toString();
                        }
                        tempStr.append("\n");
                        lineLength = 0;
                    }
                } else {
                    // A lone newline token only ends the line; the newline itself is still
                    // appended below.
                    if (s.equals("\n")) {
                        linesLeft--;
                        if (linesLeft < 1) {
                            tempStr.append("...");
                            return tempStr.toString();
                        }
                        lineLength = 0;
                    }
                    tempStr.append(s);
                    lineLength += s.length();
                }

                // After each word the line is either closed with a newline or a space is added, so
                // short text keeps a trailing space: "aaa bbb" becomes "aaa bbb ".
                lineFull = lineLength >= 30;

                if (lineFull) {
                    linesLeft--;
                    if (linesLeft < 1) {
                        tempStr.append("...");
                        break;
                    }
                    lineLength = 0;
                }

                if (lineFull) tempStr.append("\n");
                else tempStr.append(" ");
            }
            return tempStr.toString();
        }

        @Override
        public void run() {
            // Skips the work when the executor was shut down before this task started.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            // The editor is released in the finally block even when rendering throws.
            final int poolIndex = viewPool.acquire();
            TextEditorComponent component = viewPool.get(poolIndex);
            // Clears state left on the shared editor by the previous template.
            component.clearTextures();
            component.resetShadow();
            component.resetCurve();
            try {
                // Single-line mode draws the sample text in every template and shrinks path text
                // to 0.7 of its multiplier, for example 1.0 to 0.7.
                if (!multiline) {
                    if (cookie.getTextPathCookie() != null) {
                        float r = cookie.getTextPathCookie().getTextSizeMultiplier();
                        cookie.getTextPathCookie().setTextSizeMultiplier(r * 0.7f);
                    }
                    cookie.setText(sampleText);
                    component.setText(sampleText, false);
                    if (groupId > -1) {
                        cookie.setFontId(groupId);
                    }
                } else if (TextUtils.isEmpty(cookie.getText())) {
                    cookie.setText(sampleText);
                }

                component.updateTextLayout();
                component.applyCookie(cookie, multiline);
                component.setBackgroundEnabled(cookie.getBackgroundTextureId() > 0);
                component.setAngle(0);
                // Layout is updated again after the cookie is applied so the bounds read below
                // reflect its settings.
                component.updateTextLayout();

                if (!multiline) {
                    component.setText(wrapText(sampleText), false);
                    component.fitToBounds();
                    // The path fits itself to the item on each draw (TextPathDetails), at the size
                    // the cookie's multiplier gives.
                    component.centerText();
                } else {
                    component.setFitOptions(false, false);
                    if (!cookie.isWrapped()) {
                        if (cookie.getTextPathCookie() != null && cookie.getDrawType() == DrawFigureBgHelper.DrawType.SVG) {
                            component.updateText(cookie.getText());
                        }
                        // Unwrapped text is cut to at most three short lines by wrapText. SVG
                        // templates with a path first get the cookie's text on the editor.
                        component.updateText(wrapText(component.getText()));
                    } else {
                        // The limit is a share of item width but is compared with text height.
                        // With itemWidth 380, path or SVG templates allow 247 and others 368.
                        int allowableWidth = (cookie.getDrawType() == DrawFigureBgHelper.DrawType.SVG || cookie.getTextPathCookie() != null)
                                ? (int) (0.65f * itemWidth)
                                : (int) (0.97 * itemWidth);
                        float textHeight = component.getTextBounds().height();
                        StringBuilder textBuilder = new StringBuilder(cookie.getText());

                        if (textHeight > allowableWidth) {
                            // Drops one character at a time and measures again until the text
                            // height fits the limit.
                            while (textHeight > allowableWidth) {
                                textBuilder.deleteCharAt(textBuilder.length() - 1);
                                component.updateText(textBuilder.toString());
                                component.recalculateBounds();
                                textHeight = component.getTextBounds().height();
                            }
                            // Puts the ellipsis on its own line: a trailing space becomes a
                            // newline, and a newline is added unless one is already there.
                            char lastSymbol = textBuilder.charAt(textBuilder.length() - 1);
                            if (lastSymbol == ' ') {
                                textBuilder.deleteCharAt(textBuilder.length() - 1);
                                textBuilder.append("\n");
                            } else if (lastSymbol != '\n') {
                                textBuilder.append("\n");
                            }
                            textBuilder.append("...");
                            component.updateText(textBuilder.toString());
                        }
                    }
                    component.fitToBounds();
                    component.centerText();
                }

                // Scales SVG text down to fit the item. A 500-wide frame in a 380-wide item gives
                // 0.76, so font size 40 becomes 30; a height ratio can only make it smaller.
                if (cookie.getDrawType() == DrawFigureBgHelper.DrawType.SVG) {
                    RectF textFrame = component.getFrameRect();
                    float scale = 1.0f;
                    if (textFrame.width() > itemWidth) {
                        scale = itemWidth / textFrame.width();
                    }
                    if (textFrame.height() > itemHeight) {
                        scale = Math.min(scale, itemHeight / textFrame.height());
                    }
                    if (scale < 1.0f) {
                        component.prepareResize();
                        component.setFontSize((int) (component.getFontSize() * scale));
                    }
                }

                component.updateBackground();
                component.updateBorder();
                component.updateShadow();
                component.updateTextures();

                // Drawn at full item size; the preview shows it as it is.
                Bitmap fullSizeBitmap = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(fullSizeBitmap);
                component.draw(cv);


                // The id band is translucent white across the full width; the ellipsized id is
                // drawn centered over it in black.
                if (!Lib.getAppConfig().hideTemplateIds) {
                    String ellipsized = TextEllipsizer.ellipsize(String.valueOf(cookie.getId()), itemWidth, textPaint.getTextSize());
                    int stringWidth = (int) textPaint.measureText(String.valueOf(ellipsized));
                    textPaint.setColor(Color.WHITE);
                    textPaint.setAlpha(90);
                    cv.drawRect(0, fullSizeBitmap.getHeight() - labelHeight, fullSizeBitmap.getWidth(), fullSizeBitmap.getHeight(), textPaint);
                    textPaint.setColor(Color.BLACK);
                    Rect txtBounds = new Rect();
                    textPaint.getTextBounds(ellipsized, 0, ellipsized.length(), txtBounds);
                    // Uses the font's full ascent-to-descent height. With band 30 and font height
                    // 20, dh is 10 and the baseline sits 15 pixels above the bottom.
                    txtBounds.bottom = txtBounds.top + (int) (textPaint.descent() - textPaint.ascent());
                    int dh = labelHeight - txtBounds.height();
                    cv.drawText(ellipsized, (fullSizeBitmap.getWidth() - stringWidth) >> 1, fullSizeBitmap.getHeight() - (dh + (dh >> 1)), textPaint);
                }

                synchronized (bitmaps) {
                    // Detach clears the map under this same lock, so an interrupted task recycles
                    // its bitmap instead of caching it into a cleared map.
                    if (Thread.currentThread().isInterrupted()) {
                        fullSizeBitmap.recycle();
                        return;
                    }
                    bitmaps.put(cookie.getId(), fullSizeBitmap);
                }
                // The message carries the cookie id. The main-thread handler rebinds the row that
                // currently holds that id, and the row now finds the cached bitmap.
                mainHandler.obtainMessage(0, Long.valueOf(cookie.getId())).sendToTarget();
            } catch (Exception e) {
                // Failures are only logged, so the row keeps its placeholder until it is bound
                // again.
                e.printStackTrace();
                Logger.debug("createTemplateMini");
                Logger.error(e);
            } finally {
                // Always runs, so the id can be queued again and the editor goes back to the pool.
                pendingIds.remove(Long.valueOf(cookie.getId()));
                viewPool.release(poolIndex);
            }
        }
    }

}
