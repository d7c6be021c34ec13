package cn.midaria.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.widget.photoview.PhotoView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片文件解码（限制尺寸、按 EXIF 旋转）和大图浏览弹窗
 */
public class ImageUtils2 {

    /** 解码为宽高都不超过约 maxSize 的图片；maxSize 不大于 0 时按原尺寸解码 */
    public static Bitmap decodeBitmap(String path, int maxSize) {
        if (maxSize <= 0) {
            return BitmapFactory.decodeFile(path);
        }
        return ImageUtils.decodeSampledBitmap(path, maxSize, maxSize);
    }

    /** 同 decodeBitmap，并按照片的 EXIF 方向转正 */
    public static Bitmap decodeBitmapWithRotation(String path, int maxSize) {
        Bitmap bitmap = decodeBitmap(path, maxSize);
        int degrees = getRotationDegrees(path);
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int getRotationDegrees(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** 全屏浏览 urls，从 position 开始，返回键关闭 */
    public static PopupWindow showImagePopup(Activity activity, GridView anchor, int position, final ArrayList<String> urls) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.photoview_popwindos, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        final TextView pagerText = (TextView) contentView.findViewById(R.id.tvPager);
        ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                PhotoView photoView = new PhotoView(container.getContext());
                ImageUtils.displayImage2(urls.get(index), photoView);
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                if (pagerText != null) {
                    pagerText.setText((index + 1) + "/" + urls.size());
                }
            }
        });
        if (pagerText != null) {
            pagerText.setText((position + 1) + "/" + urls.size());
        }
        viewPager.setCurrentItem(position);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        return popupWindow;
    }
}
