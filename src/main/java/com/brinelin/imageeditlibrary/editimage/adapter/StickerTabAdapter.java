/*
 * Drives the strip of sticker tabs. tabPaths always begins with two empty entries for the fixed
 * tabs 0 and 1, followed by one image path per folder tab. Each such image is both the tab's icon
 * and, through its parent directory, the folder the fragment is asked to open. selectTab records
 * the highlight in selectedIndex and tells the fragment what to load. onBindViewHolder sizes each
 * tab, picks the fixed-tab icons from the app's package name and decodes folder icons from file.
 */
package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.ChannelChecker;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment3;

import java.io.File;
import java.util.ArrayList;

public class StickerTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private StickerFragment3 fragment;
    /**
     * The host context, or the fragment's fallback context when the host returns null. Binding
     * uses it to read the package name.
     */
    private Context context;
    /**
     * Starts at 0, so the first fixed tab is highlighted before any tap.
     */
    public int selectedIndex = 0;
    private ArrayList<String> tabPaths = new ArrayList<String>();

    public StickerTabAdapter(StickerFragment3 f) {
        fragment = f;
        context = fragment.getHostContext();
        if (context == null) {
            context = fragment.getFallbackContext();
        }

        // Placeholders for the two fixed tabs; setTabPaths keeps them at the front.
        tabPaths.add("");
        tabPaths.add("");
    }

    /**
     * Highlights the tab, rebinds all tabs, then calls the fragment. Fixed tabs pass an empty
     * directory and their position, and folder tabs pass the parent of their icon path. Example:
     * tab 2 holding /x/cats/1.png sends /x/cats and 2. Errors, such as a position past the end of
     * the list, are swallowed.
     */
    public void selectTab(int position) {
        try {
            if (position == 0 || position == 1) {
                selectedIndex = position;
                notifyDataSetChanged();
                fragment.selectStickerTab("", position);
            } else {
                selectedIndex = position;
                notifyDataSetChanged();

                File file = new File(tabPaths.get(position));
                fragment.selectStickerTab(file.getParent(), position);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the list as the two fixed placeholders followed by pathList, so n paths give n + 2
     * tabs.
     */
    public void setTabPaths(ArrayList<String> pathList) {
        tabPaths.clear();
        tabPaths.add("");
        tabPaths.add("");
        for (int i = 0; i < pathList.size(); i++)
            tabPaths.add(pathList.get(i));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tabPaths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            StickerTabHolder tabHolder = (StickerTabHolder) holder;
            // Fixed tabs get 40 dp icons and folder tabs 25 dp icons.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabHolder.image.getLayoutParams();
            if (position == 0 || position == 1) {
                params.width = DensityUtil.dpToPx(40.0F);
                params.height = DensityUtil.dpToPx(40.0F);
            } else {
                params.width = DensityUtil.dpToPx(25.0F);
                params.height = DensityUtil.dpToPx(25.0F);
            }
            tabHolder.image.setLayoutParams(params);

            // The package checks run in order and the first match wins. Every branch builds
            // folder-tab icons the same way, by decoding the tab's path with
            // BitmapFactory.decodeFile.
            try {
                // The package name picks the fixed-tab icons. Variants C and A reuse the M icons,
                // and L reuses the P icons. Any other package gets the M icons too.
                if (ChannelChecker.isVariantK(context.getPackageName())) {
                    if (position == 0) tabHolder.image.setImageResource(DrawableIds.variantKFirst);
                    else if (position == 1) tabHolder.image.setImageResource(DrawableIds.variantKSecond);
                    else{
                        // decodeFile reads the whole image. A file it cannot decode gives null,
                        // which clears the icon, and running out of memory is caught below.
                        Bitmap bitmap = BitmapFactory.decodeFile(tabPaths.get(position));
                        tabHolder.image.setImageBitmap(bitmap);
                    }
                } else if (ChannelChecker.isVariantH(context.getPackageName())) {
                    if (position == 0) tabHolder.image.setImageResource(DrawableIds.variantHFirst);
                    else if (position == 1) tabHolder.image.setImageResource(DrawableIds.variantHSecond);
                    else{
                        Bitmap bitmap = BitmapFactory.decodeFile(tabPaths.get(position));
                        tabHolder.image.setImageBitmap(bitmap);
                    }
                } else if (ChannelChecker.isVariantN(context.getPackageName())) {
                    if (position == 0) tabHolder.image.setImageResource(DrawableIds.variantNFirst);
                    else if (position == 1) tabHolder.image.setImageResource(DrawableIds.variantNSecond);
                    else{
                        Bitmap bitmap = BitmapFactory.decodeFile(tabPaths.get(position));
                        tabHolder.image.setImageBitmap(bitmap);
                    }
                } else if (ChannelChecker.isVariantB(context.getPackageName())) {
                    if (position == 0) tabHolder.image.setImageResource(DrawableIds.variantBFirst);
                    else if (position == 1) tabHolder.image.setImageResource(DrawableIds.variantBSecond);
                    else{
                        Bitmap bitmap = BitmapFactory.decodeFile(tabPaths.get(position));
                        tabHolder.image.setImageBitmap(bitmap);
                    }
                } else if (ChannelChecker.isVariantP(context.getPackageName())) {
                    if (position == 0) tabHolder.image.setImageResource(DrawableIds.variantPFirst);
                    else if (position == 1) tabHolder.image.setImageResource(DrawableIds.variantPSecond);
                    else{
                        Bitmap bitmap = BitmapFactory.decodeFile(tabPaths.get(position));
                        tabHolder.image.setImageBitmap(bitmap);
                    }
                } else if (ChannelChecker.isVariantF(context.getPackageName())) {
                    if (position == 0) tabHolder.image.setImageResource(DrawableIds.variantFFirst);
                    else if (position == 1) tabHolder.image.setImageResource(DrawableIds.variantFSecond);
                    else{
                        Bitmap bitmap = BitmapFactory.decodeFile(tabPaths.get(position));
                        tabHolder.image.setImageBitmap(bitmap);
                    }
                } else if (ChannelChecker.isVariantM(context.getPackageName())) {
                    if (position == 0) tabHolder.image.setImageResource(DrawableIds.variantMFirst);
                    else if (position == 1) tabHolder.image.setImageResource(DrawableIds.variantMSecond);
                    else{
                        Bitmap bitmap = BitmapFactory.decodeFile(tabPaths.get(position));
                        tabHolder.image.setImageBitmap(bitmap);
                    }
                } else if (ChannelChecker.isVariantJ(context.getPackageName())) {
                    if (position == 0) tabHolder.image.setImageResource(DrawableIds.variantJFirst);
                    else if (position == 1) tabHolder.image.setImageResource(DrawableIds.variantJSecond);
                    else{
                        Bitmap bitmap = BitmapFactory.decodeFile(tabPaths.get(position));
                        tabHolder.image.setImageBitmap(bitmap);
                    }
                } else if (ChannelChecker.isVariantI(context.getPackageName())) {
                    if (position == 0) tabHolder.image.setImageResource(DrawableIds.variantIFirst);
                    else if (position == 1) tabHolder.image.setImageResource(DrawableIds.variantISecond);
                    else{
                        Bitmap bitmap = BitmapFactory.decodeFile(tabPaths.get(position));
                        tabHolder.image.setImageBitmap(bitmap);
                    }
                } else if (ChannelChecker.isVariantC(context.getPackageName())) {
                    if (position == 0) tabHolder.image.setImageResource(DrawableIds.variantMFirst);
                    else if (position == 1) tabHolder.image.setImageResource(DrawableIds.variantMSecond);
                    else{
                        Bitmap bitmap = BitmapFactory.decodeFile(tabPaths.get(position));
                        tabHolder.image.setImageBitmap(bitmap);
                    }
                } else if (ChannelChecker.isVariantA(context.getPackageName())) {
                    if (position == 0) tabHolder.image.setImageResource(DrawableIds.variantMFirst);
                    else if (position == 1) tabHolder.image.setImageResource(DrawableIds.variantMSecond);
                    else{
                        Bitmap bitmap = BitmapFactory.decodeFile(tabPaths.get(position));
                        tabHolder.image.setImageBitmap(bitmap);
                    }
                } else if (ChannelChecker.isVariantL(context.getPackageName())) {
                    if (position == 0) tabHolder.image.setImageResource(DrawableIds.variantPFirst);
                    else if (position == 1) tabHolder.image.setImageResource(DrawableIds.variantPSecond);
                    else{
                        Bitmap bitmap = BitmapFactory.decodeFile(tabPaths.get(position));
                        tabHolder.image.setImageBitmap(bitmap);
                    }
                } else {
                    if (position == 0) tabHolder.image.setImageResource(DrawableIds.variantMFirst);
                    else if (position == 1) tabHolder.image.setImageResource(DrawableIds.variantMSecond);
                    else tabHolder.image.setImageBitmap(BitmapFactory.decodeFile(tabPaths.get(position)));
                }

                // Hides the badge on each tab whose icon step finishes. If that step throws, this
                // line is skipped and the badge keeps its previous visibility.
                tabHolder.badge.setVisibility(View.GONE);
            } catch (Exception | OutOfMemoryError e) {
            }

            // The highlight follows selectedIndex; resource 0 clears the background on every other
            // tab.
            if (selectedIndex == position) {
                tabHolder.container.setBackgroundResource(DrawableIds.selectedBackground);
            } else {
                tabHolder.container.setBackgroundResource(0);
            }

            // position is the bind-time position. Each selection change rebinds all tabs, which
            // keeps it current.
            tabHolder.image.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View p1) {
                        selectTab(position);
                    }
                });
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int p2) {
        View view = LayoutInflater.from(parent.getContext()).inflate(EditResourceIds.stickerTabItemLayout, parent, false);
        return new StickerTabHolder(view);
    }

    /**
     * Holds the tab's background container, icon and badge views.
     */
    public class StickerTabHolder extends RecyclerView.ViewHolder  {

        public FrameLayout container;
        public ImageView image;
        public ImageView badge;

        public StickerTabHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(ViewIds.pathContainer);
            image = (ImageView) itemView.findViewById(ViewIds.pathImage);
            badge = (ImageView) itemView.findViewById(ViewIds.badgeView);
        }
    }
}
