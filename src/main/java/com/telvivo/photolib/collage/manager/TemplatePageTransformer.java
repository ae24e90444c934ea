/*
 * Styles each page of a gallery of canvas-size templates as it scrolls, and reports the centered
 * page to the hosting screen. The layout manager calls transformPage for a page with its distance
 * from the center. A page close enough to the center gets its highlighted icon and becomes the
 * selected index. The screen's ratio frame, size text and title are then updated from parallel
 * arrays that share that index. Other pages get their plain icon.
 */
package com.telvivo.photolib.collage.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.collage.view.UserCustomActivity;

public class TemplatePageTransformer implements GalleryLayoutManager.PageTransformer {

    /**
     * Index of the most recent page that passed the centering test; starts at 0 until one does.
     */
    private int selectedIndex = 0;

    /**
     * Paired by index with heights; the two entries of a template share one unit, so only their
     * ratio matters, e.g. index 1 gives 1080 / 1920 = 0.5625.
     */
    private float[] widths = {0f, 1080f, 1080f, 1640f, 1200f, 1080f, 1080f, 735f, 800f, 560f, 1280f, 1080f, 25f, 540f, 1500f, 1024f, 14.8f, 14.8f, 8.5f, 14f
    , 105f, 29.7f, 15.24f, 105f, 5.08f, 15.24f, 500f, 21f, 1584f, 500f, 210f, 21f, 1024f, 1920f, 42f, 1920f};

    private float[] heights = {1f, 1920f, 1080f, 924f, 628f, 905f, 1920f, 1102f, 1200f, 315f, 720f, 2340f, 20f, 810f, 500f, 512f, 10.5f, 10.5f, 5f, 14f
    , 148f, 21f, 10.16f, 148f, 15.24f, 10.16f, 500f, 29.7f, 396f, 500f, 297f, 29.7f, 764f, 1080f, 59.4f, 1080f};

    /**
     * Display text for each template's size, shown beside the title when that index is selected.
     */
    private String[] sizeDescriptions ={"10 px × 10 px", "1080 px × 1920 px", "1080 px × 1080 px", "1640 px × 924 px", "1200 px × 628 px", "1080 px × 905 px"
    , "1080 px × 1920 px", "735 px × 1102 px", "800 px × 1200 px", "560 px × 315 px", "1280 px × 720 px", "1080 px × 2340 px", "25 cm × 20 cm"
    , "540 px × 810 px", "1500 px × 500 px", "1024px × 512px", "14.8 cm × 10.5 cm", "14.8 cm × 10.5 cm", "8.5 cm × 5 cm", "14 cm × 14 cm"
    , "105 mm × 148 mm", "29.7 cm × 21 cm", "6 in × 4 in", "105 mm × 148 mm", "2 in × 6 in", "6 in × 4 in", "500 px × 500 px", "21 cm × 29.7 cm"
    , "1584 px × 396 px", "500 px × 500 px", "210 mm × 297 mm", "21 cm × 29.7 cm", "1024 px × 764 px", "1920 px × 1080 px", "42 cm × 59.4 cm", "1920 px × 1080 px"};
    private String[] templateNames ={"Custom", "Instagram Story", "Instagram Post", "Facebook Cover", "Facebook Ad", "Facebook Post", "WhatsApp Story"
    , "Pinterest Graphic", "Blog Graphic", "Blog Banner", "Youtube Thumbnail", "Snapchat Geofilter", "Photo Collage", "Tumblr Graphic", "Twitter Header"
    , "Twitter Post", "Card", "Postcard", "Business Card", "Invitation", "Invitation(Portrait)", "Certificate", "Gift Certificate", "Announcement"
    , "BookMark", "Label", "Etsy Shop Icon", "Menu", "Linkedln Banner", "Logo", "Flyer", "Resume", "Presentation Wide(4：3)", "Presentation Wide(16：9)"
    , "Poster", "Desktop Wallpaper"};

    /**
     * Highlighted icons, paired by index with the other arrays; the centered page uses these.
     */
    private int[] selectedIconResIds = {ResourceIds.iconCustomSelected, ResourceIds.iconInstagramStorySelected, ResourceIds.iconInstagramPostSelected, ResourceIds.iconFacebookCoverSelected, ResourceIds.iconFacebookAdSelected, ResourceIds.iconFacebookPostSelected, ResourceIds.iconWhatsAppStorySelected, ResourceIds.iconPinterestGraphicSelected, ResourceIds.iconBlogGraphicSelected,
            ResourceIds.iconBlogBannerSelected, ResourceIds.iconYoutubeThumbnailSelected, ResourceIds.iconSnapchatGeofilterSelected, ResourceIds.iconPhotoCollageSelected, ResourceIds.iconTumblrGraphicSelected, ResourceIds.iconTwitterHeaderSelected, ResourceIds.iconTwitterPostSelected, ResourceIds.iconCardSelected, ResourceIds.iconPostcardSelected, ResourceIds.iconBusinessCardSelected,
            ResourceIds.iconInvitationSelected, ResourceIds.iconInvitationPortraitSelected, ResourceIds.iconCertificateSelected, ResourceIds.iconGiftCertificateSelected, ResourceIds.iconAnnouncementSelected, ResourceIds.iconBookmarkSelected, ResourceIds.iconLabelSelected, ResourceIds.iconEtsyShopIconSelected, ResourceIds.iconMenuSelected, ResourceIds.iconLinkedinBannerSelected, ResourceIds.iconLogoSelected,
            ResourceIds.iconFlyerSelected, ResourceIds.iconResumeSelected, ResourceIds.iconPresentationWide4x3Selected, ResourceIds.iconPresentationWide16x9Selected, ResourceIds.iconPosterSelected, ResourceIds.iconDesktopWallpaperSelected};

    /**
     * Plain icons for pages that are not centered, with the same indexing.
     */
    private int[] unselectedIconResIds = {ResourceIds.iconCustom, ResourceIds.iconInstagramStory, ResourceIds.iconInstagramPost, ResourceIds.iconFacebookCover, ResourceIds.iconFacebookAd, ResourceIds.iconFacebookPost, ResourceIds.iconWhatsAppStory, ResourceIds.iconPinterestGraphic, ResourceIds.iconBlogGraphic,
            ResourceIds.iconBlogBanner, ResourceIds.iconYoutubeThumbnail, ResourceIds.iconSnapchatGeofilter, ResourceIds.iconPhotoCollage, ResourceIds.iconTumblrGraphic, ResourceIds.iconTwitterHeader, ResourceIds.iconTwitterPost, ResourceIds.iconCard, ResourceIds.iconPostcard, ResourceIds.iconBusinessCard,
            ResourceIds.iconInvitation, ResourceIds.iconInvitationPortrait, ResourceIds.iconCertificate, ResourceIds.iconGiftCertificate, ResourceIds.iconAnnouncement, ResourceIds.iconBookmark, ResourceIds.iconLabel, ResourceIds.iconEtsyShopIcon, ResourceIds.iconMenu, ResourceIds.iconLinkedinBanner, ResourceIds.iconLogo,
            ResourceIds.iconFlyer, ResourceIds.iconResume, ResourceIds.iconPresentationWide4x3, ResourceIds.iconPresentationWide16x9, ResourceIds.iconPoster, ResourceIds.iconDesktopWallpaper};


    /**
     * Needs a page whose tag is an integer string within the arrays' range, a ViewGroup whose
     * first child is a RelativeLayout holding an ImageView first, and a context that is a
     * UserCustomActivity; otherwise parsing, indexing or a cast throws.
     */
    @Override
    public void transformPage(GalleryLayoutManager layoutManager, View page, float position, Context context) {

        // The tag, not the adapter position, picks the entry in every parallel array.
        int pageIndex = Integer.parseInt(page.getTag().toString());
        float pageWidth = page.getWidth();
        float pageHeight = page.getHeight();
        float percent = 0.2f; // Falloff per unit of distance from the center; the centered page counts as selected
        // Distance 0 gives 1.0, distance 0.4 gives 0.92 and distance 0.5 gives 0.9; the value only
        // feeds the selection test and is not applied as a view scale here.
        float mScale = 1 - Math.abs(position) * percent;

        // Centers the pivot so any scaling or rotation of the page happens around its middle.
        page.setPivotY(pageHeight / 2);
        page.setPivotX(pageWidth / 2);
        // Strictly greater, so only pages less than half a unit from the center count; a page at
        // exactly 0.5 stays unselected.
        if (mScale > 0.9) {
            // Records the index before the screen is updated, so getSelectedIndex matches what the
            // title shows.
            selectedIndex = pageIndex;
            ((ImageView)((RelativeLayout) ((ViewGroup) page).getChildAt(0)).getChildAt(0)).setImageResource(selectedIconResIds[pageIndex]);
            ((UserCustomActivity)context).getRatioFrame().setRatio(widths[pageIndex] / heights[pageIndex]);
            ((UserCustomActivity)context).setUnitText(sizeDescriptions[pageIndex]);
            ((UserCustomActivity)context).setTitleText(templateNames[pageIndex]);
        } else {
            ((ImageView)((RelativeLayout) ((ViewGroup) page).getChildAt(0)).getChildAt(0)).setImageResource(unselectedIconResIds[Integer.parseInt(page.getTag().toString())]);
        }

    }

    /**
     * Read by callers to learn which template ended up centered after scrolling.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the field itself, so its indexes line up with getSelectedIndex.
     */
    public float[] getHeights() {
        return heights;
    }

    public String[] getTemplateNames() {
        return templateNames;
    }

    public float[] getWidths() {
        return widths;
    }
}
