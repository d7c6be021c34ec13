package cn.midaria.service.face;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * FaceInfo.java
 * 人脸信息类,用于存放检测到的人脸信息
 */

public class FaceInfo {
    // Rect by bound eye
    public Rect eyeRect = new Rect();
    // 轮廓点
    public Point[] contourPoints;
    // 特征点
    public Point[] landmarks;
    // Rect by face
    public Rect faceRect = new Rect();
    // 分数
    public float score;

    @Override
    public String toString() {
        return faceRect.toString();
    }
}
