/*
 * Package-private single-method callback for signalling an animation's end.
 */
package com.project.diagsys.ui;

 interface OnAnimationEndListener{
     void onAnimationEnd();
}
