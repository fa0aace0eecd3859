package com.prilaren.nineties.util;

import android.hardware.Camera;

import java.util.List;

/**
 * Picks the camera's preview settings.
 */
public class CameraUtils {

    /**
     * Fixes the preview frame rate at desiredThousandFps (frames per second times 1000) when the
     * camera has that fixed range; otherwise keeps the camera's range. Returns the rate in use,
     * times 1000.
     */
    public static int chooseFixedPreviewFps(Camera.Parameters params, int desiredThousandFps) {
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        if (ranges != null) {
            for (int[] range : ranges) {
                if (range[0] == range[1] && range[0] == desiredThousandFps) {
                    params.setPreviewFpsRange(range[0], range[1]);
                    return range[0];
                }
            }
        }
        int[] current = new int[2];
        params.getPreviewFpsRange(current);
        return current[0] == current[1] ? current[0] : current[1];
    }

    /**
     * Sets and returns the supported preview size closest in area to width x height among those
     * of the same aspect, or closest in area overall when none has it; null without sizes.
     */
    public static Camera.Size choosePreviewSize(Camera.Parameters params, int width, int height) {
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        float aspect = (float) width / height;
        Camera.Size best = null;
        boolean bestSameAspect = false;
        for (Camera.Size size : sizes) {
            boolean sameAspect = Math.abs((float) size.width / size.height - aspect) < 0.01f;
            if (best == null || (sameAspect && !bestSameAspect)
                    || (sameAspect == bestSameAspect && Math.abs(size.width * size.height - width * height)
                    < Math.abs(best.width * best.height - width * height))) {
                best = size;
                bestSameAspect = sameAspect;
            }
        }
        params.setPreviewSize(best.width, best.height);
        return best;
    }
}
