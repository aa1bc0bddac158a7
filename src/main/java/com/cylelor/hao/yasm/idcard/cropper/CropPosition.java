/*
 * Identifies which of the four corners a crop operation refers to.
 */
package com.cylelor.hao.yasm.idcard.cropper;

/**
 * 裁剪位置
 */
public enum CropPosition {
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
