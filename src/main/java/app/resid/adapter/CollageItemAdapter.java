/*
 * Builds a draggable preview list in which every item is itself an editor view. convert either
 * copies text styling from a FrameTextView or decodes the picture file behind a DesignPictureView.
 * It then sets the enable icon, badge and outer background from the view's enabled flag.
 * selectedPosition is the only state shared across rows; setSelectedPosition redraws every row so
 * the highlight moves. Taps on three child views are reported through the base adapter's
 * item-child click mechanism.
 */
package app.resid.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.telvivo.photolib.CollageViewIds;
import com.telvivo.photolib.ResourceIds;
import com.bramerel.syvelor.storylibrary.view.DesignPictureView;
import com.bramerel.syvelor.storylibrary.view.FrameTextView;

import java.util.List;

/**
 * Each row shows either a FrameTextView's text or a DesignPictureView's picture, plus the item's
 * enabled state. selectedPosition is only compared with helper.getLayoutPosition(), never checked against the data
 * size.
 */
public class CollageItemAdapter extends BaseItemDraggableAdapter<View, BaseViewHolder> {

    /**
     * Layout position of the highlighted row. It matters only for enabled items, and a value that
     * matches no row highlights nothing.
     */
    private int selectedPosition;

    public CollageItemAdapter(int layoutResId, List<View> data, int selectedPosition) {
        super(layoutResId, data);

        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, View item) {
        if (item instanceof FrameTextView) {
            TextView textView = (TextView) helper.getView(CollageViewIds.itemText);

            FrameTextView frameTextView = (FrameTextView) item;
            String text = frameTextView.getContent();
            int fontColor = frameTextView.getFontColor();
            Typeface typeface = frameTextView.getTypeface();
            textView.setText(text);
            textView.setTextColor(fontColor);
            textView.setTypeface(typeface);

            helper.setVisible(CollageViewIds.itemContent, true);
            // Clears any bitmap a recycled row kept from a picture item, so a text row never shows
            // a stale image.
            helper.setImageBitmap(CollageViewIds.itemImage, null);
        } else if (item instanceof DesignPictureView) {
            // Decodes the whole file on every bind. BitmapFactory.decodeFile returns null when the
            // path cannot be decoded, which leaves the image view empty.
            Bitmap bitmap = BitmapFactory.decodeFile(((DesignPictureView) item).getResourcePath());
            // Empties any text left over from a recycled text row.
            helper.setText(CollageViewIds.itemText, "");
            helper.setVisible(CollageViewIds.itemContent, true);
            helper.setImageBitmap(CollageViewIds.itemImage, bitmap);
        }

        // Items of any other View type skip both branches, so their text and image keep whatever
        // the holder last showed. The ids registered here make taps on those child views reach the
        // adapter's item-child click listener.
        helper.addOnClickListener(CollageViewIds.itemContainer);
        helper.addOnClickListener(CollageViewIds.itemContent);
        helper.addOnClickListener(CollageViewIds.itemButton);
        ImageView ivIcon = (ImageView) helper.getView(CollageViewIds.enableIcon);
        ImageView ivBadge = (ImageView) helper.getView(CollageViewIds.enabledBadge);
        FrameLayout flOutside = (FrameLayout) helper.getView(CollageViewIds.itemContainer);

        ivIcon.setImageResource(item.isEnabled() ?
                ResourceIds.iconEnabled : ResourceIds.iconDisabled);
        ivBadge.setVisibility(item.isEnabled() ?
                View.VISIBLE : View.GONE);
        // A disabled item always gets bgNormal, even at selectedPosition. For example, with
        // selectedPosition 2, row 2 gets bgSelected only while its view is enabled.
        if (item.isEnabled()) {
            flOutside.setBackgroundResource(helper.getLayoutPosition() == selectedPosition ?
                    ResourceIds.bgSelected : ResourceIds.bgNormal);
        } else {
            flOutside.setBackgroundResource(ResourceIds.bgNormal);
        }
    }

    /**
     * Redraws every row; convert reads text, picture and enabled state live from the item views,
     * so this picks up changes made to them.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Uses a full redraw, so both the previously selected row and the new one repaint.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
}
