/*
 * Pages vehicle photos as thumbnails and opens a full-screen, zoomable viewer when one is tapped.
 * instantiateItem loads each thumbnail from a URL that appendSizeSuffix builds from the screen
 * width and a 120dp size, and records the tapped position in currentIndex. showPhotoPopup then
 * builds a PopupWindow whose HackyViewPager uses the inner PhotoPageAdapter over the same photos
 * list, opening at that index. While the popup is up, the host window is dimmed, and both the back
 * key and any dismissal restore it.
 */
package cn.midaria.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.midaria.R;
import cn.midaria.model.ImageInfo;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.ImageUtils;
import cn.midaria.util.ScreenUtils;
import cn.midaria.widget.photoview.HackyViewPager;
import cn.midaria.widget.photoview.PhotoView;

import java.util.List;

public class VehiclePhotoPagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private List<ImageInfo> photos;
    private Context context;

    /**
     * These defaults are replaced in the constructor by the real screen width and 120dp converted
     * to pixels.
     */
    private int screenWidth = 1080;
    private int imageSize = 120;

    private HackyViewPager photoPager;
    /**
     * Written by the thumbnail tap just before showPhotoPopup reads it, so the viewer opens on the
     * tapped photo.
     */
    private int currentIndex;
    private PopupWindow popupWindow;

    public VehiclePhotoPagerAdapter(Context context, List<ImageInfo> mImageInfos) {
        inflater = LayoutInflater.from(context);
        this.photos = mImageInfos;
        this.context = context;
        screenWidth = ScreenUtils.getScreenWidth(context);
        imageSize = DensityUtil.dpToPx(context, 120.0f);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent and attached by addView below; the page view itself is
        // returned as the key, which isViewFromObject compares by identity.
        View view = inflater.inflate(R.layout.item_vehicle_reservation, null);
        ImageView img = (ImageView) view.findViewById(R.id.ivr_Image1);


        ImageUtils.displayImage(ImageUtils.appendSizeSuffix(photos.get(position).getFastdfsUrl(), screenWidth, imageSize), img);
        // position is captured for each page, so every thumbnail opens the viewer at its own
        // photo.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentIndex = position;
                showPhotoPopup(view);
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    private void showPhotoPopup(View parentView) {
        View view = LayoutInflater.from(context).inflate(R.layout.photoview_popwindos, null);
        // The last argument makes the popup focusable, which lets its content view receive the
        // back key handled below.
        popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
        // The context must be an Activity or this cast throws. The window is dimmed to 0.7 here
        // and restored to 1.0 when the popup is dismissed.
        final WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.alpha = 0.7f;
        ((Activity) context).getWindow().setAttributes(params);
        photoPager = (HackyViewPager) view.findViewById(R.id.view_pager);
        photoPager.setAdapter(new PhotoPageAdapter());
        photoPager.setCurrentItem(currentIndex);

        view.setFocusable(true);
        popupWindow.setTouchable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming the back key with true keeps the Activity from also handling it while
                // the popup closes.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    params.alpha = 1.0f;
                    ((Activity) context).getWindow().setAttributes(params);
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Runs on every dismissal, so the dim is undone even when the popup closes without the
        // back key.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1.0f;
                ((Activity) context).getWindow().setAttributes(params);
            }
        });
        popupWindow.showAtLocation(parentView, Gravity.CENTER | Gravity.CENTER, 0, 0);
    }

    /**
     * An inner class, so it reads the outer photos list directly. Each page is a PhotoView filling
     * the pager and loading the plain URL, without the size suffix used for thumbnails.
     */
    class PhotoPageAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPhotoView(container, position);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        public View createPhotoView(ViewGroup container, int position) {
            PhotoView image = new PhotoView(container.getContext());
            ImageUtils.displayImage(photos.get(position).getFastdfsUrl(), image);
            container.addView(image, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
