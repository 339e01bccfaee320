/*
 * Groups one text view and one image view together.
 */
package com.torvivo.trustclient;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder{
	TextView  textView;
	ImageView imageView;
}
