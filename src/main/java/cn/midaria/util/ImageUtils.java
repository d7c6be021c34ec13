/*
 * Wraps the app's image loader with default display options: shared placeholder, memory and disk
 * caching, and RGB_565 to use two bytes per pixel. It also decodes local files under a size limit,
 * optionally turning them upright by their EXIF orientation, and shows a list of images in a
 * full-screen swipeable popup. The display methods differ mainly in which placeholders they set
 * and whether one is shown at once. decodeBitmapWithRotation builds on decodeBitmap, which uses
 * the two-pass decodeSampledBitmap. Every display call goes through the ImageLoader singleton, so
 * it must already be initialised.
 */
package cn.midaria.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.widget.photoview.PhotoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 图片加载工具类；也解码图片文件（限制尺寸、按 EXIF 旋转）和弹出大图浏览
 */
public class ImageUtils {

	public static void displayImage(String url, ImageView iv) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_placeholder_img)
				.showImageOnFail(R.drawable.default_placeholder_img)
				.showImageForEmptyUri(R.drawable.default_placeholder_img)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(url, iv, options);

	}

	/**
	 * Same as displayImage but with no loading image, so only a failed load or an empty URL shows
	 * the placeholder.
	 */
	public static void displayImageWithDefault(String url, ImageView iv) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_placeholder_img)
				.showImageForEmptyUri(R.drawable.default_placeholder_img)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(url, iv, options);

	}

	public static void displayImageWithListener(String url, ImageView iv,
			final int defaultLoadImg, int defaultFailImg,
			ImageLoadingListener listener) {

		// Any exception, for example from a null iv, is only printed.
		try {
			// 显示默认的图片
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(defaultLoadImg)
					.showImageForEmptyUri(defaultLoadImg)
					.showImageOnFail(defaultFailImg).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			// Setting the stub directly makes it visible immediately, before the loader takes over
			// the view.
			iv.setImageResource(defaultLoadImg);
			ImageLoader.getInstance().displayImage(url, iv, options, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载图片，支持自定义图片之间
	 * 
	 * @param url
	 *            图片地址
	 * @param iv
	 * @param stubImg
	 *            载入中和空地址时的图片
	 * @param failImg
	 *            失败时的图片
	 */
	public static void displayStubImage(String url, ImageView iv,
			int stubImg, int failImg) {

		try {
			// 显示默认的图片
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(stubImg).showImageForEmptyUri(stubImg)
					.showImageOnFail(failImg).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			iv.setImageResource(stubImg);
			ImageLoader.getInstance().displayImage(url, iv, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示图片到显示区域
	 * 
	 * @param imagePath
	 *            图片
	 * @param loadType
	 *            加载方式
	 * @param iv
	 *            显示区域
	 */
	public static void displayImageByMode(String imagePath, int loadType,
			ImageView iv) {
		try {
			// 显示默认的图片
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_placeholder_img)
					.showImageForEmptyUri(R.drawable.default_placeholder_img)
					.showImageOnFail(R.drawable.default_placeholder_img)
					.cacheInMemory(true).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			iv.setImageResource(R.drawable.default_placeholder_img);
			// Passes its own options, so the null fallback in the callee is not used on this path.
			displayImageByModeWithOptions(imagePath, loadType, iv, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 带设置的图片加载
	 * 
	 * @param imagePath
	 *            图片
	 * @param loadType
	 *            加载方式
	 * @param iv
	 *            显示区域
	 * @param options
	 *            图片属性设置
	 */
	public static void displayImageByModeWithOptions(String imagePath,
			int loadType, ImageView iv, DisplayImageOptions options) {

		// A null options falls back to the same placeholder and cache settings that
		// displayImageByMode uses.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_placeholder_img)
					.showImageForEmptyUri(R.drawable.default_placeholder_img)
					.showImageOnFail(R.drawable.default_placeholder_img)
					.cacheInMemory(true).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		// A null or empty path, or a null view, returns without touching iv, so the view keeps
		// whatever it showed before.
		if (imagePath == null || imagePath.equals("") || iv == null)
			return;
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Any loadType other than the two DisplayMode values does nothing.
		switch (loadType) {
		// 加载本地图片
		case DisplayMode.TYPE_FILE:
			// The loader takes URIs, so a plain file path is turned into a file URI first.
			Uri uri = Uri.fromFile(new File(imagePath));
			imageLoader.displayImage(uri.toString(), iv, options);
			break;
		case DisplayMode.TYPE_URL:
			imageLoader.displayImage(imagePath, iv, options);
			break;
		}
	}

	/**
	 * 带设置的图片加载
	 * 
	 * @param imagePath
	 *            图片
	 * @param iv
	 *            显示区域
	 * @param options
	 *            图片属性设置
	 */
	public static void displayImageWithOptions(String imagePath,
			ImageView iv, DisplayImageOptions options) {

		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_placeholder_img)
					.showImageForEmptyUri(R.drawable.default_placeholder_img)
					.showImageOnFail(R.drawable.default_placeholder_img)
					.cacheInMemory(true).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		if (imagePath == null || imagePath.equals("") || iv == null)
			return;
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imagePath, iv, options);
	}

	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 根据指定的图像路径和大小来获取缩略图。
	 * 第一次解析只读取宽度和高度，第二次按比例压缩解析出所要的缩略图，以节省内存。
	 * 
	 * @param imagePath
	 *            图像的路径
	 * @param width
	 *            指定输出图像的宽度
	 * @param height
	 *            指定输出图像的高度
	 * @return 生成的缩略图
	 */
	public static Bitmap decodeSampledBitmap(String imagePath, int width,
			int height) {

		Bitmap bitmap = null;
		try {
			// 解析原始bitmap参数
			BitmapFactory.Options options = new BitmapFactory.Options();

			// 定义对bitmap的解析方式
			options.inJustDecodeBounds = true;
			// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
			bitmap = BitmapFactory.decodeFile(imagePath, options);
			// This bounds-only pass fills outWidth and outHeight but normally yields no bitmap, so
			// the recycle is just a guard.
			if (bitmap != null)
				bitmap.recycle();

			// Each ratio compares real size to target, and the larger one is kept so that both
			// sides fit. For a 4000×3000 photo and a 1000×1000 target: 3000/1000 = 3 and 4000/1000
			// = 4, so inSampleSize is 4 and the result is about 1000×750.
			double widthDecode = options.outHeight * 1.0d / height;
			double heightDecode = options.outWidth * 1.0d / width;
			// 生成缩放比列
			int inSampleSize = (int) (!(widthDecode < heightDecode) ? widthDecode
					: heightDecode);

			// An image already smaller than the target gives a ratio below 1, which truncates to 0
			// and is raised to 1 (full size). The decoder may use a power of two at or below the
			// given value, so the output can be larger than the target.
			options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;

			// 根据计算后的参数解析bitmap
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * Inserts a size marker built from width and height just before the extension, which is the
	 * text from the last dot. An empty url is returned unchanged, and so is one whose dot is the
	 * first character.
	 */
	public static String appendSizeSuffix(String url, int width, int height) {

		if (!StringUtil.isEmpty(url)) {

			int index = url.lastIndexOf(".");

			String name = url.substring(0, index);

			String extension = url.substring(index, url.length());

			if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(extension)) {
				url = new StringBuilder().append(name).append("-").append(width)
						.append("").append(height).append(extension).toString();
			}
		}

		return url;
	}

	/** 解码为宽高都不超过约 maxSize 的图片；maxSize 不大于 0 时按原尺寸解码 */
	public static Bitmap decodeBitmap(String path, int maxSize) {
		// At maxSize ≤ 0 the file is decoded at full size with default options, unlike the sampled
		// path, which asks for RGB_565.
		if (maxSize <= 0) {
			return BitmapFactory.decodeFile(path);
		}
		return decodeSampledBitmap(path, maxSize, maxSize);
	}

	/** 同 decodeBitmap，并按照片的 EXIF 方向转正 */
	public static Bitmap decodeBitmapWithRotation(String path, int maxSize) {
		Bitmap bitmap = decodeBitmap(path, maxSize);
		int degrees = getRotationDegrees(path);
		// A failed decode (null) or an upright image is returned as is.
		if (bitmap == null || degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Rotation creates a new bitmap whose width and height swap for 90 and 270 degrees.
		// Filtering is on, so the resampled pixels are smoothed.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static int getRotationDegrees(String path) {
		try {
			// Only the three pure rotation values are mapped. Normal, missing and mirrored
			// orientations all give 0, as does a file whose EXIF cannot be read.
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
		// The last argument makes the popup focusable, so it receives key events, which the
		// back-key listener below relies on.
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		final TextView pagerText = (TextView) contentView.findViewById(R.id.tvPager);
		ViewPager viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);
		// Pages are built on demand: each gets a PhotoView loaded through displayImage, and
		// destroyItem removes it again, so only pages near the current one stay attached.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int index) {
				PhotoView photoView = new PhotoView(container.getContext());
				displayImage(urls.get(index), photoView);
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
					// The counter is 1-based: index 2 of 5 images shows "3/5".
					pagerText.setText((index + 1) + "/" + urls.size());
				}
			}
		});
		if (pagerText != null) {
			// Set here so the counter is right even when no page change is reported, as when
			// position is already the current page.
			pagerText.setText((position + 1) + "/" + urls.size());
		}
		viewPager.setCurrentItem(position);
		// The content view must be focusable in touch mode to get the back key.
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
		// anchor only supplies the window to attach to. Because the popup is MATCH_PARENT,
		// centring it with zero offsets fills the screen.
		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		return popupWindow;
	}

	/**
	 * The values accepted as loadType.
	 */
	public static class DisplayMode {
		public static final int TYPE_URL = 1;
		public static final int TYPE_FILE = 2;
	}
}
