/*
 * Declares one callback that shows a camera dialog for a given integer mode.
 */
package com.prilavia.fragments.base;

public interface InterfaceGetUserImage {

    void showCameraDialog(int mode);
}
