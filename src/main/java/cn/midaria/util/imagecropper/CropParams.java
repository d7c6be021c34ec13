/*
 * Carries the crop and compress options that CropIntentHelper reads, plus the output uri for the
 * current step. It is Parcelable so it can travel in a Bundle or saved state. Each new instance
 * starts with its own time-stamped output file, and reset swaps in another one between camera and
 * crop.
 */
package cn.midaria.util.imagecropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 裁剪和压缩的选项；uri 为本次拍照/裁剪结果的输出文件
 */
public class CropParams implements Parcelable {

    public boolean crop;
    /** 裁剪比例，0 表示 1:1 */
    public int aspectX;
    public int aspectY;
    public boolean compress;
    public int compressWidth;
    public int compressHeight;
    public int compressQuality = 90;
    /** 相机朝向，-1 为默认 */
    public int cameraFacing = -1;
    public Uri uri;

    public CropParams() {
        reset();
    }

    /** 换一个新的输出文件，选项不变 */
    public void reset() {
        // The name looks like crop_<millis>.jpg inside CROP_DIR; only the Uri is built here and no
        // file is created.
        uri = Uri.fromFile(new File(CropIntentHelper.CROP_DIR, "crop_" + System.currentTimeMillis() + ".jpg"));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as 1 or 0. createFromParcel must read every field back in exactly
        // this order.
        dest.writeInt(crop ? 1 : 0);
        dest.writeInt(aspectX);
        dest.writeInt(aspectY);
        dest.writeInt(compress ? 1 : 0);
        dest.writeInt(compressWidth);
        dest.writeInt(compressHeight);
        dest.writeInt(compressQuality);
        dest.writeInt(cameraFacing);
        dest.writeParcelable(uri, flags);
    }

    public static final Creator<CropParams> CREATOR = new Creator<CropParams>() {
        @Override
        public CropParams createFromParcel(Parcel in) {
            // The constructor's freshly generated uri is overwritten below by the parcelled one.
            CropParams params = new CropParams();
            params.crop = in.readInt() == 1;
            params.aspectX = in.readInt();
            params.aspectY = in.readInt();
            params.compress = in.readInt() == 1;
            params.compressWidth = in.readInt();
            params.compressHeight = in.readInt();
            params.compressQuality = in.readInt();
            params.cameraFacing = in.readInt();
            // Uses Uri's class loader so the framework Uri class can be rebuilt.
            params.uri = in.readParcelable(Uri.class.getClassLoader());
            return params;
        }

        @Override
        public CropParams[] newArray(int size) {
            return new CropParams[size];
        }
    };
}
