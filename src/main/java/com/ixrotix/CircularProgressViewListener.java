/*
 * Four callbacks reporting progress values, the value to reset to at the end, determinate-mode
 * changes and animation resets.
 */
package com.ixrotix;

public interface CircularProgressViewListener {

    public void onProgressUpdate(float value);
    public void onProgressUpdateEnd(float resetToValue);
    public void onModeChanged(boolean isDeterminate);
    public void onAnimationReset();
}
