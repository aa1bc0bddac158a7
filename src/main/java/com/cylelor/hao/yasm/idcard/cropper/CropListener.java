/*
 * Callback that receives the Bitmap produced when a crop finishes.
 */
package com.cylelor.hao.yasm.idcard.cropper;

import android.graphics.Bitmap;

/**
 * 裁剪结果回调
 */
public interface CropListener {
    void onFinish(Bitmap bitmap);
}
