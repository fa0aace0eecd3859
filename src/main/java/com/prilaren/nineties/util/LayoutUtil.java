/*
 * Rectangle math for placing content of a given width/height ratio inside a container. The methods
 * build crop rectangles, fit-inside rectangles and fill-outside rectangles, each centred along the
 * axis that has room to spare. One method also turns a rectangle into a 4x4 translate-then-scale
 * matrix with android.opengl.Matrix. Rectangles travel in the nested mutable FloatRect and SizeF
 * holders. The fit methods create new instances, and fitRectInsideOffset then moves the result in
 * place.
 */
package com.prilaren.nineties.util;

import android.graphics.Rect;
import android.opengl.Matrix;

@SuppressWarnings("unused")
public class LayoutUtil {

    /**
     * 计算对图片进行裁切之后的显示方框尺寸
     *
     * @param viewWidth  容纳图片的容器的宽度
     * @param viewHeight 容纳图片的容器的高度
     * @param ratio      裁切的比例 = 裁切宽/裁切高
     */
    public static Rect getCropRect(int viewWidth, int viewHeight, float ratio) {

        // The 1.0f factor forces float division, so 1080/1920 gives 0.5625 rather than 0.
        float viewRatio = 1.0f * viewWidth / viewHeight;

        if (viewRatio < ratio) {
            // crop left and right
            // height match, width scale by (viewHeight*ratio)/viewWidth
            int height = viewHeight;
            int width = (int) (viewHeight * ratio);
            // Dividing by -2 gives a negative left offset that centres the wider image. For a
            // 1080x1920 view and ratio 1, width is 1920, the offset is (1920-1080)/-2 = -420 and
            // the rect spans -420..1500.
            int widthOff = (width - viewWidth) / (-2);
            return new Rect(widthOff, 0, widthOff + width, height);
        } else if (viewRatio > ratio) {
            // crop top and bottom
            // width match, height scale by (viewWidth/ratio)/viewHeight
            int width = viewWidth;
            // Mirrors the case above with height overflowing. For a 1920x1080 view and ratio 1,
            // height is 1920, the offset is -420 and the rect spans -420..1500 vertically; the int
            // casts truncate.
            int height = (int) (viewWidth / ratio);
            int heightOff = (height - viewHeight) / (-2);
            return new Rect(0, heightOff, width, heightOff + height);
        } else {
            // no crop
            return new Rect(0, 0, viewWidth, viewHeight);
        }
    }

    /**
     * 在容器中放一个指定宽高比的矩形，矩形的四边尽可能贴着容器的边framing
     * 矩形在充满容器的同时完整在容器内部显示
     * @param containerWidth 容器宽
     * @param containerHeight 容器高
     * @param rectangleRatio 矩形的宽高比
     */
    public static FloatRect fitRectInside(float containerWidth, float containerHeight, float rectangleRatio) {

        float containerRatio = containerWidth / containerHeight;

        if (containerRatio > rectangleRatio) {
            // A container wider than the target keeps full height and centres the narrower width.
            // For 1920x1080 and ratio 1, width is 1080 and x = 960 - 540 = 420.
            float width = containerHeight * rectangleRatio;
            return new FloatRect(containerWidth / 2 - width / 2, 0, width, containerHeight);
        } else {
            // Otherwise the full width is kept and the height is centred. Equal ratios land here
            // and give exactly the container with y 0.
            float height = containerWidth / rectangleRatio;
            return new FloatRect(0, containerHeight / 2 - height / 2, containerWidth, height);
        }
    }

    /**
     * 在一个矩形范围内，选取符合指定宽高比的内接矩形
     * 内接矩形相对于外部矩形的位置不会改变
     * 内接矩形的四边将尽可能贴着外部矩形的边
     */
    public static FloatRect fitRectInsideOffset(FloatRect outerRect, float rectangleRatio) {

        // The rect is fitted to the outer size and then moved by the outer origin, so it is
        // centred inside outerRect rather than at 0,0.
        FloatRect innerRect = fitRectInside(outerRect.width, outerRect.height, rectangleRatio);
        innerRect.x = innerRect.x + outerRect.x;
        innerRect.y = innerRect.y + outerRect.y;
        return innerRect;
    }

    /**
     * 与{@link #fitRectInside(float, float, float)}相同，参数中使用SizeF
     */
    public static FloatRect fitSizeInside(SizeF containerSize, float rectangleRatio) {
        return fitRectInside(containerSize.width, containerSize.height, rectangleRatio);
    }

    /**
     * 将rect应用于容器宽高中，返回一个4x4矩阵，可作为纹理坐标系中的变换
     * 当需要纹理填充矩形时可以使用该方法获取纹理坐标矩阵
     */
    public static float[] toGlMatrix(FloatRect rect, SizeF containerSize) {
        float[] outout = new float[16];
        Matrix.setIdentityM(outout, 0);

        // Offsets and sizes become fractions of the container. translateM followed by scaleM maps
        // a point p to t + s*p. For x 420 and width 1080 in a 1920-wide container, texture x 0
        // maps to 0.21875 and x 1 maps to 0.78125.
        float transX = rect.x / containerSize.width;
        float transY = rect.y / containerSize.height;
        Matrix.translateM(outout, 0, transX, transY, 0);

        float scaleX = rect.width / containerSize.width;
        float scaleY = rect.height / containerSize.height;
        Matrix.scaleM(outout, 0, scaleX, scaleY, 1);

        return outout;
    }

    /**
     * 在容器中放一个指定宽高比的矩形，矩形的四边尽可能贴着容器的边framing
     * 矩形在完整包住容器的同时充满容器显示
     * @param containerWidth 容器宽
     * @param containerHeight 容器高
     * @param rectangleRatio 矩形的宽高比
     */
    public static FloatRect fillRectOutside(float containerWidth, float containerHeight, float rectangleRatio) {
        float containerRatio = containerWidth / containerHeight;

        // This is the opposite choice to fitRectInside. A wider container keeps full width, and
        // the height grows past the container edges. For 1920x1080 and ratio 1, height is 1920 and
        // y = 540 - 960 = -420.
        if (containerRatio > rectangleRatio) {
            float height = containerWidth / rectangleRatio;
            return new FloatRect(0, containerHeight / 2 - height / 2, containerWidth, height);
        } else {
            // A container that is taller or of equal ratio keeps full height; the width overflows
            // and x turns negative.
            float width = containerHeight * rectangleRatio;
            return new FloatRect(containerWidth / 2 - width / 2, 0, width, containerHeight);
        }
    }



    public static class SizeF {
        public float width;
        public float height;

        public SizeF(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Holds origin plus size, not left/top/right/bottom as android.graphics.Rect does; all fields
     * are public and mutable.
     */
    public static class FloatRect {
        public float x;
        public float y;
        public float width;
        public float height;

        public FloatRect(float x, float y, float width, float height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
